package r10.one.auth

/**
 * Error reported when a requested artifact type is not supported.
 *
 * @property unsupportedTypes The set of unknown types.
 */
class UnsupportedArtifactTypeError(
    val unsupportedTypes: Set<String>,
    cause: Throwable? = null
) : RequestError("Unsupported artifact types: $unsupportedTypes", cause)
