/*
 * Receives a non-null response string on success, or a non-null Throwable.
 */
package experiments.api;

public interface StringErrorCallback {
    public abstract void onSuccess(@org.jetbrains.annotations.NotNull()
    java.lang.String response);

    public abstract void onError(@org.jetbrains.annotations.NotNull()
    java.lang.Throwable error);
}
