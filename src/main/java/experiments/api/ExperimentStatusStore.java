/*
 * Holds the non-null user and device identifiers, each with a getter and setter, and accepts the
 * current Pitari.ExperimentStatus, which this interface offers no getter for.
 */
package experiments.api;

import com.valvilio.pitari.presentation.Pitari;

import org.jetbrains.annotations.NotNull;

public interface ExperimentStatusStore {
    @NotNull
    public abstract java.lang.String getUserId();

    public abstract void setUserId(@org.jetbrains.annotations.NotNull()
    java.lang.String userId);

    @NotNull
    public abstract java.lang.String getDeviceId();

    public abstract void setDeviceId(@org.jetbrains.annotations.NotNull()
    java.lang.String deviceId);

    public abstract void setExperimentStatus(@org.jetbrains.annotations.NotNull()
    Pitari.ExperimentStatus status);
}
