/*
 * Small helpers that act on possibly null values or lists so call sites need no explicit null
 * checks.
 */
package tv.tok.visselkobe.utils;

import androidx.core.util.Consumer;

import java.util.Collections;
import java.util.List;

import kotlin.jvm.functions.Function1;

import org.jetbrains.annotations.Contract;

public class NullSafeUtils {

    public static <T> T filterIf(T value, androidx.core.util.Predicate<T> predicate) {
        // The predicate receives the value even when it is null, so it must handle null itself.
        return predicate.test(value) ? value : null;
    }

    public static <T> void ifPresent(T value, Consumer<T> action) {
        if (value != null) {
            action.accept(value);
        }
    }

    public static <T> T orDefault(T value, T defaultValue) {
        return value != null ? value : defaultValue;
    }

    @Contract("!null -> param1")
    public static <T> List<T> emptyIfNull(List<T> list) {
        // Behaves the same as CollectionUtils.orEmpty.
        return list != null ? list : Collections.emptyList();
    }

    public static <T, R> R mapIfPresent(T value, Function1<T, R> mapper) {
        // The result can still be null when the mapper itself returns null.
        return value == null ? null : mapper.invoke(value);
    }
}
