/*
 * Bundles a pending session's request, refresh token, ID token and key id so the session can
 * travel as a Parcelable. writeToParcel delegates to the request's and token's own writers. The
 * creator reads them back through their CREATORs in the same order, then reads the two strings.
 * Changing the order on either side breaks the other.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable

/**
 * Holds a session request together with its refresh token, ID token and key id while the session is pending.
 */
public data class PendingSession internal constructor(
    internal val request: SessionRequest,
    internal val refreshToken: Token,
    internal val idToken: String,
    internal val kid: String,
) : Parcelable {
    /** @suppress */
    class PendingSessionCreator : Parcelable.Creator<PendingSession> {
        override fun createFromParcel(parcel: Parcel): PendingSession {
            val sessionRequest = SessionRequest.CREATOR.createFromParcel(parcel)
            val refreshToken = Token.CREATOR.createFromParcel(parcel)
            // Both strings come from non-null properties, so these non-null assertions hold for
            // parcels written by writeToParcel.
            val idToken = parcel.readString()!!
            val kid = parcel.readString()!!

            return PendingSession(
                sessionRequest,
                refreshToken,
                idToken,
                kid,
            )
        }

        override fun newArray(size: Int): Array<PendingSession?> {
            return arrayOfNulls(size)
        }
    }

    /** @suppress */
    override fun describeContents(): Int = 0

    /** @suppress */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        request.writeToParcel(parcel, flags)
        refreshToken.writeToParcel(parcel, flags)
        parcel.writeString(idToken)
        parcel.writeString(kid)
    }

    /** @suppress */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<PendingSession> = PendingSessionCreator()
    }
}
