/*
 * Extension functions give the two provider types token- and cookie-named aliases that delegate
 * straight to their fetch and artifact members.
 */
package one.auth.providers

import r10.one.auth.Cookie
import r10.one.auth.Token
import app.one.auth.session.SessionMediationOptions

suspend fun ArtifactTokenProvider.fetchToken(mediation: SessionMediationOptions) = fetch(mediation)

/**
 * Reads the artifact property without calling fetch; the return type is inferred from it.
 */
fun ArtifactTokenProvider.extractToken() = artifact

fun CookieArtifactProvider.extractCookie() = artifact

suspend fun CookieArtifactProvider.fetchCookie(mediation: SessionMediationOptions) = fetch(mediation)
