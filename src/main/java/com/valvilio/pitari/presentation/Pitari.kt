/*
 * Public entry point of the SDK: an abstract API whose single instance lives in the companion
 * object. The internal init creates that instance as a PitariImpl, and getInstance returns it.
 * Because the field is lateinit, getInstance throws UninitializedPropertyAccessException if it is
 * called before init.
 */
package com.valvilio.pitari.presentation

import experiments.api.AccountService
import experiments.api.ExperimentStatusStore
import experiments.api.PitariSdkBridge
import org.json.JSONException

/**
 *This file defines the contents of Pitari.
 */

abstract class Pitari {
    /**
     * Names the kind of experiments to fetch; the init provider stores or passes the name of the
     * chosen constant.
     */
    enum class ExperimentStatus {
        TESTING,
        RUNNING
    }
    companion object {
        private lateinit var instance: Pitari;

        @JvmStatic
        fun getInstance(): Pitari {
            return instance
        }

        /**
         * Internal, so only code in this module can call it, and each call replaces the stored
         * instance.
         */
        @JvmStatic
        internal fun init(
            abTestingAndTargetingServices: PitariSdkBridge,
            configSettings: ExperimentStatusStore,
            remoteExperimentDataSource: AccountService
        ) {
            instance = PitariImpl(abTestingAndTargetingServices, configSettings, remoteExperimentDataSource)
        }
    }
    abstract fun setEndpoint(endPoint: String): Unit

    abstract fun setOrgId(orgId: String): Unit

    abstract fun setExperimentTypeToFetch(experimentStatus: ExperimentStatus): Unit

    /**
     * The defaults give a cache lifetime of 3600 seconds, one hour, and activate fetched data
     * right away.
     */
    abstract fun fetchExperiments(
        userIdentifier: String? = null,
        deviceIdentifier: String? = null,
        expirationDurationInSeconds: Int = 3600,
        activateOnFetchComplete: Boolean = true,
        onCompleteListener: OnCompleteListener
    ): Unit

    abstract fun fetchExperimentsViaAccessToken(
        exchangeToken: String? = null,
        deviceIdentifier: String? = null,
        expirationDurationInSeconds: Int = 3600,
        activateOnFetchComplete: Boolean = true,
        onCompleteListener: OnCompleteListener
    ): Unit

    abstract fun activateFetchedExperiments(onCompleteListener: OnCompleteListener): Unit

    abstract fun getContent(featureKey: String): String?

    @Throws(JSONException::class)
    abstract fun sendKpiEvent(eventType: String = "pv", kpiData: Map<String, Any>)
}
