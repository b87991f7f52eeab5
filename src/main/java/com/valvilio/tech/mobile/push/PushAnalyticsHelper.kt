package com.valvilio.tech.mobile.push

object PushAnalyticsHelper {

    /**
     * Returns the unique request identifier of the push message.
     */
    fun pushRequestIdentifier(payloadData: Map<String, String>): String? =
            PushUtil.parseRequestIdentifier(payloadData)

    /**
     * Sends an open count event
     * @param trackData Push message data
     */
    fun sendOpenCountEvent(trackData: Map<String, String>) {
        // Payloads carrying a "_rich_template" key are tracked as rich pushes, and all others as
        // plain pushes.
        if (trackData.containsKey("_rich_template")) {
            PushAnalytics.trackRichPushNotification(trackData, null)
        } else {
            PushAnalytics.trackPushNotification(trackData, null)
        }
    }
}
