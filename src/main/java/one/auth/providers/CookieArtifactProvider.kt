/*
 * Narrows ArtifactProvider to cookies so cookie providers share one type.
 */
package one.auth.providers

import r10.one.auth.Cookie

interface CookieArtifactProvider : ArtifactProvider<Cookie>
