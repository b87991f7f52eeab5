package r10.one.auth

import java.util.Date

/**
 * Fills an [ArtifactCollector] using [block] and sends it as an artifact request
 */
suspend fun Session.requestArtifact(block: (ArtifactCollector) -> Unit): ArtifactResponse? {
    val collector = ArtifactCollector()
    // The block runs before sending, so it must fill the collector synchronously.
    block(collector)
    return sendArtifactRequest(collector)
}

/** Whether the session was invalidated (logged out, revoked or cleared). */
val Session.isInvalidated: Boolean get() = !isActive

/**
 * Returns the number of seconds that have elapsed since this session
 * was mediated
 */
fun Session.lastMediatedSecondsAgo(): Long {
    // A session that was never mediated reports Long.MAX_VALUE, so any within-N-seconds check
    // fails.
    val secondsSince = lastMediatedAt
      ?.let {
          // lastMediatedAt is in epoch milliseconds; a future timestamp yields 0.
          (Date().time - it) / 1000
      }
      ?.coerceAtLeast(0)
      ?: Long.MAX_VALUE
    return secondsSince
}
