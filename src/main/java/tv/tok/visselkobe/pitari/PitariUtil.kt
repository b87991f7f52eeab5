/*
 * Fetches experiment content once an exchange token arrives and shares the parsed result with
 * registered observers. initialize and reload each request a token with fetchExperiments as its
 * callback, and fetchExperiments starts the fetch with FetchCallback as its completion listener.
 * FetchCallback marks the fetch done. On success it rebuilds the shared data from three head-news
 * areas and one header banner area, and on failure it resets that data. In both cases it notifies
 * observers on the main thread. Observers added after a completed fetch receive the current data
 * at once.
 */
package tv.tok.visselkobe.pitari

import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.valvilio.pitari.presentation.OnCompleteListener
import com.valvilio.pitari.presentation.Pitari
import network.ApiFactory
import org.json.JSONException
import org.json.JSONObject
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.BooleanConstants
import tv.tok.visselkobe.core.idsdk.IdsdkTool
import tv.tok.visselkobe.model.AdBanner
import tv.tok.visselkobe.model.Content
import tv.tok.visselkobe.utils.OptionalList

object PitariUtil {

    /** The object itself, as the Java callers name it (PitariUtil.instance). */
    @JvmField
    val instance: PitariUtil = this

    /**
     * Set only by FetchCallback and never reset here, so it stays true after the first completion,
     * successful or not; reload does not clear it.
     */
    private var experimentFetched: Boolean = false

    val isFetched: Boolean get() = experimentFetched

    private var data: PitariData = PitariData()

    private val observers: MutableList<PitariObserver> = ArrayList()

    private enum class Item(val areaId: String) {
        PITARI_APP_HEADNEWS_01("pitari_app_headnews_01"),
        PITARI_APP_HEADNEWS_02("pitari_app_headnews_02"),
        PITARI_APP_HEADNEWS_03("pitari_app_headnews_03"),
    }

    /**
     * Both outcomes notify observers; on failure they receive an empty PitariData, with empty
     * headNews and a null adBanner, in place of any earlier data.
     */
    private class FetchCallback : OnCompleteListener {
        override fun onComplete(isSuccess: Boolean, error: Throwable?) {
            experimentFetched = true

            if (isSuccess) {
                AppState.logDebug(TAG, "fetchExperiments success.")
                data = PitariData(
                    headNews = loadHeadNews(),
                    adBanner = loadBanner()
                )
                notifyObservers()
            } else {
                AppState.logDebugError(TAG, "fetchExperiments failure.", error)
                data = PitariData()
                notifyObservers()
            }
        }
    }

    fun initialize() {
        registerTokenListener()
    }

    fun reload() {
        registerTokenListener()
    }

    fun addObserver(listener: PitariObserver) {
        // Duplicate registrations are ignored; once a fetch has completed, the new observer is
        // called immediately on the calling thread rather than posted to the main thread.
        if (observers.contains(listener)) return
        observers.add(listener)
        if (!experimentFetched) return
        listener.onDataChanged(data)
    }

    fun removeObserver(dataObserver: PitariObserver?) {
        observers.remove(dataObserver)
    }

    fun registerTokenListener() {
        IdsdkTool.instance.requestExchangeToken(::fetchExperiments)
    }

    private fun fetchExperiments(token: String) {
        AppState.logDebug(TAG, "Exchange Token received.")
        val pitari = Pitari.getInstance()
        val experimentType = if (BooleanConstants.EXPERIMENT_TYPE_RUNNING)
            Pitari.ExperimentStatus.RUNNING
        else
            Pitari.ExperimentStatus.TESTING
        pitari.setExperimentTypeToFetch(experimentType)
        Pitari.getInstance().fetchExperimentsViaAccessToken(
            token,
            null,
            0,
            true,
            FetchCallback()
        )
    }

    /**
     * Content equal to the empty JSON object {} counts as absent and yields null.
     */
    private fun readContent(areaId: String): String? {
        return Pitari.getInstance()
            .getContent(areaId)
            .takeIf { it != "{}" }
            ?.also {
                AppState.logDebug(TAG, "$areaId: $it")
            }
    }

    /**
     * Each Item area goes through parseItem; areas with no content or invalid JSON give null and
     * are removed by filterNotNull.
     */
    private fun loadHeadNews(): List<Content.ContentsItem> {
        return OptionalList.ofArray(Item.values())
            .map { item -> parseItem(item) }
            .toList()
            .filterNotNull()
    }

    private fun parseItem(item: Item): Content.ContentsItem? {
        val contentParam = readContent(item.areaId) ?: return null
        if (contentParam.isEmpty()) return null

        return try {
            val jsonObject = JSONObject(contentParam)
            val contentItem = Content.ContentsItem()
            contentItem.readFromJSON(jsonObject)
            contentItem
        } catch (e: JSONException) {
            null
        }
    }

    private fun loadBanner(): AdBanner? {
        val adParam = readContent("pitari_app_header")
        // TextUtils.isEmpty covers both null and an empty string; any exception while Gson parses
        // the banner also gives no banner.
        if (TextUtils.isEmpty(adParam)) return null

        return try {
            ApiFactory.getGson().fromJson(adParam, AdBanner::class.java)
        } catch (e: Exception) {
            null
        }
    }

    private fun notifyObservers() {
        if (!experimentFetched) return
        // The fetch completes on a worker thread; observers update views on the main thread.
        val current = data
        // current is captured before posting, so a later reassignment of data cannot change this
        // delivery; the observer list itself is read only when the post runs.
        Handler(Looper.getMainLooper()).post {
            for (o in observers) {
                o.onDataChanged(current)
            }
        }
    }

    private const val TAG = "PitariUtil"

    data class PitariData(
        val headNews: List<Content.ContentsItem> = listOf(),
        val adBanner: AdBanner? = null
    )

    fun interface PitariObserver {
        fun onDataChanged(data: PitariData)
    }

}
