/*
 * Builds comparators that order objects by an int key taken from each one through a KeyExtractor.
 */
package tv.tok.visselkobe.utils;

import java.io.Serializable;
import java.util.Comparator;

import org.jetbrains.annotations.Contract;

public class ComparatorFactory {

    @Contract(pure = true)
    public static <T> Comparator<T> comparingBy(KeyExtractor<T> keyExtractor) {
        // The intersection cast makes the lambda Serializable, so the comparator can be serialized
        // when its captured extractor can.
        return (Comparator<T> & Serializable) (o1, o2) ->
                compareKeys(keyExtractor, o1, o2);
    }

    private static int compareKeys(KeyExtractor keyExtractor, Object o1, Object o2) {
        // Integer.compare gives the sign without the overflow a subtraction of two keys could
        // cause.
        return Integer.compare(keyExtractor.extractKey(o1), keyExtractor.extractKey(o2));
    }

    public interface KeyExtractor<T> {
        int extractKey(T obj);
    }
}
