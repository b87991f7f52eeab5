/*
 * Receives a boolean outcome together with an optional message.
 */
package experiments.api;

import org.jetbrains.annotations.Nullable;

public interface BooleanCallback {
    void onResult(boolean flag, @Nullable String message);
}
