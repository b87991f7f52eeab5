/*
 * Builds a request that marks push history entries as read or unread. markAsRead picks the read or
 * unread path. A "rae" client type selects the engine path family, and any other type gets a path
 * that contains memberType.type. The remaining arguments become optional filter fields in the
 * body.
 */
package com.valvilio.tech.mobile.push.api

import com.valvilio.tech.mobile.sdkutils.CommonUtil
import java.util.Date

class SetHistoryStatusRequest(
    api: PnpClient,
    requestId: String?,
    markAsRead: Boolean,
    pushType: String?,
    registerDateStart: Date?,
    registerDateEnd: Date?
) : PnpBaseRequest(api) {
    init {
        if (api.clientType == "rae") {
            setUrlPath(
                if (markAsRead)
                    "engine/api/PNP/SetHistoryStatusRead/20181029"
                else
                    "engine/api/PNP/SetHistoryStatusUnread/20181029"
            )
        } else {
            setUrlPath(
                if (markAsRead)
                    "pnp/${api.memberType.type}/set-pushhistory-status/api/history/status/read"
                else
                    "pnp/${api.memberType.type}/set-pushhistory-status/api/history/status/unread"
            )
        }
        // Each field is added only when its argument is non-null, so an omitted filter leaves the
        // field out of the body entirely.
        if (api.userId != null) {
            setBodyParam("userid", api.userId)
        }
        if (requestId != null) {
            setBodyParam("requestId", requestId)
        }
        if (pushType != null) {
            setBodyParam("pushtype", pushType)
        }
        if (registerDateStart != null) {
            // Each date bound is formatted through CommonUtil.UTCDateFormat, independently of the
            // other, so either one can be sent alone.
            setBodyParam(
                "registerDateStart",
                CommonUtil.UTCDateFormat.format(registerDateStart)
            )
        }
        if (registerDateEnd != null) {
            setBodyParam(
                "registerDateEnd",
                CommonUtil.UTCDateFormat.format(registerDateEnd)
            )
        }
    }
}
