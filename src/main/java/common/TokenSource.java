/*
 * Single-method interface, so callers can pass a lambda.
 */
package common;

/**
 * Receives the value a ticket request produced. An exception thrown here is reported to the
 * request's ErrorListener as an unknown error.
 */
public interface TokenSource<T> {
    void onResult(T result) throws Exception;
}
