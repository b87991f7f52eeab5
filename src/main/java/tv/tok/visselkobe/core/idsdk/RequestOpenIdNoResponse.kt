/*
 * Supplies a constant message text for a missing response.
 */
package tv.tok.visselkobe.core.idsdk

internal object RequestOpenIdNoResponse : () -> String {
    override fun invoke() = "no response."
}
