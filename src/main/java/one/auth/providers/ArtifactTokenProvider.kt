package one.auth.providers

import r10.one.auth.Token

/**
 * Artifact provider for [Token]s.
 */
interface ArtifactTokenProvider : ArtifactProvider<Token>
