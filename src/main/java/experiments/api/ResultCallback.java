/*
 * Delivers a typed result on success, or a non-null error.
 */
package experiments.api;

public interface ResultCallback<T> {
    public abstract void onSuccess(T result);

    public abstract void onFailure(@org.jetbrains.annotations.NotNull()
    java.lang.Throwable error);
}
