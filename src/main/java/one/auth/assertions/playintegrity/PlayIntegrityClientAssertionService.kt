/*
 * Runs as a started Android service that answers request intents with a broadcast carrying a
 * client assertion. Each request reads the config map and the nonce from the intent, fetches the
 * assertion on a background coroutine, and broadcasts the result, or null when the nonce extra is
 * absent. The service and its coroutines share one scope, and destroying the service cancels that
 * scope.
 */
package one.auth.assertions.playintegrity

import android.app.Service
import android.content.Intent
import android.os.IBinder
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import r10.one.auth.ClientAssertion

/**
 * Unbound service for fetching Android client attestation tokens via Play Integrity.
 */
class PlayIntegrityClientAssertionService: Service(), CoroutineScope {
    private val scope = CoroutineScope(Dispatchers.Default)
    override val coroutineContext: CoroutineContext get() = scope.coroutineContext

    /**
     * Returning null means clients cannot bind to this service, so it only works through
     * startService.
     */
    override fun onBind(intent: Intent?): IBinder? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the shared scope, which stops any fetch coroutines launched from onStartCommand
        // that are still running.
        cancel()
    }

    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        // Intents with any other action, or a null intent, are ignored.
        when(intent?.action) {
            "r10.one.auth.assertions.playintegrity.action.request" -> {
                val config = intent.getSerializableExtra("r10.one.auth.assertions.playintegrity.extra.config") as Map<String,String>
                // A missing or unparsable timeout falls back to 0u. For example, "15" becomes 15u,
                // while "-1" fails toUIntOrNull and becomes 0u.
                val timeout = config["timeout"]?.toUIntOrNull() ?: 0u
                launch {
                    intent.getStringExtra("nonce")
                        ?.let {
                            broadcastAssertion(
                                ClientAssertion.fetchAssertion(
                                    this@PlayIntegrityClientAssertionService,
                                    it,
                                    config["cloud_project_number"]?.toLongOrNull(),
                                    timeout
                                )
                            )
                        }
                        ?: run {
                            broadcastAssertion(null)
                        }
                }
            }
        }
        // If the process is killed, the system does not restart the service to redeliver the
        // request.
        return START_NOT_STICKY
    }

    private fun broadcastAssertion(data: ClientAssertion?) {
        Intent("r10.one.auth.assertions.playintegrity.action.response").apply {
            putExtra("r10.one.auth.assertions.playintegrity.extra.client_assertion", data)
            // Setting the package limits delivery to receivers in this app's own package.
            `package` = packageName
        }.also { i ->
            sendBroadcast(i)
        }
    }
}
