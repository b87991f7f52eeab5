package tv.tok.visselkobe.multibaseurl

import baseurl.BaseUrlKey
import baseurl.BaseUrlRegistry
import baseurl.SkipBaseUrl
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response
import retrofit2.Invocation
import retrofit2.http.Url
import java.io.IOException

/**
 * OkHttp interceptor that enables Retrofit's service interfaces to have different Base URLs.
 *
 * 1. Service interfaces or their functions are annotated with their base URL keys `@BaseUrlKey`.
 * 2. Functions annotated with `@SkipBaseUrl` are skipped.
 * 3. The request url is rewritten with the url registered for the key when it contains
 *    [BaseUrlRegistry.BUILT_URL] or its domain is [BaseUrlRegistry.DEFAULT_BASEURL].
 *
 * Service interfaces' functions having `@Url` are always skipped (no request modification is done).
 *
 * @see BaseUrlKey For specifying the base url key in service interface.
 * @see SkipBaseUrl For skipping a service interface's function.
 * @see BaseUrlRegistry For the urls registered by base url key.
 * @see BaseUrlRegistry.BUILT_URL For referencing the built url in the registry.
 */
class MultiBaseUrlInterceptor : Interceptor {

    object BaseUrlNotSetException : IOException("Default baseUrl is not set and request has unspecified baseurl.")

    /**
     * @throws BaseUrlNotSetException When <code>currentDomain</code> is default baseurl.
     */
    private fun Interceptor.Chain.checkedProceed(request: Request, currentDomain: String): Response {
        /**
         * Refuses to send a request still aimed at the placeholder base url.
         */
        if (currentDomain == "https://default.baseurl/") {
            throw BaseUrlNotSetException
        }
        return proceed(request)
    }

    override fun intercept(chain: Interceptor.Chain): Response {
        val originalRequest = chain.request()
        val currentDomain = HttpUrl.Builder()
            .scheme(originalRequest.url.scheme)
            .host(originalRequest.url.host)
            .port(originalRequest.url.port)
            .build()
            .toString()
        val invocation = originalRequest.tag(Invocation::class.java)
        // Requests built outside Retrofit carry no Invocation tag and are sent unchanged.
        val method = invocation?.method() ?: return chain.checkedProceed(originalRequest, currentDomain)
        // A @Url parameter supplies the complete url, so nothing is rewritten.
        method.parameterAnnotations.forEach { singles ->
            singles.forEach { single ->
                if (single is Url) return chain.checkedProceed(originalRequest, currentDomain)
            }
        }
        method.annotations.forEach { single ->
            if (single is SkipBaseUrl) return chain.checkedProceed(originalRequest, currentDomain)
        }
        // A key on the method takes precedence over one on the interface.
        val keyAnnotation = method.getAnnotation(BaseUrlKey::class.java)
            ?: method.declaringClass.getAnnotation(BaseUrlKey::class.java)
            ?: return chain.checkedProceed(originalRequest, currentDomain)
        // use requested baseurl if key-corresponding url is not yet set
        val newRawBaseUrl = BaseUrlRegistry.urls[keyAnnotation.type] ?: return chain.checkedProceed(originalRequest, currentDomain)
        val newPathBaseUrl = newRawBaseUrl.toHttpUrlOrNull()?.let {
            // Drops the registered url's path. Only the built-url placeholder receives the full
            // registered url.
            HttpUrl.Builder().scheme(it.scheme).host(it.host).port(it.port).toString()
        } ?: "" // empty when the registered url can't be parsed
        val (newUrlInString, newBuiltBaseUrl) = originalRequest.url.toString().let {
            // The placeholder is replaced by the full registered url, path included. A
            // default-domain request gets only its scheme, host and port swapped.
            if (it.contains(BaseUrlRegistry.BUILT_URL)) {
                it.replace(BaseUrlRegistry.BUILT_URL, newRawBaseUrl) to newPathBaseUrl
            } else if (currentDomain == BaseUrlRegistry.DEFAULT_BASEURL) {
                it.replace(currentDomain, newPathBaseUrl) to newPathBaseUrl
            } else it to currentDomain
        }
        // The placeholder check runs against the base url actually used after rewriting, not the
        // original domain.
        return chain.checkedProceed(originalRequest.newBuilder().url(newUrlInString).build(), newBuiltBaseUrl)
    }

}
