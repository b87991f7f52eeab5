/*
 * Receives the resulting key string on success, or a Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;

public interface PathCallback {
    void onSuccess(@NotNull String key);

    void onFailure(@NotNull Throwable t);
}
