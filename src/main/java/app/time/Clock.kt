package app.time

/**
 * A providing point for the current system time, in milliseconds.
 */
interface Clock {
    /**
     * Obtain a millisecond-precision timestamp.
     */
    fun getCurrentTimeMillis(): Long
}
