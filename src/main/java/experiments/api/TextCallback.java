/*
 * Receives a key string on success, or a failure Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;

public interface TextCallback {
    void onSuccess(@NotNull String key);

    void onFailure(@NotNull Throwable t);
}
