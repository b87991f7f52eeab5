/*
 * Keeps a list of ExperimentAction entries in memory, backed by two serialized files: a cached
 * copy in latestDataDir and a live copy in finalDataDir. upload writes a list either to the cached
 * file or, with refresh, straight to the live file. start then moves the cached file over the live
 * one, while stop and isRunning reload the live file. Each successful load ends in
 * replaceFeatures, so getItem returns null until one load has happened. The last fetch time is
 * kept in preferences and drives isReady and hasCapacity.
 */
package app.config.data

import experiments.core.model.status.ConfigAvailability
import experiments.core.model.domain.ExperimentAction
import com.valvilio.pitari.presentation.Pitari
import experiments.api.BooleanCallback
import experiments.api.FileStore
import experiments.api.ObjectCallback
import experiments.api.PathCallback
import experiments.api.PreferenceStore
import experiments.api.ResultHandler
import experiments.api.StringErrorCallback
import experiments.api.TextCallback
import experiments.api.TransferQueue
import experiments.api.ValueCallback
import util.date.DateChecker
import java.io.File
import java.io.IOException
import java.util.Collections

/**
 * experimentStatus is only compared with the name of Pitari.ExperimentStatus.TESTING, so any other
 * value gets the date-checked lookup in getItem.
 */
internal class FeatureRepository(
    private val experimentStatus: String, private val preferences: PreferenceStore,
    private val finalDataDir: File, private val latestDataDir: File) : TransferQueue {

    private val tag = FeatureRepository::class.java.name

    private val fileStore: FileStore = ObjectFileStore()
    /**
     * Stays null until the first successful load; after that the same wrapper is kept and only its
     * contents are replaced.
     */
    private var featuresStore: MutableList<ExperimentAction>? = null // Synchronized list of data object to hold ExperimentAction objects

    /**
     * Only the presence of the key matters, so this turns true after the first setDelay call,
     * whatever value was stored.
     */
    override fun isReady() = preferences.contains(LAST_FETCHED_AT)
    /**
     * True once replaceFeatures has run, even if the loaded list was empty.
     */
    override fun isPaused() = featuresStore != null

    fun getLastFetchedAt(defaultValue: Long) = preferences.getLong(LAST_FETCHED_AT, defaultValue)

    /**
     * Loads the live file on the calling thread, unlike stop, which reads on a worker thread. A
     * missing or unreadable file returns false and leaves the current list as it was; the cast is
     * unchecked, so element types are not verified here.
     */
    override fun isRunning(): Boolean {
        if (fileStore.exists(finalDataDir, ConfigurationFile)) {
            try {
                val dataObject = fileStore.loadFile(finalDataDir, ConfigurationFile)
                @Suppress("UNCHECKED_CAST")
                replaceFeatures(dataObject as List<ExperimentAction>)

                return true
            } catch (e: IOException) {
                // An unreadable file counts as not loaded
            } catch (e: ClassNotFoundException) {
                // An unreadable file counts as not loaded
            }
        }
        return false
    }

    /**
     * Iterating a Collections.synchronizedList requires holding the wrapper's lock, which is why
     * the whole lookup runs inside synchronized; this keeps a concurrent replaceFeatures from
     * changing the list mid-scan.
     */
    override fun getItem(key: String): ExperimentAction? {
        if (!isPaused()) return null

        // Either iterate over duplicate entries to select the matching and valid one or return the first match in testing mode
        synchronized(featuresStore!!) {

            // In testing mode the first entry whose name matches is returned, and its dates are
            // ignored.
            if(experimentStatus == Pitari.ExperimentStatus.TESTING.name) {
                featuresStore!!.forEach {
                    if(key == it?.name)return it
                }
                return null
            }

            // Otherwise every entry with the key is gathered in list order, so duplicates can
            // carry different date windows.
            val duplicateEntries: MutableList<ExperimentAction> = mutableListOf()
            featuresStore!!.forEach {
                if(key == it?.name) {
                    duplicateEntries.add(it)
                }
            }
            duplicateEntries.forEach {
                val startDate = it.startDate
                val endDate = it.endDate

                // An entry missing either date can never be selected.
                if (startDate.isNullOrBlank() || endDate.isNullOrBlank())return@forEach

                // An entry that started ten days ago and ends tomorrow is returned, while one
                // starting tomorrow is skipped; the first passing entry in list order wins.
                if (DateChecker.isNowOrPast(startDate, DateFormat, TimeZone)
                    && DateChecker.isInFuture(endDate, DateFormat, TimeZone)
                ) return it
            }
            return null //No feature found for the provided key
        }
    }

    /**
     * Neither branch touches the in-memory list until a write succeeds. Without refresh, the list
     * only goes live after start moves the cached file; with refresh, RefreshCallback writes the
     * live file and updates memory.
     */
    override fun upload(refresh: Boolean, featuresList: List<ExperimentAction>, callback: StringErrorCallback) {
        if (refresh) { // Removes the cached file, then writes the list as the final configuration
            fileStore.copyFile(latestDataDir, LatestConfiguration,
                               RefreshCallback(fileStore, this, refresh, featuresList, callback))
        }
        else { // Writes the list into the cached file only
            fileStore.writeFile(featuresList, latestDataDir, LatestConfiguration, object : PathCallback {
                override fun onSuccess(statusText: String) { callback.onSuccess(statusText) }
                override fun onFailure(exception: Throwable) { callback.onError(exception) }
            })
        }
    }

    /**
     * Copies the cached file over the live one and then deletes the cached file. The object read
     * during the copy becomes the in-memory list, so nothing is read a second time. On failure the
     * list is unchanged, and the callback runs on the store's worker thread.
     */
    override fun start(callback: StringErrorCallback) {
        val sourceFile = File(latestDataDir, LatestConfiguration)
        val targetFile = File(finalDataDir, ConfigurationFile)
        fileStore.moveFile(sourceFile, targetFile, true, object : ValueCallback<Any> {
            override fun onSuccess(statusText: String, dataObject: Any) {
                @Suppress("UNCHECKED_CAST")
                replaceFeatures(dataObject as List<ExperimentAction>)
                callback.onSuccess("$statusText and Local-data-object (featuresStore) has been updated.")
            }

            override fun onFailure(exception: Throwable) { callback.onError(exception) }
        })
    }

    /**
     * Reloads the in-memory list from the live file on a worker thread and reports through the
     * callback.
     */
    override fun stop(callback: StringErrorCallback) {
        fileStore.readFile(finalDataDir, ConfigurationFile, object : ObjectCallback {
            override fun onSuccess(statusText: String, dataObject: Any) {
                @Suppress("UNCHECKED_CAST")
                replaceFeatures(dataObject as List<ExperimentAction>)
                callback.onSuccess("Local-data-object (featuresStore) has been updated.")
            }

            override fun onFailure(exception: Throwable) { callback.onError(exception) }
        })
    }

    /**
     * The cached file is checked first, so it is reported even when a live file also exists. The
     * error message from the store is dropped, and the handler always receives null as its second
     * argument.
     */
    override fun addListener(handler: ResultHandler) {
        fun notify(availability: ConfigAvailability){
            handler.handleResult(availability, null)
        }

        fileStore.deleteFile(latestDataDir, LatestConfiguration, object : BooleanCallback {
            override fun onResult(status: Boolean, errorMessage: String?) {
                when(status) {
                    true -> notify(ConfigAvailability.AVAILABLE_IN_CACHE_FILE) // A new configuration has been cached but not live as yet
                    false -> {
                        fileStore.deleteFile(finalDataDir, ConfigurationFile, object : BooleanCallback {
                            override fun onResult(status: Boolean, errorMessage: String?) {
                                when(status) {
                                    true -> notify(ConfigAvailability.AVAILABLE_IN_FINAL_DATA_FILE)// A configuration was received before and is live
                                    else -> notify(ConfigAvailability.NOT_AVAILABLE) // No local configuration available
                                }
                            }
                        })
                    }
                }
            }
        })
    }

    /**
     * The expiry is in seconds. With expiry 3600 and a fetch two hours ago, 7,200,000 > 3,600,000,
     * so the result is true; before any fetch the default 0 makes the elapsed time the whole epoch
     * time, so it is true as well.
     */
    override fun hasCapacity(expiry: Int) = System.currentTimeMillis() - getLastFetchedAt(0) > 1000 * expiry

    /**
     * Stores the given time as the last fetch time, which also makes isReady true.
     */
    override fun setDelay(millis: Long) { preferences.putLong(LAST_FETCHED_AT, millis) }

    /**
     * Creates the synchronized wrapper lazily, then clears it and refills it. An empty input
     * leaves the store empty but non-null, so isPaused still turns true.
     */
    private fun replaceFeatures(testsList: List<ExperimentAction>) {
        if (featuresStore == null) {
            // Sync on the wrapper, when using that wrapper
            featuresStore = Collections.synchronizedList(mutableListOf<ExperimentAction>())
        }

        with(featuresStore!!) {
            clear()
            if (!testsList.isNullOrEmpty()) {
                addAll(testsList)
            }
        }
    }

    /**
     * Runs after the cached file has been removed. It writes the list as the live file and only
     * then updates memory; a failure at either step goes to the caller's callback and leaves the
     * in-memory list as it was. As a nested class it can reach the repository's private members.
     */
    class RefreshCallback(private val fileStore: FileStore, private val repository: FeatureRepository,
                          refresh: Boolean, private val featuresList: List<ExperimentAction>,
                          private val callback: StringErrorCallback) : TextCallback {
        override fun onSuccess(statusText: String) {
            fileStore.writeFile(featuresList, repository.finalDataDir, ConfigurationFile, object : PathCallback {
                override fun onSuccess(statusText: String) {
                    repository.replaceFeatures(featuresList)
                    callback.onSuccess("$statusText and Local-data-object (featuresStore) has been updated.")
                }

                override fun onFailure(exception: Throwable) {
                    callback.onError(exception)
                }
            })
        }

        override fun onFailure(exception: Throwable) {
            callback.onError(exception)
        }
    }

    companion object{
        private const val LAST_FETCHED_AT      = "last_fetched_at"
        /**
         * Start and end dates must match this pattern, with a literal Z, and are read in GMT.
         */
        private const val DateFormat         = "yyyy-MM-dd'T'HH:mm:ss'Z'"
        private const val TimeZone           = "GMT"
        private const val ConfigurationFile  = "Config"
        private const val LatestConfiguration = "LatestConfig"
    }
}
