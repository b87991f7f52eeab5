/*
 * Collects optional history filters through the Builder. PnpClient.getPushedHistory sends only the
 * non-null ones as parameters, with the dates formatted as UTC text.
 */
package com.valvilio.tech.mobile.push.model

import java.util.Date

/**
 * Filters of a pushed-history request; every field may be null.
 */
data class GetPushedHistoryParam internal constructor(
    val limit: Int?,
    val page: Int?,
    val pushType: String?,
    val registerDateStart: Date?,
    val registerDateEnd: Date?
) {
    /**
     * The constructor is internal, so code outside the module creates instances only through this
     * builder; unset fields stay null.
     */
    class Builder {
        private var limit: Int? = null
        private var page: Int? = null
        private var pushType: String? = null
        private var registerDateStart: Date? = null
        private var registerDateEnd: Date? = null

        fun limit(limit: Int?) = apply { this.limit = limit }
        fun page(page: Int?) = apply { this.page = page }
        fun pushType(pushType: String?) = apply { this.pushType = pushType }
        fun registerDateStart(date: Date?) = apply { this.registerDateStart = date }
        fun registerDateEnd(date: Date?) = apply { this.registerDateEnd = date }
        /**
         * Each build takes a snapshot, so later setter calls on the same builder do not change
         * params already built.
         */
        fun build() = GetPushedHistoryParam(limit, page, pushType, registerDateStart, registerDateEnd)
    }

    companion object {
        fun builder() = Builder()
    }
}
