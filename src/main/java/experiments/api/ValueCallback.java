/*
 * Receives a key with a typed value on success, or a Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;

public interface ValueCallback<T> {
    void onSuccess(@NotNull String key, T value);

    void onFailure(@NotNull Throwable t);
}
