package r10.one.auth

import android.content.Context
import one.auth.internal.JsonKeys
import one.auth.internal.KeyProvider

/**
 * Fetch all sessions currently tracked in storage.
 *
 * @return sequence of [SessionMetadata] parsed from stored JSON.
 */
fun KeyValueStore.fetchAllSessions(): Sequence<SessionMetadata> =
    keys().asSequence()
        .filter { it.contains("metadata") }
        .mapNotNull { metadataKey ->
            get(metadataKey)?.let { JsonKeys.ignoreUnknownKeys.decodeFromString(SessionMetadata.serializer(), it) }
        }

/**
 * Clear all stored data and initialize the key store.
 *
 * @param keyStore instance responsible for key management.
 * @param context Android context for keystore access.
 */
fun KeyValueStore.clearAll(keyStore: KeyProvider, context: Context) {
    clear()
    keyStore.initialize(context)
}

/**
 * Remove sessions that are idle in relation to the given pending session.
 *
 * A session is considered idle when it belongs to [clientId] and the key id
 * stored under its key alias differs from the key id of [pendingSession].
 */
fun KeyValueStore.invalidateIdleSessions(
    clientId: String,
    keyStore: KeyProvider,
    pendingSession: PendingSession,
    context: Context
) {
    // Sessions of other clients are kept. For this client, only sessions whose stored kid equals
    // the pending session's kid survive.
    fetchAllSessions()
        .filter { pendingSession.kid != get(it.keyAlias) }
        .filter { clientId == it.clientId }
        .forEach { metadata -> removeSession(metadata, keyStore, context) }
}

/**
 * Remove all keys, requests and tokens associated with the given session.
 *
 * @param sessionMetadata metadata containing the session identifiers.
 * @param keyStore instance responsible for key management.
 * @param context Android context for keystore access.
 */
fun KeyValueStore.removeSession(
    sessionMetadata: SessionMetadata,
    keyStore: KeyProvider,
    context: Context
) {
    // Read the kid before its alias entry is removed below, or the keystore key can no longer be
    // found. When no kid is stored, only the storage entries are removed.
    val kid = get(sessionMetadata.keyAlias)
    remove(sessionMetadata.metadataKey)
    remove(sessionMetadata.requestKey)
    remove(sessionMetadata.keyAlias)
    remove(sessionMetadata.tokenKey)

    kid?.let { keyStore.removeKey(context, it) }
}
