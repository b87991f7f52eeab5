/*
 * Wraps a list so that items is never null once a factory has run. of keeps the given list or an
 * empty immutable one, ofArray copies into a new ArrayList, and map builds a new list from the
 * current items. The private constructor leaves the factories as the only way to create one.
 * Lookups return -1 or null instead of throwing when nothing matches.
 */
package tv.tok.visselkobe.utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class OptionalList<T> {

    public interface Transformer<T, E> {
        E apply(T from);
    }

    public interface Matcher<T> {
        boolean matches(T item);
    }

    private List<T> items;

    private OptionalList() {}

    public static <E> OptionalList<E> of(List<E> fromValue) {
        OptionalList<E> newOptional = new OptionalList<>();
        if (fromValue != null) {
            // The caller's list is kept, not copied, so later changes to it show through this
            // wrapper and through toList.
            newOptional.items = fromValue;
        } else {
            newOptional.items = Collections.emptyList();
        }
        return newOptional;
    }

    public static <E> OptionalList<E> ofArray(E[] fromValue) {
        OptionalList<E> newOptional = new OptionalList<>();
        // A fresh ArrayList is used even for a null array, so the list returned by toList can be
        // modified.
        newOptional.items = new ArrayList<>();
        if (fromValue != null) {
            Collections.addAll(newOptional.items, fromValue);
        }
        return newOptional;

    }

    public T first() {
        if (this.items.size() > 0) {
            return this.items.get(0);
        }
        return null;
    }
    
    public T find(Matcher<T> matcher) {
        int atIndex = this.indexOf(matcher);
        if ((atIndex >= 0) && (atIndex < this.items.size())) {
            return this.items.get(atIndex);
        }
        return null;
    }

    /**
     * Returns the index of the first match; for example, 1 for [a, b, b] when matching b.
     */
    public int indexOf(Matcher<T> matcher) {
        if (this.items.size() == 0) {
            return -1;
        }
        for (int i = 0; i < this.items.size(); i += 1) {
            if (matcher.matches(this.items.get(i))) {
                return i;
            }
        }
        return -1;
    }

    public List<T> toList() {
        // Exposes the internal list; after of with a non-null argument, this is the caller's own
        // list.
        return this.items;
    }

    public <E> OptionalList<E> map(Transformer<T, E> transformer) {
        List<E> newList = new ArrayList<>();
        for (T item : this.items) {
            newList.add(transformer.apply(item));
        }
        return of(newList);
    }
}
