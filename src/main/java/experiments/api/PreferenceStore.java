/*
 * Stores strings and longs by key; each getter takes a fallback default value, and contains tests
 * whether a key is present.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface PreferenceStore {
    boolean contains(@NotNull String key);

    long getLong(@NotNull String key, long defaultValue);

    void putString(@NotNull String key, @Nullable String value);

    void putLong(@NotNull String key, long value);

    @Nullable
    String getString(@NotNull String key, @Nullable String defaultValue);
}
