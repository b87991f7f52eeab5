/*
 * Declares an empty object, which has exactly one instance per process.
 */
package instances

object Singleton
