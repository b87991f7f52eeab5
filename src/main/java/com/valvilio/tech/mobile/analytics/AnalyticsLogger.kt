package com.valvilio.tech.mobile.analytics

import com.valvilio.tech.mobile.sdkutils.logger.Logger

/**
 * A Logger subclass whose only change is passing the "Analytics" tag to its constructor.
 */
internal class AnalyticsLogger : Logger("Analytics")
