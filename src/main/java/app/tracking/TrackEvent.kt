/*
 * Builds the parameter map for each kind of tracking event and passes the event to the Tracker
 * registry for delivery. Each subclass supplies its own base entries, and params merges them with
 * the extra parameters given to the sealed base.
 */
package app.tracking

sealed class TrackEvent(private val additionalParams: Map<String, String>) {
    val params: Map<String, String>
        get() {
            val paramMap: Map<String, String> = when (this) {
                is NormalEvent -> mapOf(
                        "pgn" to "${this.pgn}_${this.target}",
                        "target_ele" to this.target
                )
                is WebEvent -> mapOf("pgn" to this.url)
                is IosEvent -> mapOf("pgn" to this.iosPgn)
                is CustomEvent -> this.paramsBuilder()
            }
            // Map plus keeps the right-hand value for duplicate keys, so an extra "pgn" replaces
            // the computed one.
            return paramMap + additionalParams
        }

    data class NormalEvent(
        val pgn: String,
        val target: String,
        private val additionalParams: Map<String, String> = emptyMap()
    ) : TrackEvent(additionalParams)

    data class WebEvent(
        val url: String, private val additionalParams: Map<String, String>
    ) : TrackEvent(additionalParams)

    data class IosEvent(
        val iosPgn: String, private val additionalParams: Map<String, String>
    ) : TrackEvent(additionalParams)

    data class CustomEvent(
        val name: String,
        private val additionalParams: Map<String, String>,
        val paramsBuilder: () -> Map<String, String>
    ) : TrackEvent(additionalParams)

    fun track() {
        Tracker.dispatch(this)
    }
}
