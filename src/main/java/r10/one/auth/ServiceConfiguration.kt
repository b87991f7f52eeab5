package r10.one.auth

import io.ktor.client.HttpClient
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import one.auth.internal.ServiceConfigurationDocumentModel
import r10.one.auth.internal.coroutines.BackgroundScope

/**
 * ServiceConfiguration contains endpoints required to authenticate a user.
 */
public interface ServiceConfiguration {

    /**
     * Url of service that provides current configuration info
     */
    public val configUrl: String?
    /**
     * Platform endpoint responsible for issuing Authorisation Code and Identity Assertion
     */
    public val authorizationUrl: String

    /**
     * Platform endpoint responsible for issuing Tokens
     */
    public val tokenUrl: String

    /**
     * Platform endpoint responsible for revoking previously issued Tokens
     */
    public val revocationUrl: String

    public companion object {

        /**
         * Returns a ServiceConfiguration instance containing endpoints required to authenticate a user,
         * retrieved from a "./.well-known/openid-configuration" endpoint for the provided base platform url.
         *
         * @param baseUrl Base platform endpoint address.
         * @return ServiceConfiguration instance.
         */
        public suspend fun from(baseUrl: String): ServiceConfiguration? = from(baseUrl, DefaultClientBuilder.defaultHttpClient)

        /**
         * Returns a ServiceConfiguration instance containing endpoints required to authenticate a user,
         * retrieved from a "./.well-known/openid-configuration" endpoint for the provided base platform url.
         *
         * @param baseUrl Base platform endpoint address.
         * @param httpClient Custom http client used to handle network requests.
         * @return ServiceConfiguration instance.
         */
        public suspend fun from(baseUrl: String, httpClient: HttpClient): ServiceConfiguration? {
            // Serves the cached discovery document and cached Cat configuration when both exist,
            // and otherwise fetches both from the server. The server path throws on network or
            // decode failure instead of returning null.
            return withContext(Dispatchers.IO) {
                val open = ServiceConfigurationProvider.OpenID(baseUrl, httpClient)
                val staleDiscoveryDocument = open.cachedConfiguration
                val staleCatConfigUrl = staleDiscoveryDocument?.configUrl
                val staleCatConfig =
                    if (staleDiscoveryDocument != null && staleCatConfigUrl != null) {
                        CatConfiguration.loadCached(staleCatConfigUrl)
                    } else null

                // A cached document without its Cat configuration is never returned, because the
                // caller needs both parts together.
                if (staleCatConfig == null || staleDiscoveryDocument == null) {
                    serviceConfigurationFromServer(baseUrl, httpClient)
                } else {
                    // We managed to get at least some data out of cache
                    (staleDiscoveryDocument as? ServiceConfigurationDocumentModel)?.let {
                        it.catConfiguration = staleCatConfig
                        // The caller gets the stale data at once, and the refreshed data is only
                        // written to the store for later calls.
                        updateCachedConfig(baseUrl, httpClient)
                        it
                    } ?: serviceConfigurationFromServer(baseUrl, httpClient)
                }
            }
        }

        private suspend fun updateCachedConfig(baseUrl: String, httpClient: HttpClient) {
            // The refresh runs in BackgroundScope, so it outlives this call. runCatching discards
            // its failures, which leaves the existing cache in place.
            BackgroundScope.launch {
                runCatching {
                    serviceConfigurationFromServer(baseUrl, httpClient)
                }
            }
        }

        private suspend fun serviceConfigurationFromServer(baseUrl: String, httpClient: HttpClient): ServiceConfiguration {
            val openIdConf = ServiceConfigurationProvider.OpenID(baseUrl, httpClient)
                .get()
            // Throws a NullPointerException when the discovery document has no configUrl.
            val catConf = CatConfiguration.discover(
                baseUrl = openIdConf.configUrl!!,
                httpClient = httpClient
            )
            // Only the document model can hold the Cat configuration, so any other implementation
            // is returned without it.
            if (openIdConf is ServiceConfigurationDocumentModel) {
                openIdConf.catConfiguration = catConf
            }
            return openIdConf
        }
    }
}
