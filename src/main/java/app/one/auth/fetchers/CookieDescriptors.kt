/*
 * Builds cookie descriptors from a cookie name and fills in defaults from it. For example,
 * createCookieDescriptor("Rz") gets the unique name "cookies.rz" and the humanized name "Rz
 * cookie".
 */
package app.one.auth.fetchers

/**
 * As a data class, two descriptors with the same three fields compare equal and have the same hash
 * code.
 */
private data class CookieDescriptorImpl(
        val cookieName: String,
        val uniqueName: String,
        override val humanizedName: String) : CookieDescriptor

fun createCookieDescriptor(cookieName: String,
                           uniqueName: String = "cookies.${cookieName.lowercase()}",
                           humanizedName: String = "$cookieName cookie"): CookieDescriptor {
    return CookieDescriptorImpl(cookieName, uniqueName, humanizedName)
}
