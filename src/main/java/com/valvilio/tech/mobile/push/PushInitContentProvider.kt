package com.valvilio.tech.mobile.push

import android.content.ContentProvider
import android.content.ContentValues
import android.database.Cursor
import android.net.Uri
import android.text.TextUtils

/**
 * A ContentProvider that automatically initializes the PushManager.
 *
 * To ensure that the PushManager gets initialized early in the app lifecycle,
 * the ContentProvider creates its instance by reading the metadata from the manifest
 * which should contain the required PNP specific values.
 */
internal class PushInitContentProvider(
    private val mockTarget: PushDeviceTarget? = null
) : ContentProvider() {
    /**
     * Android creates content providers before Application.onCreate, so the SDK is ready before
     * app code runs. Any failed check below throws and stops app start-up.
     */
    override fun onCreate(): Boolean {
        val context = context ?: throw IllegalStateException(
            "No application context found. PNP credentials cannot be retrieved!"
        )

        // Read the metadata from manifest
        val gcmSenderId = PushUtil.metaString(context, "com.valvilio.tech.mobile.push.GcmSenderId")
        val rpnClientId = PushUtil.metaString(context, "com.valvilio.tech.mobile.push.PnpClientId")
        val rpnClientSecret = PushUtil.metaString(context, "com.valvilio.tech.mobile.push.PnpClientSecret")
        // A missing or empty value falls back to the default domain, so only the credentials and
        // sender ID are mandatory.
        val raeDomain = PushUtil.metaString(context, "com.valvilio.tech.mobile.push.RaeDomain")
            .takeIf { !TextUtils.isEmpty(it) }
            ?: "https://identity.example"
        val apicDomain = PushUtil.metaString(context, "com.valvilio.tech.mobile.push.ApicDomain")
            .takeIf { !TextUtils.isEmpty(it) }
            ?: "https://services.example"

        // Validate data
        check(!(TextUtils.isEmpty(rpnClientId) || TextUtils.isEmpty(rpnClientSecret))) {
            "PNP credentials are invalid. Maybe you forgot to set " +
                "com.valvilio.tech.mobile.push.PnpClientId and/or com.valvilio.tech.mobile.push.PnpClientSecret" +
                " in your manifest as metadata?"
        }

        // check throws IllegalStateException with this message when the sender ID is null or
        // empty.
        check(!TextUtils.isEmpty(gcmSenderId)) {
            "The GCM Sender ID is not set. Maybe you forgot to set com.valvilio.tech.mobile.push.GcmSenderId" +
                " in your manifest as metadata?"
        }

        // Read the meta data to retrieve whether logging should be enabled.
        val isDebug = PushUtil.metaBoolean(context, "com.valvilio.tech.mobile.push.Debug")
        // This must run before initialize, because each PushLogger reads the flag only when it is
        // constructed. Loggers created during initialization would otherwise keep the old value.
        PushManager.setDebug(isDebug)

        // Initialize PushManager
        if (rpnClientId != null && rpnClientSecret != null && raeDomain != null &&
            gcmSenderId != null && apicDomain != null) {
            // The checks above already rule out null for the credentials and sender ID, and the
            // domains always have defaults. This test narrows the types, and in practice it always
            // passes.
            PushManager.initialize(
                context,
                rpnClientId,
                rpnClientSecret,
                raeDomain,
                gcmSenderId,
                apicDomain,
                mockTarget
            )
        }

        // Register the activity lifecycle callbacks.
        ActivityLifecycleObserver().registerCallbacks(context)

        return false
    }

    // Stub methods
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null

    /**
     * The provider exposes no data. Queries return null, and update and delete report 0 affected
     * rows.
     */
    override fun query(
        uri: Uri,
        projection: Array<out String>?,
        selection: String?,
        selectionArgs: Array<out String>?,
        sortOrder: String?
    ): Cursor? = null

    override fun update(
        uri: Uri,
        values: ContentValues?,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun delete(
        uri: Uri,
        selection: String?,
        selectionArgs: Array<out String>?
    ): Int = 0

    override fun getType(uri: Uri): String? = null
}
