package r10.one.auth

import android.content.Context
import io.ktor.client.HttpClient
import io.ktor.client.engine.okhttp.OkHttp
import io.ktor.client.plugins.HttpResponseValidator
import java.io.IOException
import one.auth.internal.AndroidKeystore
import one.auth.internal.KeyProvider
import r10.one.auth.network.configureRetries
import r10.one.auth.network.configureTimeouts

/**
 * A builder class for creating instances of [DefaultClient]. This class allows for the
 * configuration of various parameters such as client ID, service URLs, and HTTP client settings
 * before constructing the client.
 */
class DefaultClientBuilder {
    /**
     * The client id that is used to communicate with the backend
     */
    @Suppress("PropertyName")
    lateinit var clientId: String

    /**
     * The service url that is used to communicate with the backend.
     */
    private var serviceUrl: String? = null

    /**
     * The service configuration that is used to communicate with the backend.
     */
    private var serviceConfiguration: ServiceConfiguration? = null

    /**
     * The http client that is used to communicate with the backend. By default,
     * a http client using okhttp is created.
     */
    private var httpClient: HttpClient? = null

    /**
     * The timeout passed to the created client.
     */
    private var timeout: Double = 80.0

    private var config: PresenceSettings = PresenceSettingsBuilder().build()

    /**
     * When left null, build falls back to the shared AndroidKeystore instance.
     */
    private var keyStore: KeyProvider? = null

    /**
     * This creates a default client from the configured values
     * @param context The context passed to the client
     * @return Client
     */
    fun build(context: Context): Client {
        // serviceUrl wins over serviceConfiguration when both are set; null when neither is.
        val configurationProvider = serviceUrl?.toNamedProvider()
            ?: serviceConfiguration?.toConfigurationProvider()

        // Throws IllegalArgumentException when no configuration source was set.
        require(configurationProvider != null) {
            "Either env, serviceUrl or serviceConfiguration must be set"
        }

        // Reading clientId before assignment throws UninitializedPropertyAccessException.
        return DefaultClient(
            context = context,
            clientId = clientId,
            storedSessionRefreshTtlPercentage = timeout,
            serviceConfigurationProvider = configurationProvider,
            securityPolicy = config,
            httpClient = httpClient ?: defaultHttpClient,
            keyStore = keyStore ?: AndroidKeystore
        )
    }

    /**
     * Each call starts from a fresh builder, replacing earlier settings rather than merging them.
     */
    fun configure(block: PresenceSettingsBuilder.() -> Unit) {
        val builder = PresenceSettingsBuilder()
        builder.block()
        config = builder.build()
    }

    /**
     * This sets the serviceUrl that is used to communicate with the backend.
     * @param value The serviceUrl that is used to communicate with the backend.
     */
    fun setServiceUrl(value: String?) {
        // Null is always accepted and clears the URL; non-null fails once serviceConfiguration
        // exists.
        require(value == null || serviceConfiguration == null) {
            "Cannot set both serviceUrl and serviceConfiguration"
        }
        this.serviceUrl = value
    }

    companion object {
        /**
         * Created once on first use and shared by every client built without an httpClient.
         */
        val defaultHttpClient: HttpClient by lazy {
            HttpClient(OkHttp) {
                configureTimeouts()
                HttpResponseValidator {
                    // Only IOExceptions are rewrapped as IOError, with empty text for a null
                    // message; others are not touched here.
                    handleResponseExceptionWithRequest { exception, _ ->
                        if (exception is IOException) {
                            throw IOError(exception.localizedMessage ?: "", exception)
                        }
                    }
                }
                configureRetries(2)
            }
        }
    }
}
