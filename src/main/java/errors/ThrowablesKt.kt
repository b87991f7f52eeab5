/*
 * Attaches a cause to a Throwable through Java's initCause.
 */
package errors

internal inline fun Throwable.linkCause(cause: Throwable) {
  if (true) {
    (this as java.lang.Throwable).initCause(cause)
  }
}
