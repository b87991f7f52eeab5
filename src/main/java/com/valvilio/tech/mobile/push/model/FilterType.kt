/*
 * Maps the server's integer filter values to enum constants and back.
 */
package com.valvilio.tech.mobile.push.model

/**
 * Whether pushes of one push type reach the device: the server keeps 0 for accept and 1 for deny.
 */
enum class FilterType(val value: Int) {
    ACCEPT(0),
    DENY(1);

    companion object {
        /**
         * Searches the constants in order: fromInteger(1) gives DENY, and any value other than 0
         * or 1 throws IllegalArgumentException.
         */
        @JvmStatic
        fun fromInteger(value: Int): FilterType =
            values().firstOrNull { it.value == value }
                ?: throw IllegalArgumentException("Unknown filter type: $value")
    }
}
