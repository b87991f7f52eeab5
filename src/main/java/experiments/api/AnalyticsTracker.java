/*
 * Declares analytics operations: track runs against an AnalyticsManager and reports a response
 * string or a Throwable through TrackingCallback, and logEvent records a named event with a
 * parameter map. TrackerHelper forwards to PreferenceStore.getString and
 * ResultHandler.handleResult.
 */
package experiments.api;

import com.valvilio.tech.mobile.analytics.AnalyticsManager;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

import experiments.core.model.status.ConfigAvailability;

public interface AnalyticsTracker {
    // Default-argument bridges: the optional argument is always passed as null
    final class TrackerHelper {
        public static  String getPreferenceDefault(PreferenceStore store, String k, String d, int mask, Object ignored) {
            // The caller's default is overwritten, so getString always receives a null default,
            // and mask and the last argument are never read.
            d = null;
            return store.getString(k, d);
        }

        public static void notifyCompletion(ResultHandler handler, ConfigAvailability result, Throwable error, int mask, Object ignored) {
            // The caller's error is dropped, so handleResult always sees a null error alongside
            // the given result.
            error = null;
            handler.handleResult(result, error);
        }
    }

    void track(@NotNull AnalyticsManager manager, @NotNull TrackingCallback callback);

    void logEvent(@NotNull String event, @NotNull Map<String, Object> params);

    public static abstract interface TrackingCallback {

        public abstract void onSuccess(@org.jetbrains.annotations.NotNull()
        java.lang.String response);

        public abstract void onFailure(@org.jetbrains.annotations.NotNull()
        java.lang.Throwable t);
    }
}
