/*
 * A suspending invoke that returns the Boolean it receives, unchanged.
 */
package tv.tok.visselkobe.core.idsdk

internal class WaitingIdsdkInitialize {
    suspend operator fun invoke(value: Boolean) = value
}
