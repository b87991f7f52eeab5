package com.valvilio.tech.mobile.analytics.rat

import com.valvilio.tech.mobile.sdkutils.logger.Logger

/**
 * A Logger subclass whose only change is passing the "RatTracker" tag to its constructor.
 */
internal class RatLogger : Logger("RatTracker")
