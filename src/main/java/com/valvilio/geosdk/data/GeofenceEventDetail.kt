package com.valvilio.geosdk.data

import android.os.Parcel
import android.os.Parcelable

/**
 * The {@link GeofenceEventDetail} contains the geo-fence related information of a geofence event.

 @property latitude [Double]The geo-fence center latitude.
 @property longitude [Double]The geo-fence center longitude.
 @property name [String]The geo-fence name.
 @property externalId [String]The external id.
 @property id [Int]The geo-fence ID.
 */
data class GeofenceEventDetail(
    val latitude: Double?,
    val longitude: Double?,
    val name: String?,
    val externalId: String?,
    val id: Int?
) : Parcelable {

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        // Each nullable number is preceded by an int flag: 0 for null, 1 when the value follows.
        if(latitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(latitude)
        }
        if(longitude == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeDouble(longitude)
        }
        // writeString encodes null itself, so strings need no flag.
        parcel.writeString(name)
        parcel.writeString(externalId)
        if(id == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(id)
        }
    }

    override fun describeContents(): Int {
        // Contents hold no file descriptors.
        return 0
    }

    companion object CREATOR : Parcelable.Creator<GeofenceEventDetail> {
        override fun createFromParcel(parcel: Parcel): GeofenceEventDetail {
            // Reads must follow the write order exactly: latitude, longitude, name, externalId,
            // id. Changing either side misaligns every later field.
            return GeofenceEventDetail(
                if(parcel.readInt() == 0) null else parcel.readDouble(),
                if(parcel.readInt() == 0) null else parcel.readDouble(),
                parcel.readString(),
                parcel.readString(),
                if(parcel.readInt() == 0) null else parcel.readInt(),
            )
        }

        override fun newArray(size: Int): Array<GeofenceEventDetail?> {
            return arrayOfNulls(size)
        }
    }
}
