/*
 * Successful mediation outcome carrying the PendingSession that mediation produced.
 */
package app.one.auth.session

import r10.one.auth.PendingSession

data class MediationSucceeded(val pendingSession: PendingSession) : MediationOutcome()
