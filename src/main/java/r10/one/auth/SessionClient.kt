/*
 * Declares the session client's coroutine scope and its three suspending steps: find a stored
 * session, start the browser login, and store the mediated result. Client is another name for the
 * same interface.
 */
package r10.one.auth

import androidx.fragment.app.FragmentActivity
import kotlinx.coroutines.CoroutineScope

/** A client that finds stored sessions, starts mediation and completes mediated sessions. */
interface SessionClient {
    fun getScope(): CoroutineScope

    /** The stored session for [request]; throws [MediationRequiredError] when there is none. */
    suspend fun requestSession(request: SessionRequest): Session

    /** Starts the browser login for [request]; the result reaches [options]' completion intent. */
    suspend fun authorize(request: SessionRequest, activity: FragmentActivity, options: MediationOptions)

    /** Stores a mediated session and returns it. */
    suspend fun completeSession(pendingSession: PendingSession): Session
}

/**
 * Reads getScope on every access, so it returns whatever the implementation returns at that
 * moment.
 */
val SessionClient.scope: CoroutineScope get() = getScope()

/** The built client. */
typealias Client = SessionClient
