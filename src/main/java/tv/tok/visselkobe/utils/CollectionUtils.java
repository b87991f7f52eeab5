/*
 * Static list helpers that treat a null list like an empty one, except anyMatch. Empty results are
 * the shared immutable Collections.emptyList(), so callers must not add to them. filterList,
 * distinctWith and mapList otherwise return a new ArrayList. takeFirst and orEmpty can hand back
 * the input itself or a view of it.
 */
package tv.tok.visselkobe.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import org.jetbrains.annotations.Contract;

public class CollectionUtils {

    /**
     * A null list throws NullPointerException here, unlike the other helpers.
     */
    public static <T> boolean anyMatch(List<T> array, androidx.core.util.Predicate<T> predicate) {
        for (T item : array) {
            if (predicate.test(item)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Arrays.asList returns a fixed-size list backed by the array, so writes through it change the
     * array.
     */
    public static <T> List<T> asListOrEmpty(T[] array) {
        return array == null || array.length == 0 ? Collections.emptyList() : Arrays.asList(array);
    }

    /**
     * Keeps the first item of each group the predicate calls equal. Each item is compared against
     * all kept ones, so work grows with the square of the size. With plain equality, [1, 2, 1, 3]
     * becomes [1, 2, 3].
     */
    public static <T> List<T> distinctWith(List<T> collection,
                                           Function2<T, T, Boolean> predicate) {
        if (isEmptyList(collection)) {
            return Collections.emptyList();
        }
        List<T> distinctList = new ArrayList<>();
        for (T item : collection) {
            // The predicate receives the candidate first and the already kept item second.
            if (!anyMatch(distinctList, distinctItem -> invokePredicate(predicate, item,
                    distinctItem))) {
                distinctList.add(item);
            }
        }
        return distinctList;
    }

    public static <T> List<T> filterList(List<T> collection, androidx.core.util.Predicate<T> predicate) {
        if (isEmptyList(collection)) {
            return Collections.emptyList();
        }
        List<T> filteredList = new ArrayList<>();
        for (T item : collection) {
            if (predicate.test(item)) {
                filteredList.add(item);
            }
        }
        return filteredList;
    }

    public static <T> T firstOrNull(List<T> collection) {
        return isEmptyList(collection) ? null : collection.get(0);
    }

    /**
     * A null result means either no match or a matching element that is itself null.
     */
    public static <T> T findFirst(List<T> collection, androidx.core.util.Predicate<T> predicate) {
        if (collection == null) {
            return null;
        }
        for (T item : collection) {
            if (predicate.test(item)) {
                return item;
            }
        }
        return null;
    }

    public static <T> boolean isEmptyList(List<T> collection) {
        return collection == null || collection.isEmpty();
    }

    private static boolean invokePredicate(Function2 predicate, Object t1, Object t2) {
        // The raw result is unboxed, so a predicate returning null throws NullPointerException.
        return (Boolean) predicate.invoke(t1, t2);
    }

    public static <T, R> List<R> mapList(List<T> collection, Function1<T, R> mapper) {
        if (isEmptyList(collection)) {
            return Collections.emptyList();
        }
        List<R> mapped = new ArrayList<>();
        for (T elem : collection) {
            R mappedElem = mapper.invoke(elem);
            mapped.add(mappedElem);
        }
        return mapped;
    }

    @Contract("!null -> param1")
    public static <E> List<E> orEmpty(List<E> collection) {
        return collection != null ? collection : Collections.emptyList();
    }

    /**
     * For a 5-element list, count 3 gives a subList view of elements 0 to 2 backed by the source.
     * A count of 5 or more returns the source list itself.
     */
    public static <E> List<E> takeFirst(List<E> collection, int count) {
        if (isEmptyList(collection) || count <= 0) {
            return Collections.emptyList();
        } else if (collection.size() <= count) {
            return collection;
        }
        return collection.subList(0, count);
    }

}
