package one.auth.internal.browser

/**
 * Class that defines a browser
 */
data class BrowserDescriptor(val packageName: String, val version: String, val useCustomTab: Boolean)
