/*
 * Implements the Pitari API by delegation. The setters write through the ExperimentStatusStore and
 * push the stored value on to the AccountService. Fetching, activation, content lookup and KPI
 * events go straight to the PitariSdkBridge. No state is kept beyond the three constructor
 * arguments.
 */
package com.valvilio.pitari.presentation

import experiments.api.AccountService
import experiments.api.ExperimentStatusStore
import experiments.api.PitariSdkBridge
import org.json.JSONException

/**
 *This file defines the contents of PitariImpl.
 */

class PitariImpl(val abTestingAndTargetingServices: PitariSdkBridge,
                 val configSettings: ExperimentStatusStore,
                 val remoteExperimentDataSource: AccountService) : Pitari() {

    /**
     * The endpoint is saved via setUserId and then read back with getUserId before it reaches
     * setSessionToken, so the service gets whatever the store holds.
     */
    override fun setEndpoint(endPoint: String) {
        configSettings.setUserId(endPoint)
        remoteExperimentDataSource.setSessionToken(configSettings.getUserId())
    }

    /**
     * Same pattern: the org id goes through setDeviceId and getDeviceId to setRefreshToken.
     */
    override fun setOrgId(orgId: String) {
        configSettings.setDeviceId(orgId)
        remoteExperimentDataSource.setRefreshToken(configSettings.getDeviceId())
    }

    /**
     * The store is updated first, and then the enum's name, for example "TESTING", is what reaches
     * logout.
     */
    override fun setExperimentTypeToFetch(experimentStatus: ExperimentStatus) {
        configSettings.setExperimentStatus(experimentStatus)
        remoteExperimentDataSource.logout(experimentStatus.name)
    }

    override fun fetchExperiments(
        userIdentifier: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        // All five arguments are passed unchanged, and this method itself never calls the
        // listener.
        abTestingAndTargetingServices.loadAuthorization(
            userIdentifier,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    override fun fetchExperimentsViaAccessToken(
        exchangeToken: String?,
        deviceIdentifier: String?,
        expirationDurationInSeconds: Int,
        activateOnFetchComplete: Boolean,
        onCompleteListener: OnCompleteListener
    ) {
        abTestingAndTargetingServices.refreshAuthorization(
            exchangeToken,
            deviceIdentifier,
            expirationDurationInSeconds,
            activateOnFetchComplete,
            onCompleteListener
        )
    }

    override fun activateFetchedExperiments(onCompleteListener: OnCompleteListener) {
        abTestingAndTargetingServices.initialize(onCompleteListener)
    }

    override fun getContent(featureKey: String): String? =
        abTestingAndTargetingServices.getStoredValue(featureKey)

    /**
     * Any JSONException from the bridge propagates to the caller.
     */
    @Throws(JSONException::class)
    override fun sendKpiEvent(eventType: String, kpiData: Map<String, Any>) =
        abTestingAndTargetingServices.sendMessage(eventType, kpiData)
}
