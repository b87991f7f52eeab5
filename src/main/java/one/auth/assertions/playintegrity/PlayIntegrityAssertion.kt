/*
 * Wraps the callback-based PlayIntegrityHelper.attest in a suspend function and exposes it as a
 * ClientAssertion companion extension, so the result may be null.
 */
package one.auth.assertions.playintegrity

import android.content.Context
import r10.one.auth.ClientAssertion
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

suspend fun awaitAssertion(playIntegrityHelper: PlayIntegrityHelper): ClientAssertion? = suspendCoroutine { continuation ->
    playIntegrityHelper.attest(object : AssertionCallback {
        override fun onAssertion(data: ClientAssertion?) {
            // suspendCoroutine allows only one resume, so a second onAssertion call would throw
            // IllegalStateException.
            continuation.resume(data)
        }
    })
}

suspend fun ClientAssertion.Companion.fetchAssertion(context: Context, nonce: String, cloudProjectNumber: Long?, timeout: UInt): ClientAssertion? =
        awaitAssertion(PlayIntegrityHelper(context, nonce, cloudProjectNumber, timeout))
