/*
 * Requests a Play Integrity token for the nonce and calls the callback at most once. It passes an
 * assertion on success, or null on failure or when the timeout runs out first. A ticking flow on
 * the default dispatcher races the Task listeners, and a shared AtomicBoolean decides which side
 * reports. Success and failure both cancel the timer.
 */
package one.auth.assertions.playintegrity

import android.content.Context
import com.google.android.gms.tasks.Task
import com.google.android.play.core.integrity.IntegrityManagerFactory
import com.google.android.play.core.integrity.IntegrityTokenRequest
import com.google.android.play.core.integrity.IntegrityTokenResponse
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.asFlow
import kotlinx.coroutines.flow.cancellable
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch
import r10.one.auth.ClientAssertionBuilder

class PlayIntegrityHelper(private val context: Context,
                          private val nonce: String,
                          private val cloudProjectNumber: Long?,
                          val timeout: UInt) {

    fun attest(callback: AssertionCallback) {
        val integrityManager = IntegrityManagerFactory.create(context)

        val integrityTokenResponse: Task<IntegrityTokenResponse> =
            integrityManager.requestIntegrityToken(
                cloudProjectNumber?.let {
                    // The cloud project number is set on the request only when one was given.
                    IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .setCloudProjectNumber(cloudProjectNumber)
                        .build()
                } ?: run {
                    IntegrityTokenRequest.builder()
                        .setNonce(nonce)
                        .build()
                }
            )

        // The timer coroutine and the Task listeners can run on different threads, so getAndSet
        // makes sure only the first of them to finish calls the callback.
        val invokedCallback = AtomicBoolean(false)
        // Ticks once per second up to the timeout; a zero timeout still waits a single tick
        val timer = (if (timeout == 0u) 0..0 else 1..timeout.toInt()).asSequence()
            .asFlow()
            .onEach { delay(1000L) }
            .cancellable()
        val job = CoroutineScope(Dispatchers.Default).launch {
            timer.collect {
                // Only the last tick can time out. With a timeout of 15, values 1 to 15 each wait
                // one second, so the check at value 15 runs after about 15 seconds. If the task
                // has not completed by then, the callback receives null.
                if (it == timeout.toInt() && integrityTokenResponse.isComplete == false) {
                    cancel()
                    if (invokedCallback.getAndSet(true) == false) {
                        callback.onAssertion(null)
                    }
                }
            }
        }
        integrityTokenResponse
            .addOnSuccessListener {
                // Stopping the timer keeps it from reporting a timeout once the token has arrived.
                job.cancel()
                val assertion = ClientAssertionBuilder().apply {
                    type = "urn:r10:attestation:android-playintegrity"
                    value = it.token()
                }.build()
                if (invokedCallback.getAndSet(true) == false) {
                    callback.onAssertion(assertion)
                }
            }
            .addOnFailureListener {
                print(it.message)
                // A failure also stops the timer, then reports null unless the timeout has already
                // reported.
                job.cancel()
                if (invokedCallback.getAndSet(true) == false) {
                    callback.onAssertion(null)
                }
            }
    }
}
