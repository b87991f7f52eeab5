package com.valvilio.geosdk

import android.content.Context
import android.content.SharedPreferences
import com.google.gson.Gson
import com.valvilio.geosdk.data.Accuracy
import com.valvilio.geosdk.data.GeoTime
import com.valvilio.geosdk.util.Util
import timber.log.Timber

/**
 * Geo location tracking configuration
 */
class Configuration private constructor(
    /** Location accuracy */
    val accuracy: Accuracy,
    /** Start time to track */
    val startTime: GeoTime,
    /** End time to track. */
    val endTime: GeoTime,
    /** Time interval for tracking, specified in seconds.
     * The values between [MIN_TIME_INTERVAL] and [MAX_TIME_INTERVAL] are valid. Otherwise, it will be set as the default value [DEFAULT_TIME_INTERVAL] */
    val timeInterval: Int
) {
    class Builder(
        context: Context,
        private var accuracy: Accuracy = DEFAULT_ACCURACY,
        private var startTime: GeoTime = DEFAULT_START_TIME,
        private var endTime: GeoTime = DEFAULT_END_TIME,
        private var timeInterval: Int = DEFAULT_TIME_INTERVAL
    ) {

        private val context: Context = context

        /**
         * A cached configuration overrides every constructor argument, including explicitly passed
         * ones. Only setters called after construction take precedence over it.
         */
        init {
            val cacheStr = getConfigPrefs(context).getString(CONFIG_KEY, null)
            if (cacheStr != null) {
                val c: Configuration = Gson().fromJson(cacheStr, Configuration::class.java)

                accuracy = c.accuracy
                timeInterval = c.timeInterval
                startTime = c.startTime
                endTime = c.endTime
            }
        }

        /**
         * Set tracking location accuracy.
         * @param accuracy The accuracy desired. See [Accuracy] for details.
         */
        fun accuracy(accuracy: Accuracy): Builder {
            this.accuracy = accuracy
            return this
        }

        /**
         * Build a [Configuration] and cache it
         * @return The built configuration
         */
        fun build(): Configuration {

            // If the end is not greater than the start by GeoTime.compareTo, both revert to the
            // defaults, 00:00 and 23:59, rather than only one being adjusted.
            if (endTime.compareTo(startTime) <= 0) {
                Timber.w("the endTime must be greater than startTime. Both two are set as default value.")
                startTime = DEFAULT_START_TIME
                endTime = DEFAULT_END_TIME
            }
            val configuration = Configuration(accuracy, startTime, endTime, timeInterval)

            // Every build persists its result, so the next Builder starts from these values.
            // apply() writes asynchronously, so the entry may not be on disk yet when build
            // returns.
            val cacheStr = Gson().toJson(configuration)
            getConfigPrefs(context).edit().putString(CONFIG_KEY, cacheStr).apply()

            return configuration
        }

        /**
         * Set end time to track user's geofence event
         * @param endTime The end time to track, the format of time hh:mm, by default GeoTime(23, 59)
         */
        fun endTime(endTime: GeoTime): Builder {
            // Out-of-range values are clamped toward the latest time, e.g. 25:10 becomes 23:59 and
            // 10:75 becomes 10:59. The passed GeoTime itself is modified.
            if (endTime.hrs > 23u) {
                endTime.hrs = 23u
                endTime.min = 59u
            }
            if (endTime.min > 59u) {
                endTime.min = 59u
            }
            this.endTime = endTime
            return this
        }

        /**
         * Set start time to track user's geofence event
         * @param startTime The start time to track, the format of time hh:mm, by default GeoTime(0, 0)
         */
        fun startTime(startTime: GeoTime): Builder {
            // Out-of-range values fall back toward the earliest time, e.g. 25:10 becomes 00:00 and
            // 08:75 becomes 08:00. The passed GeoTime itself is modified.
            if (startTime.hrs > 23u) {
                startTime.hrs = 0u
                startTime.min = 0u
            }
            if (startTime.min > 59u) {
                startTime.min = 0u
            }
            this.startTime = startTime
            return this
        }

        fun timeInterval(timeInterval: Int): Builder {
            // Both bounds are inclusive (60 and 1800 seconds). Values outside them are replaced by
            // the default rather than clamped, so 30 becomes 300, not 60.
            if (timeInterval < MIN_TIME_INTERVAL || timeInterval > MAX_TIME_INTERVAL) {
                this.timeInterval = DEFAULT_TIME_INTERVAL
            } else {
                this.timeInterval = timeInterval
            }
            return this
        }
    }

    override fun equals(other: Any?): Boolean {
        if (other !is Configuration) {
            return false
        }
        return this.accuracy == other.accuracy
                && this.timeInterval == other.timeInterval
                && this.startTime == other.startTime
                && this.endTime == other.endTime
    }

    override fun hashCode(): Int {
        // Combines the same four fields that equals compares, multiplying by 31 at each step, so
        // equal configurations always hash equally.
        var result = accuracy.hashCode()
        result = HASH_CODE_MULTIPLIER * result + startTime.hashCode()
        result = HASH_CODE_MULTIPLIER * result + endTime.hashCode()
        result = HASH_CODE_MULTIPLIER * result + timeInterval
        return result
    }

    /**
     * Companion object for constants
     */
    companion object {
        private const val HASH_CODE_MULTIPLIER = 31
        private const val CONFIG_KEY = "config"

        /**
         * The default time interval in seconds.
         */
        const val DEFAULT_TIME_INTERVAL = 5 * 60

        /**
         * The min time interval in seconds.
         */
        const val MIN_TIME_INTERVAL = 1 * 60

        /**
         * The max time interval in seconds.
         */
        const val MAX_TIME_INTERVAL = 30 * 60

        /**
         * Default type of [Accuracy].
         */
        internal val DEFAULT_ACCURACY = Accuracy.HIGH

        /**
         * Default start time to track.
         */
        internal val DEFAULT_START_TIME = GeoTime(0u, 0u)
        /**
         * Default end time to track.
         */
        internal val DEFAULT_END_TIME = GeoTime(23u, 59u)

        /**
         * Obtain a cached [Configuration].
         * @return A [Configuration] object, if it was cached previously. Null otherwise.
         */
        internal fun getCache(context: Context): Configuration? {
            // Returns null when nothing has been built yet or after clearCache.
            val cacheStr = getConfigPrefs(context).getString(CONFIG_KEY, null)
            return if (cacheStr != null) {
                return Gson().fromJson(cacheStr, Configuration::class.java)
            } else null
        }

        /**
         * Builder, getCache and clearCache all share this one private preferences file, keyed by
         * CONFIG_KEY.
         */
        private fun getConfigPrefs(context: Context): SharedPreferences {
            return Util.allowReadAndWrite {
                context.getSharedPreferences(
                    "com.valvilio.geosdk.config",
                    Context.MODE_PRIVATE
                )
            }
        }

        /**
         * Removes only the cached entry, so the next Builder starts from its constructor arguments
         * again.
         */
        internal fun clearCache(context: Context) {
            getConfigPrefs(context)
                .edit()
                .remove(CONFIG_KEY)
                .apply()
        }

    }
}
