/*
 * Assembles an OAuth authorization-code request from the service URLs, the session request and the
 * mediation options. Optional values are gathered into a map of extra query parameters, and a
 * legacy credential is encrypted into that map when one is present. The callback URI is derived
 * from the app's package name. sendSdkCompletion hands a finished result back through a
 * PendingIntent.
 */
package r10.one.auth

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.fragment.app.FragmentActivity
import one.auth.internal.Ed25519KeyPair
import r10.one.auth.internal.openid.authorization.AuthorizationRequest
import r10.one.auth.internal.openid.authorization.AuthorizationServiceConfiguration
import java.util.Locale

public class AuthenticationHelper {

    /**
     * Adds all parameters needed to transmit the credential to the mediation in the
     * encrypted form.
     */
    private suspend fun addEncryptedCredentials(
        legacyCredential: LegacyCredential,
        additionalParameters: MutableMap<String, String>,
        legacyCredentialEncryptionService: LegacyCredentialEncryptionService,
        ed25519KeyPair: Ed25519KeyPair
    ) {
        // When encryption returns null, neither parameter is added and the request goes out
        // without the credential.
        legacyCredentialEncryptionService.encryptCredentials(legacyCredential, ed25519KeyPair)
            ?.let {
                additionalParameters["r10_credential"] = it.credential
                // The key hash is added only together with the credential.
                additionalParameters["r10_cepk"] = ed25519KeyPair.computeKeyHash()
            }
    }

    /**
     * Builds authorization request for the configuration with all additional parameters.
     */
    public suspend fun buildAuthorizationRequest(
        clientId: String,
        serviceConfiguration: ServiceConfiguration,
        request: SessionRequest,
        activity: FragmentActivity,
        options: MediationOptions,
        legacyCredentialEncryptionService: LegacyCredentialEncryptionService,
        ed25519KeyPair: Ed25519KeyPair
    ): AuthorizationRequest {
        val authorizationServiceConfiguration =
            AuthorizationServiceConfiguration(
                Uri.parse(serviceConfiguration.authorizationUrl),
                Uri.parse(serviceConfiguration.tokenUrl)
            )
        // max_age is seeded first, so it is always present.
        val additionalParameters = mutableMapOf(
            "max_age" to defaultLifetimeSeconds(activity).toString()
        )
        request.idTokenHint?.let {
            additionalParameters["id_token_hint"] = it.raw
        }

        request.federatedIdToken
            ?.let { additionalParameters["r10_federated_id_token"] = it.raw }

        request.requiredClaims
            ?.let {
                // Claims are joined with spaces: ["email", "phone"] becomes "email phone".
                additionalParameters["r10_required_claims"] = it.joinToString(" ")
            }

        options.requestedAuthenticationMethod
            ?.let {
                additionalParameters["r10_preferred_authentication"] = it
            }

        // Always set from the device's default locale as a BCP 47 tag, such as "en-US".
        additionalParameters["ui_locales"] = Locale.getDefault().toLanguageTag()

        // This suspending call runs before the map is passed to the builder, so the credential
        // parameters are included.
        request.legacyCredential
            ?.let {
                addEncryptedCredentials(
                    it,
                    additionalParameters,
                    legacyCredentialEncryptionService,
                    ed25519KeyPair
                )
            }

        val callbackUrl = "${activity.packageName}://localhost/oauth-callback"

        val auth = AuthorizationRequest.Builder(
            authorizationServiceConfiguration,
            clientId,
            "code",
            Uri.parse(callbackUrl)
        ).setScopes(
            request.scopes
        ).setAdditionalParameters(
            additionalParameters
        ).setForceAccount(
            options.forceAccount
        ).setGuestLogin(
            options.guestLogin
        )

        // The prompt is set only when non-empty, joined with spaces: ["login", "consent"] becomes
        // "login consent".
        if (options.requiredPrompts.isNotEmpty()) {
            auth.setPrompt(options.requiredPrompts.joinToString(" "))
        }

        request.loginHint?.let {
            auth.setLoginHint(it)
        }

        return auth.build()
    }

    /**
     * Sends the request result to the intended receiver.
     */
    @Throws(PendingIntent.CanceledException::class)
    public fun sendSdkCompletion(
        sdkCompletionPendingIntent: PendingIntent,
        activity: Context,
        responseData: Intent
    ) {
        // Request code 0; the given Intent fills in the result extras, and the call throws
        // CanceledException if the PendingIntent is no longer valid.
        sdkCompletionPendingIntent.send(activity, 0, responseData)
    }
}
