/*
 * Holds a user ID, password and migration flag that kotlinx can serialize and Android can pass in
 * a Parcel. writeToParcel and CredentialCreator must agree on field order: two strings, then one
 * int.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable

/**
 * Represents a legacy authentication credential.
 *
 * It can be serialized and passed through a [Parcel].
 */
@Serializable
data class LegacyCredential(val userId: String,
                            val password: String,
                            val isMigrating: Boolean = false): Parcelable {
  override fun describeContents(): Int = 0

  override fun writeToParcel(out: Parcel, flags: Int) {
    out.writeString(userId)
    out.writeString(password)
    // The Boolean goes as an int, and any nonzero value reads back as true.
    out.writeInt(if (isMigrating) 1 else 0)
  }

  companion object
  {
    // @JvmField exposes CREATOR as a static field, where Android looks it up when unparceling.
    @JvmField
    val CREATOR: Parcelable.Creator<LegacyCredential> = CredentialCreator()
  }

  class CredentialCreator: Parcelable.Creator<LegacyCredential> {
    /**
     * Reads in write order; a null string throws NullPointerException.
     */
    override fun createFromParcel(parcel: Parcel): LegacyCredential =
      LegacyCredential(
        userId = parcel.readString()!!,
        password = parcel.readString()!!,
        isMigrating = parcel.readInt() != 0
      )

    override fun newArray(size: Int): Array<LegacyCredential?> = arrayOfNulls(size)
  }
}
