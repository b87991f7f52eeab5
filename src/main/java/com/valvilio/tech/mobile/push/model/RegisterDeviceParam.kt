package com.valvilio.tech.mobile.push.model

import androidx.annotation.VisibleForTesting

/**
 * In order to pass custom value to the device registration API.
 */
data class RegisterDeviceParam internal constructor(
    val options: String?,

    @Suppress("Annotator")
    @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
    // For testing purpose only.
    val previousDeviceId: String?
) {

    /**
     * Both fields start null, so a builder with no setters called builds a param with no options
     * and no previous device id.
     */
    class Builder() {
        private var options: String? = null
        private var previousDeviceId: String? = null

        /**
         * Copies an existing param so callers can change one field and keep the other, including
         * previousDeviceId, which has no setter outside tests.
         */
        constructor(registerDeviceParam: RegisterDeviceParam) : this() {
            this.options = registerDeviceParam.options
            this.previousDeviceId = registerDeviceParam.previousDeviceId
        }

        fun options(options: String?) = apply { this.options = options }

        @Suppress("Annotator")
        @VisibleForTesting(otherwise = VisibleForTesting.PRIVATE)
        // For testing purpose only.
        fun previousDeviceId(previousDeviceId: String?) = apply { this.previousDeviceId = previousDeviceId }

        /**
         * No validation here; null for either field passes through unchanged.
         */
        fun build() = RegisterDeviceParam(
            options, previousDeviceId
        )
    }

    companion object {
        /**
         * Gets the builder for this object.
         *
         * @return the builder
         */
        fun builder() = Builder()
    }
}
