/*
 * Turns a flow of SessionProvider values into a flow of Booleans by wrapping each downstream
 * collector in LoginStatusCollector.
 */
package tv.tok.visselkobe.core.idsdk

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import app.one.auth.session.SessionProvider

class LoginStatusFlow(private val source: Flow<SessionProvider>) : Flow<Boolean> {
    override suspend fun collect(collector: FlowCollector<Boolean>) {
        source.collect(LoginStatusCollector(collector))
    }
}
