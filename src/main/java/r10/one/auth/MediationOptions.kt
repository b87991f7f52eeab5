/*
 * Carries the options for an authentication request and lets Android pass them between components
 * as a Parcelable. writeToParcel and MediationOptionsCreator.createFromParcel must agree field by
 * field on one fixed order: method, forceAccount, guestLogin, prompts, then the two
 * PendingIntents. Nullable fields use a leading 0/1 presence flag, enums travel by name, and the
 * prompt set is written as a count followed by names.
 */
package r10.one.auth

import android.app.PendingIntent
import android.os.Parcel
import android.os.Parcelable

/**
 * Options which can be passed along with an authentication request.
 */
public data class MediationOptions(
    public val requestedAuthenticationMethod: String? = null,
    public val forceAccount: ForceAccount? = null,
    /**
     * Whether the newly created session should be a guest session.
     */
    public val guestLogin: Boolean? = null,
    /**
     * The prompts which must be displayed.
     */
    public val requiredPrompts: Set<Prompt> = setOf(),
    /**
     * The `PendingIntent` which gets executed when the login was completed successfully.
     */
    public val complete: PendingIntent,
    /**
     *  The `PendingIntent` which gets executed when the login was not completed successfully. Defaults to [complete].
     */
    public val failure: PendingIntent = complete,
) : Parcelable {
    /** @suppress */
    class MediationOptionsCreator : Parcelable.Creator<MediationOptions> {
        override fun createFromParcel(parcel: Parcel): MediationOptions {
            val requestedAuthenticationMethod = parcel.readString()
            // A presence flag of 0 means null and no value follows; otherwise the enum name is
            // read and mapped with valueOf, which throws IllegalArgumentException for a name the
            // enum lacks.
            val hasNullForceAccount = parcel.readInt() == 0
            val forceAccount = if (hasNullForceAccount) null else ForceAccount.valueOf(parcel.readString()!!)
            val hasNullNoSso = parcel.readInt() == 0
            // This slot holds the guestLogin value: guestLogin = false is written as 1 then 0, so
            // it reads back as false, not null.
            val noSso = if (hasNullNoSso) null else parcel.readInt() != 0
            val requiredPromptsCount = parcel.readInt()
            // LinkedHashSet keeps the prompts in the order they were written, and the count
            // presizes it.
            val requiredPrompts = LinkedHashSet<Prompt>(requiredPromptsCount)
            repeat (requiredPromptsCount) {
                requiredPrompts.add(Prompt.valueOf(parcel.readString()!!))
            }

            // writeToParcel always writes both intents, and failure defaults to complete, so the
            // non-null assertions below hold for parcels it produced.
            val completeAction = parcel.readParcelable<PendingIntent>(MediationOptions::class.java.classLoader)
            val failureAction = parcel.readParcelable<PendingIntent>(MediationOptions::class.java.classLoader)

            return MediationOptions(
                requestedAuthenticationMethod,
                forceAccount,
                noSso,
                requiredPrompts,
                completeAction!!,
                failureAction!!,
            )
        }

        override fun newArray(size: Int): Array<MediationOptions?> {
            return arrayOfNulls(size)
        }
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(requestedAuthenticationMethod)

        if (forceAccount == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeString(forceAccount.name)
        }

        if (guestLogin == null) {
            parcel.writeInt(0)
        } else {
            parcel.writeInt(1)
            parcel.writeInt(if (guestLogin) 1 else 0)
        }

        parcel.writeInt(requiredPrompts.size)
        requiredPrompts.forEach { parcel.writeString(it.name) }

        parcel.writeParcelable(complete, flags)
        parcel.writeParcelable(failure, flags)
    }

    /** @suppress */
    override fun describeContents(): Int = 0

    /** @suppress */
    companion object {
        @JvmField
        val CREATOR: Parcelable.Creator<MediationOptions> = MediationOptionsCreator()
    }
}
