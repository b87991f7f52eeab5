/*
 * Each getter asks PreferencesStore for its key with a null default and returns the constructor
 * value only while that key is absent. Each setter writes through the same store. A value once set
 * therefore outlives the constructor arguments passed on later launches.
 */
package app.config.data

import com.valvilio.pitari.presentation.Pitari
import experiments.api.ExperimentStatusStore

/**
 * The SDK's settings: the endpoint (kept as the user id) and the organisation id (kept as the
 * device id) from the manifest, and the experiment status to fetch. A value set here is stored in
 * [preferencesStore] and wins over the manifest's from then on.
 */
class ClientConfig(
    val preferencesStore: PreferencesStore,
    private val orgId: String,
    private val endpoint: String
) : ExperimentStatusStore {

    /**
     * The elvis falls back only when the key was never stored, because getString(key) passes null
     * as its default.
     */
    override fun getUserId(): String = preferencesStore.getString(USER_ID) ?: endpoint

    override fun setUserId(userId: String) = preferencesStore.putString(USER_ID, userId)

    override fun getDeviceId(): String = preferencesStore.getString(DEVICE_ID) ?: orgId

    override fun setDeviceId(deviceId: String) = preferencesStore.putString(DEVICE_ID, deviceId)

    /**
     * The status is kept as its enum constant name string under EXPERIMENT_STATUS; nothing in this
     * class reads it back.
     */
    override fun setExperimentStatus(status: Pitari.ExperimentStatus) =
        preferencesStore.putString(EXPERIMENT_STATUS, status.name)

    companion object {
        private const val USER_ID = "user_id"
        private const val DEVICE_ID = "device_id"
        private const val EXPERIMENT_STATUS = "experiment_status"
    }
}
