/*
 * Returns the same constant message text each time it is invoked.
 */
package tv.tok.visselkobe.core.idsdk

internal object LoginThrowMessage : () -> String {
    override fun invoke() = "Throw on authenticateSession"
}
