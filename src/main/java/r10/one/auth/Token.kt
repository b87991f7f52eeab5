package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import java.util.Date

/**
 * Token string with the time it was issued and the time until which it is valid.
 *
 * @property value token string.
 * @property validUntil time until which the token is valid.
 * @property issuedAt time the token was issued.
 */
@Serializable
data class Token(
    val value: String,
    private val validUntil: Long,
    override val issuedAt: Long = Date().time
) : Expirable, Parcelable {
    /**
     * validUntil stays private, so callers see it only as expiresAt.
     */
    override val expiresAt: Long get() = validUntil

    override fun describeContents(): Int = 0

    /**
     * Write order must match the reads in CREATOR: value, validUntil, issuedAt.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(value)
        parcel.writeLong(validUntil)
        parcel.writeLong(issuedAt)
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<Token> = object : Parcelable.Creator<Token> {
            // The non-null assertion holds for parcels written by writeToParcel, because value is
            // a non-null String.
            override fun createFromParcel(parcel: Parcel): Token = Token(
                parcel.readString()!!,
                parcel.readLong(),
                parcel.readLong()
            )

            override fun newArray(size: Int): Array<Token?> {
                return arrayOfNulls(size)
            }
        }
    }
}
