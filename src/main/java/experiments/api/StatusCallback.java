/*
 * Reports an integer status with an optional message, or a failure Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface StatusCallback {
    void onStatus(int status, @Nullable String message);

    void onFailure(@NotNull Throwable throwable);
}
