/*
 * Base for turning a raw response string into a T delivered to a ResultCallback, with
 * checkResponse as a shared blank-input check.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class ResponseHandler<T> {

    @Nullable
    public final Throwable checkResponse(@Nullable String response, boolean isServerError) {
        // Null or blank input gives "1001 : Unspecified server error occurred." when isServerError
        // is true, else "1002 : Data received from server is in incorrect format."; other input
        // gives null.
        return (response == null || kotlin.text.StringsKt.isBlank(response))
                ? new Throwable(isServerError ? 1001
                        + " : Unspecified server error occurred."
                        : 1002 + " : Data received from server is in incorrect format.")
                : null;
    }

    // Default-argument bridge: isServerError falls back to false when bit 2 of mask is set
    @Nullable
    public static Throwable checkResponseDefault(ResponseHandler handler, String response, boolean flag, int mask, Object ignored) {
        return handler.checkResponse(response, (mask & 2) != 0 ? false : flag);
    }

    public abstract void handleResponse(@Nullable String data, @NotNull ResultCallback<T> callback);
}
