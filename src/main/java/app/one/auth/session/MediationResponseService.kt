/*
 * Runs a single OMNI Auth mediation at a time and carries its result from the PendingIntent back
 * to the caller. startMediation cancels any earlier unfinished result and stores a new
 * CompletableDeferred in shared companion state. It also stores a weak activity reference and a
 * lifecycle observer, then returns a promise wrapping a PendingIntent aimed at this service. When
 * that intent starts the service, onStartCommand completes the stored deferred with a failure or a
 * pending session. The observer cancels the mediation if the activity returns to the foreground
 * while the authorization activity is still running.
 */
package app.one.auth.session

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.app.Service
import android.content.Intent
import android.os.Handler
import android.os.IBinder
import android.os.Looper
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import java.lang.ref.WeakReference
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CompletableDeferred
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import r10.one.auth.error as findError
import r10.one.auth.pendingSession as findPendingSession
import r10.one.auth.internal.openid.authorization.AuthorizationManagementActivity

/**
 * The service which is activated through the OMNI Auth pending intent to handle the OMNI Auth
 * session create result.
 *
 */
internal class MediationResponseService : Service() {

    override fun onBind(intent: Intent?): IBinder? = null

    override fun onDestroy() {
        // Do nothing
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // A null intent leaves the pending result untouched.
        intent ?: return START_REDELIVER_INTENT

        // The error is checked first, so an intent carrying both an error and a session completes
        // as a failure.
        val error = intent.findError()
        if (error != null) {
            pendingResult.get()?.complete(MediationFailed(error))
            return START_REDELIVER_INTENT
        }

        // If the intent has neither an error nor a session, the deferred stays pending.
        intent.findPendingSession()?.let { session ->
            pendingResult.get()?.complete(MediationSucceeded(session))
        }
        return START_REDELIVER_INTENT
    }

    public companion object {

        /**
         * Starts a new mediation using [MediationResponseService].
         *
         * Any previous pending promise is canceled.
         */
        @SuppressLint("InlinedApi")
        internal fun startMediation(
            activity: FragmentActivity
        ): MediationResponsePromise {
            // Prefers the activity stored by the previous mediation, so its observer is removed
            // from the activity it was added to. It falls back to the new activity when none is
            // stored or it was collected.
            val survivingActivity = activityRef.get()?.get() ?: activity
            cancelPendingMediation(survivingActivity)
            // Must follow the cancel, because unregisterObserver clears activityRef and
            // lifecycleObserver.
            activityRef.set(WeakReference(activity))
            val deferred = CompletableDeferred<MediationOutcome>()
            pendingResult.set(deferred)
            // The observer is added later, via a post to the main looper.
            lifecycleObserver.set(activity.createObserver())
            val responseIntent = Intent(activity, MediationResponseService::class.java)
            // FLAG_MUTABLE lets the sender fill in extras, which onStartCommand then reads.
            val pi = PendingIntent.getService(
                activity,
                0,
                responseIntent,
                PendingIntent.FLAG_MUTABLE
            )
            return MediationResponsePromise(pi, deferred)
        }

        private val pendingResult = AtomicReference<CompletableDeferred<MediationOutcome>>()

        private val lifecycleObserver = AtomicReference<ActivityLifecycleObserver>()

        private val activityRef: AtomicReference<WeakReference<FragmentActivity>> = AtomicReference()

        private fun cancelPendingMediation(
            activity: FragmentActivity?
        ) {
            // Only a still-active deferred is cancelled, and its awaiters receive this
            // CancellationException.
            pendingResult.get()?.also { prevJob ->
                if (!prevJob.isCompleted && !prevJob.isCancelled) {
                    prevJob.cancel(CancellationException("Another mediation has been started"))
                }
            }
            // With a null activity, neither the observer nor the shared references are cleared.
            if (activity != null) {
                unregisterObserver(activity, lifecycleObserver.get())
            }
        }

        private fun FragmentActivity.createObserver(): ActivityLifecycleObserver {
            val activity = this
            return ActivityLifecycleObserver(activity).apply {
                Handler(Looper.getMainLooper()).post {
                    activity.lifecycle.addObserver(this)
                }
            }
        }

        private fun unregisterObserver(
            fragmentActivity: FragmentActivity?,
            observer: ActivityLifecycleObserver?
        ) {
            // The observer is removed later on the main thread, but the shared references are
            // cleared at once.
            if (fragmentActivity != null && observer != null) {
                Handler(Looper.getMainLooper()).post {
                    fragmentActivity.lifecycle.removeObserver(observer)
                }
            }
            lifecycleObserver.set(null)
            activityRef.set(null)
        }

        private class ActivityLifecycleObserver(
            activity: FragmentActivity
        ) : DefaultLifecycleObserver {

            private val activityRef = WeakReference(activity)

            /**
             * Set by onStop and read by onStart, so a cancel happens only after a real
             * stop-then-start.
             */
            private val wasStopped = AtomicReference<Boolean>(false)

            override fun onStart(owner: LifecycleOwner) {
                if (wasStopped.get() == true) {
                    // wasStopped is reset only when the cancel happens, so later starts keep
                    // checking while it stays true.
                    if (AuthorizationManagementActivity.isOMNIAuthRunning()) {
                        CoroutineScope(Dispatchers.Main).launch {
                            cancelPendingMediation(activityRef.get())
                        }
                        wasStopped.set(false)
                    }
                }
            }

            override fun onStop(owner: LifecycleOwner) {
                wasStopped.set(true)
            }
        }
    }
}
