package app.one.auth.session

import android.app.PendingIntent

import kotlinx.coroutines.Deferred

/**
 * Pairs the intent that starts a mediation with the deferred result of that mediation.
 *
 * @property pendingIntent The [PendingIntent] that starts the mediation.
 * @property result Resolves to a [MediationOutcome].
 */
data class MediationResponsePromise(
    val pendingIntent: PendingIntent,
    val result: Deferred<MediationOutcome>
)
