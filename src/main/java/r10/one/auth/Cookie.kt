/*
 * Holds a cookie value with its validity end and issue time, exposes them as Expirable, and
 * parcels the four fields in a fixed order.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import java.util.Date

@Serializable
data class Cookie(
    val value: String,
    val fullValue: String,
    val validUntil: Long,
    override val issuedAt: Long = Date().time
): Expirable, Parcelable {
    /**
     * Expiry is simply validUntil, while issuedAt defaults to the current epoch milliseconds at
     * construction.
     */
    override val expiresAt: Long get() = validUntil

    override fun describeContents(): Int = 0
    override fun writeToParcel(p: Parcel, flags: Int) = p.run {
        writeString(value)
        writeString(fullValue)
        writeLong(validUntil)
        writeLong(issuedAt)
    }
    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Cookie> {
            // Reads the fields in write order, and the parceled issuedAt replaces the default so
            // the original issue time survives.
            override fun createFromParcel(p: Parcel) = Cookie(
                p.readString()!!,
                p.readString()!!,
                p.readLong(),
                p.readLong()
            )
            override fun newArray(size: Int) = arrayOfNulls<Cookie> (size)
        }
    }
}
