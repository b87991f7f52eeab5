/*
 * Queues ExperimentAction items: start and stop report through StringErrorCallback, isReady,
 * isRunning and isPaused expose state, items are fetched by key or uploaded as a list, and added
 * ResultHandler listeners receive ConfigAvailability results.
 */
package experiments.api;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import experiments.core.model.domain.ExperimentAction;

public interface TransferQueue {
    boolean isReady();

    void start(@NotNull StringErrorCallback callback);

    void stop(@NotNull StringErrorCallback callback);

    boolean isRunning();

    boolean isPaused();

    @Nullable
    ExperimentAction getItem(@NotNull String key);

    void upload(boolean flag, @NotNull List<ExperimentAction> items, @NotNull StringErrorCallback callback);

    boolean hasCapacity(int maxSize);

    void setDelay(long delay);

    void addListener(@NotNull ResultHandler listener);
}
