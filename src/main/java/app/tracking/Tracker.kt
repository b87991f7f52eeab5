/*
 * Defines the listener interface for tracked events, plus a companion registry that keeps
 * listeners in registration order and forwards each dispatched event to every one of them.
 */
package app.tracking

interface Tracker {

    fun track(trackEvent: TrackEvent)

    /**
     * 事件分发注册和分发
     */
    companion object TrackerRegistry {
        private var trackers: List<Tracker> = listOf()

        /** The registry under the name the app registers with (Tracker.DEFAULT.register). */
        val DEFAULT: TrackerRegistry get() = this

        /**
         * 注册监听
         */
        fun register(tracker: Tracker) {
            // This swaps in a new list, and registering the same tracker twice makes it receive
            // each event twice.
            trackers += tracker
        }

        fun normalEvent(
            pgn: String,
            target: String
        ): TrackEvent.NormalEvent {
            return TrackEvent.NormalEvent(pgn, target)
        }

        /**
         * 数据上报
         */
        fun dispatch(trackEvent: TrackEvent?) {
            // A null event is dropped without notifying any tracker.
            trackEvent ?: return
            trackers.forEach { it.track(trackEvent) }
        }
    }
}
