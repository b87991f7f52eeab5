/*
 * Lets callers outside the module reach ProviderFactory, whose constructor is internal.
 */
package one.auth.providers

import app.one.auth.session.SessionProvider

fun SessionProvider.artifacts() =
    ProviderFactory(this)
