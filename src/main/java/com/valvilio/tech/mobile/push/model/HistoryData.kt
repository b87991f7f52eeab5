package com.valvilio.tech.mobile.push.model

import java.util.Date

/**
 * One pushed message of the device's history.
 */
data class HistoryData(
    val requestId: String,
    val pushType: String?,
    val message: String?,
    val registerDate: Date?,
    val isRead: Boolean
)
