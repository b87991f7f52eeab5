package com.valvilio.geosdk.data

/**
 * The {@link GeoTime} is used to specify the hours and minutes of a time of day.
 *
 * @param hrs UInt which would specify the hours of the GeoTime.
 * @param min UInt which would specify the minutes of the GeoTime.
 */
data class GeoTime(var hrs: UInt = DEFAULT.toUInt(), var min: UInt = DEFAULT.toUInt()) : Comparable<GeoTime> {

    override fun compareTo(other: GeoTime): Int {
        // Orders by hrs, then min, so 9:59 sorts before 10:00. Values are not range-checked.
        return compareValuesBy(this, other, GeoTime::hrs, GeoTime::min)
    }

    companion object {
        const val DEFAULT = 0
        /**
         * 60 seconds times 1000 ms; timeRange divides by this to get whole minutes.
         */
        const val MINUTE_IN_MILLIS = 60000
        const val DEFAULT_TIME_RANGE = 0L

    }
}
