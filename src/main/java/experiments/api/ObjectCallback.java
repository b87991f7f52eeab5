/*
 * Receives a key with its loaded object, or a failure Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;

public interface ObjectCallback {
    void onSuccess(@NotNull String key, @NotNull Object value);

    void onFailure(@NotNull Throwable t);
}
