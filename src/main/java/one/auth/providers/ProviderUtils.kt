/*
 * Declares ProviderUtils with a companion exposing createMap as a JVM static method.
 */
package one.auth.providers

class ProviderUtils {
    companion object {
        @JvmStatic
        fun createMap(utils: ProviderUtils): Map<*, *> = throw NullPointerException()
    }
}
