/*
 * Holds one geofence event: device location and motion, network and identifier fields, and a
 * nested GeofenceEventDetail. It is Parcelable so it can be passed between Android components.
 * writeToParcel writes the fields in a fixed order, and Creator.createFromParcel reads them back
 * in exactly that order, so the two must always be changed together.
 */
package com.valvilio.geosdk.data

import android.os.Parcel
import android.os.Parcelable

data class GeofenceEventLog(
    val latitude: Double,
    val longitude: Double,
    val altitude: Double,
    val speed: Float,
    val accuracy: Float,
    val provider: String?,
    val bearing: Float,
    val timestamp: Long,
    val ipAddress: String?,
    val platform: String,
    val mcn: String?,
    val mnetw: Int,
    val advertisingId: String?,
    val geoEventId: String?,
    val evenType: Int?,
    val geofence: GeofenceEventDetail,
    val eventAction: String?,
    val eventDetail: String?
):Parcelable {
    /**
     * Returns 0 because the parcel carries no special objects such as file descriptors.
     */
    override fun describeContents(): Int {
        return 0
    }

    override fun writeToParcel(dest: Parcel, flags: Int) {
        dest.writeDouble(this.latitude)
        dest.writeDouble(this.longitude)
        dest.writeDouble(this.altitude)
        dest.writeFloat(this.speed)
        dest.writeFloat(this.accuracy)
        dest.writeString(this.provider)
        dest.writeFloat(this.bearing)
        dest.writeLong(this.timestamp)
        dest.writeString(this.ipAddress)
        dest.writeString(this.platform)
        dest.writeString(this.mcn)
        dest.writeInt(this.mnetw)
        dest.writeString(this.advertisingId)
        dest.writeString(this.geoEventId)

        // Nullable evenType: presence flag followed by the value
        if (this.evenType == null)
            dest.writeInt(0)
        else {
            dest.writeInt(1)
            dest.writeInt(this.evenType)
        }

        // The detail is written inline rather than with its class name, so the reader must decode
        // it with GeofenceEventDetail.CREATOR at this same position.
        this.geofence.writeToParcel(dest, flags)
        dest.writeString(this.eventAction)
        dest.writeString(this.eventDetail)

    }

    class Creator: Parcelable.Creator<GeofenceEventLog> {
        /**
         * Kotlin evaluates arguments left to right, which keeps the reads aligned with the writes.
         * For example, a flag of 0 yields a null evenType and no value is read after it. The !! on
         * platform matches the non-null string that was written.
         */
        override fun createFromParcel(source: Parcel): GeofenceEventLog
            =GeofenceEventLog(source.readDouble(), source.readDouble(),
            source.readDouble(), source.readFloat(),
            source.readFloat(), source.readString(),
            source.readFloat(), source.readLong(),
            source.readString(), source.readString()!!,
            source.readString(), source.readInt(),
            source.readString(), source.readString(),
            if (source.readInt() == 0 ) null else source.readInt(),
            GeofenceEventDetail.CREATOR.createFromParcel(source), source.readString(),
            source.readString())

        override fun newArray(size: Int): Array<GeofenceEventLog?>
            =arrayOfNulls(size)

    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<GeofenceEventLog> = Creator()
    }
}
