package com.valvilio.tech.mobile.analytics

/**
 * Simple implementation of [SchedulingStrategy] which specifies a constant batching delay.
 * To get the normalized delay call [normalizedBatchingDelay].
 */
internal class RealSchedulingStrategy(private val delay: Int) : SchedulingStrategy {

    override fun batchingDelay(): Int = delay

    /**
     * normalizedBatchingDelay clamps to 0..60, so -5 becomes 0 and 90 becomes 60.
     */
    internal companion object {
        val NO_DELAY = RealSchedulingStrategy(0)
        val DEFAULT = RealSchedulingStrategy(1)

        /**
         * Normalizes the value of the batching delay, so it stays within the 0..60 range.
         * @return delay in the range of 0..60 (inclusive)
         */
        fun normalizedBatchingDelay(strategy: SchedulingStrategy): Int =
            minOf(
                maxOf(0, strategy.batchingDelay()),
                60
            )
    }
}
