package tv.tok.visselkobe.core.idsdk

import kotlinx.coroutines.flow.FlowCollector
import app.one.auth.session.SessionProvider

// Emits true downstream while the provider holds a session that reports true.
class LoginStatusCollector(private val downstream: FlowCollector<Boolean>) : FlowCollector<SessionProvider> {
    override suspend fun emit(value: SessionProvider) {
        // A null session and a session reporting false both emit false.
        downstream.emit(value.session?.isMediated == true)
    }
}
