/*
 * Receives a non-null ConfigAvailability together with an error that may be null.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import experiments.core.model.status.ConfigAvailability;

public interface ResultHandler {
    public abstract void handleResult(@NotNull
    ConfigAvailability response, @Nullable
    java.lang.Throwable error);
}
