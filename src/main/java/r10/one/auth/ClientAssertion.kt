/*
 * Holds a client assertion as a type string and a value string, serializable with
 * kotlinx.serialization and passable between Android components as a Parcelable.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

@Serializable
public data class ClientAssertion(
    public val type: String,
    public val value: String
) : Parcelable {
    override fun describeContents(): Int = 0

    /**
     * Writes type before value, and createFromParcel reads them back in that order, so both sides
     * must change together.
     */
    override fun writeToParcel(out: Parcel, flags: Int) {
        out.apply {
            writeString(type)
            writeString(value)
        }
    }

    public companion object {
        /**
         * Android looks up a static CREATOR field on Parcelable classes, and JvmField exposes it
         * as one.
         */
        @JvmField
        public val CREATOR: Parcelable.Creator<ClientAssertion> = ParcelCreator()
    }

    public class ParcelCreator : Parcelable.Creator<ClientAssertion> {
        override fun createFromParcel(parcel: Parcel): ClientAssertion {
            return ClientAssertion(
                parcel.readString()!!,
                parcel.readString()!!
            )
        }

        override fun newArray(size: Int): Array<ClientAssertion?> {
            return arrayOfNulls(size)
        }
    }
}
