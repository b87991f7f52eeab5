/*
 * Failed mediation outcome carrying the Error that ended it.
 */
package app.one.auth.session

import r10.one.auth.Error

data class MediationFailed(val error: Error) : MediationOutcome()
