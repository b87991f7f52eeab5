package app.one.auth.session

/**
 * Outcome of a mediation request, delivered through a deferred.
 */
sealed class MediationOutcome
