/*
 * Sends a request built from a key and a value string and answers through the nested
 * StringCallback with a resulting string or a Throwable.
 */
package experiments.api;

import org.jetbrains.annotations.NotNull;

public interface StringRequester {
    void request(@NotNull String key, @NotNull String value, @NotNull StringCallback callback);

    public static abstract interface StringCallback {

        public abstract void onSuccess(@org.jetbrains.annotations.NotNull()
        java.lang.String value);

        public abstract void onFailure(@org.jetbrains.annotations.NotNull()
        java.lang.Throwable t);
    }
}
