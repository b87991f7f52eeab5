/*
 * Process-wide singleton with mutable state and no locking. configBaseUrls sets the default first
 * and then runs the block, so anything the block reads from the registry already sees the new
 * default. The urls map is public and mutable, so entries can also be changed outside setBaseUrl.
 */
package baseurl

import okhttp3.HttpUrl.Companion.toHttpUrl
import okhttp3.Interceptor
import tv.tok.visselkobe.multibaseurl.MultiBaseUrlInterceptor
import kotlin.reflect.KClass

/**
 * The base urls by key (a route object's class), and the default one the Retrofits are built on.
 */
object BaseUrlRegistry {
    /** Placeholder a request url may hold; it is replaced by the full registered url. */
    const val BUILT_URL = "https://built.baseurl"

    /**
     * Placeholder held until setDefault runs; baseUrl() and DEFAULT_BASEURL report it before then.
     */
    private const val UNSET_BASEURL = "https://default.baseurl/"

    private var defaultUrl = UNSET_BASEURL

    val urls: MutableMap<KClass<*>, String> = mutableMapOf()

    /** Scheme, host and port of the default url: requests there are moved to their key's host. */
    val DEFAULT_BASEURL: String
        get() = defaultUrl.toHttpUrl().newBuilder().encodedPath("/").query(null).build().toString()

    /**
     * Returns the default url unchanged, path and query included. DEFAULT_BASEURL resets the path
     * to / and drops the query, keeping only scheme, host and port.
     */
    fun baseUrl(): String = defaultUrl

    /**
     * Entries are keyed by the runtime class of key, so two instances of one class share a slot
     * and the later call overwrites the earlier url.
     */
    fun setBaseUrl(key: Any, url: String) {
        urls[key::class] = url
    }

    internal fun setDefault(url: String) {
        defaultUrl = url
    }
}

/**
 * Sets the default url and the urls the block registers, and gives the interceptor that applies them.
 */
fun configBaseUrls(registry: BaseUrlRegistry, defaultUrl: String, block: BaseUrlRegistry.() -> Unit): Interceptor {
    // The default is set before the block runs, so DEFAULT_BASEURL read inside the block already
    // reflects defaultUrl.
    registry.setDefault(defaultUrl)
    registry.block()
    return MultiBaseUrlInterceptor()
}
