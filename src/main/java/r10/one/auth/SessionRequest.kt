/*
 * SessionRequest holds optional inputs for a session request and can be carried by kotlinx
 * serialization or as an Android Parcelable. writeToParcel and
 * SessionRequestCreator.createFromParcel must read and write the fields in the same order. Each
 * nullable object or set is preceded by an int flag, 0 for null and 1 for present. The companion
 * supplies CREATOR for Android's Parcelable lookup and an all-null request.
 */
package r10.one.auth

import android.os.Parcel
import android.os.Parcelable
import kotlinx.serialization.Serializable
import r10.one.auth.idtoken.IDToken
import java.util.LinkedHashSet

@Serializable
data class SessionRequest(
    val clientAssertion: ClientAssertion? = null,
    val clientAssertionProvider: ClientAssertionProvider? = null,
    val scope: Set<String>? = null,
    val preferredAccount: String? = null,
    val legacyCredential: LegacyCredential? = null,
    val idToken: IDToken? = null,
    val federatedToken: IDToken? = null,
    val requiredUserInfo: Set<String>? = null,
) : Parcelable {

    // "openid" is always part of the requested scope
    val effectiveScope get() = scope?.plus("openid") ?: defaultScope

    /**
     * For example, a null scope gives {"openid"}, and {"profile"} gives {"profile", "openid"}. A
     * scope that already holds "openid" comes back with the same contents.
     */
    val scopes: Set<String> get() = effectiveScope
    val loginHint: String? get() = preferredAccount
    /**
     * loginHint and userId both return preferredAccount, just as requiredClaims and identityClaims
     * both return requiredUserInfo.
     */
    val userId: String? get() = preferredAccount
    val idTokenHint: IDToken? get() = idToken
    val federatedIdToken: IDToken? get() = federatedToken
    val requiredClaims: Set<String>? get() = requiredUserInfo
    val identityClaims: Set<String>? get() = requiredUserInfo

    override fun describeContents() = 0
    override fun writeToParcel(dst: Parcel, flags: Int) {
        if (clientAssertion == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            clientAssertion.writeToParcel(dst, flags)
        }
        if (clientAssertionProvider == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            clientAssertionProvider.writeToParcel(dst, flags)
        }
        // A present set is written as its flag, then its size, then each string in iteration
        // order, which the creator reads back into an insertion-ordered LinkedHashSet.
        if (scope == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            dst.writeInt(scope.size)
            for (i in scope)
                dst.writeString(i)
        }
        // preferredAccount gets no presence flag, because Parcel.writeString records null by
        // itself and readString returns it.
        dst.writeString(preferredAccount)
        if (legacyCredential == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            legacyCredential.writeToParcel(dst, flags)
        }
        if (idToken == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            idToken.writeToParcel(dst, flags)
        }
        if (federatedToken == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            federatedToken.writeToParcel(dst, flags)
        }
        if (requiredUserInfo == null)
            dst.writeInt(0)
        else {
            dst.writeInt(1)
            dst.writeInt(requiredUserInfo.size)
            for (i in requiredUserInfo)
                dst.writeString(i)
        }
    }

    class SessionRequestCreator : Parcelable.Creator<SessionRequest> {
        /**
         * The suppression covers the cast of the LinkedHashSet<String?> built from readString
         * results to Set<String>.
         */
        @Suppress("UNCHECKED_CAST")
        override fun createFromParcel(src: Parcel) = SessionRequest(
            if (src.readInt() == 0) null else ClientAssertion.CREATOR.createFromParcel(src),
            if (src.readInt() == 0) null else ClientAssertionProvider.CREATOR.createFromParcel(src),
            if (src.readInt() == 0) null else src.readInt().let { n -> LinkedHashSet<String?>(n).apply { repeat(n) { add(src.readString()) } } } as Set<String>,
            src.readString(),
            if (src.readInt() == 0) null else LegacyCredential.CREATOR.createFromParcel(src),
            if (src.readInt() == 0) null else IDToken.CREATOR.createFromParcel(src),
            if (src.readInt() == 0) null else IDToken.CREATOR.createFromParcel(src),
            if (src.readInt() == 0) null else src.readInt().let { n -> LinkedHashSet<String?>(n).apply { repeat(n) { add(src.readString()) } } } as Set<String>,
        )

        /**
         * Each slot of the new array starts as null for the Parcelable machinery to fill.
         */
        override fun newArray(size: Int): Array<SessionRequest?> {
            return Array(size) { null }
        }
    }

    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<SessionRequest> = SessionRequestCreator()

        private val defaultScope = setOf("openid")

        /**
         * empty has every field null, so its effectiveScope is {"openid"}. default returns this
         * same instance on every call.
         */
        val empty = SessionRequest()

        val default: SessionRequest get() = empty
    }
}
