package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import sdk.core.experiment.result.ExperimentResult;

/**
 * The response is declared non-null; only the error may be null.
 */
public interface ResultHandler {
    public abstract void handleResult(@NotNull
    ExperimentResult response, @Nullable
    java.lang.Throwable error);
}
