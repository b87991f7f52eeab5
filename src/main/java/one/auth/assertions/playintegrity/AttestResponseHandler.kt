/*
 * Turns a Play Integrity token response into a client assertion of the Play Integrity attestation
 * type and hands it to the wrapped callback. Because the class is itself a function of the
 * response, it can be passed wherever such a listener function is expected.
 */
package one.auth.assertions.playintegrity

import com.google.android.play.core.integrity.IntegrityTokenResponse
import r10.one.auth.ClientAssertionBuilder

class AttestResponseHandler(private val callback: AssertionCallback): (IntegrityTokenResponse) -> Unit {
    override fun invoke(response: IntegrityTokenResponse) {
        val assertion = ClientAssertionBuilder().apply {
            type = "urn:r10:attestation:android-playintegrity"
            value = response.token()
        }.build()
        callback.onAssertion(assertion);
    }
}
