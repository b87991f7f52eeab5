/*
 * Connects SDK calls to account registration or login, response parsing, experiment storage and
 * analytics, and reports each outcome to an OnCompleteListener. loadAuthorization and
 * refreshAuthorization send a request when storage allows it. A 200 reply is parsed by cache,
 * FetchResponseCallback uploads the actions to storage, and ListFetchCallback reports success; any
 * other code goes through ErrorParser to FailureCallback. initialize instead registers a
 * StatusHandler that starts or stops storage based on the availability it reports. Every outcome
 * ends in notifySuccess or notifyFailure, which post to a ResultHandler on the caller's looper, or
 * call the listener directly when that thread had no looper.
 */
package experiments.cache

import experiments.core.model.status.ConfigAvailability
import experiments.core.model.domain.ExperimentAction
import android.os.Handler
import android.os.Looper
import android.os.Message
import app.config.data.ErrorParser
import com.valvilio.pitari.presentation.OnCompleteListener
import experiments.api.AccountService
import experiments.api.AnalyticsTracker
import experiments.api.ResultHandler as ExperimentStatusListener
import experiments.api.PitariSdkBridge
import experiments.api.ResponseHandler
import experiments.api.StatusCallback
import experiments.api.StringErrorCallback
import experiments.api.TransferQueue
import org.json.JSONObject

/*This manager uses Experiment tracker, Experiment storage, Client api providers as a input
and provides init & fetch of experiments & features.
 */
internal class ExperimentManager constructor(
    val experimentStorage: TransferQueue,
    client: AccountService,
    cache: ResponseHandler<List<ExperimentAction>>,
    analytics: AnalyticsTracker
) : PitariSdkBridge {

    /**
     * Constructor parameters are kept in private fields so the companion helpers can reach client,
     * cache and analytics through a manager instance.
     */
    private val client: AccountService = client
    private val cache: ResponseHandler<List<ExperimentAction>> = cache
    private val analytics: AnalyticsTracker = analytics
    private val logTag: String = ExperimentManager::class.java.name
    /**
     * Message codes shared by notifySuccess, notifyFailure and ResultHandler.handleMessage; a
     * message with any other what value is ignored by the handler.
     */
    private val successWhat = 1
    private val errorWhat = 0

    /**
     * getStoredValue: api method used internally , gets data from Experiment Storage
     *
     * @param[identifier] input key which is used to fetch data
     */
    override fun getStoredValue(identifier: String): String? {
        // Values are only read while storage reports paused or running; in any other state the
        // lookup is skipped, null is returned and no analytics event is logged.
        if (experimentStorage.isPaused() || experimentStorage.isRunning()) {
            val action: ExperimentAction? = experimentStorage.getItem(identifier)
            if (action != null) {

                // Each successful lookup logs an async event whose cp payload records the
                // identifier and the action's campaign, pattern, test value, experiment and bandit
                // pattern along with the version string.
                analytics.logEvent(
                    "async", hashMapOf(
                        "acc" to 1664,
                        "aid" to 1,
                        "cp" to JSONObject()
                            .put("identifier", identifier)
                            .put("phxcampaign", action.campaign.toString())
                            .put("phxpattern", action.pattern.toString())
                            .put("abTestValue", action.abTestValue)
                            .put("phxexperiment", action.experiment)
                            .put("phxversion", "3.0.0")
                            .put(
                                "phxbanditpattern",
                                action.banditPattern.toString()
                            )
                    )
                )
                return action.value
            } else {
                // Null here means storage was readable but held no action for this identifier,
                // unlike the null below, which comes from a storage state that allows no reads.
                return null
            }
        } else {
            return null
        }
    }


    /**
     * sendMessage: api method used to track events
     *
     * @param[name] name of experiment event
     * @param[properties] various details about event
     */
    override fun sendMessage(name: String, properties: MutableMap<String, Any>) {
        // If the caller already supplied cp, the version is added only when cp is a JSONObject,
        // and a cp of any other type passes through unchanged. Without cp, a new JSONObject
        // holding just the version is inserted, so the caller's map is changed in place and then
        // logged as is.
        if (properties.containsKey("cp")) {
            // This val shadows the properties parameter inside the block, so the put below targets
            // the cp value, not the map.
            val properties = properties["cp"]
            if (properties is JSONObject) {
                properties.put("phxversion", "3.0.0")
            }
        } else {
            properties["cp"] =
                JSONObject().put("phxversion", "3.0.0")

        }
        analytics.logEvent(name, properties)
    }


    /**
     * loadAuthorization: api method used to register the user and fetch data
     *
     * @param[onFetchListener] helper that gets callback on api call.
     */
    override fun loadAuthorization(
        url: String?,
        channelId: String?,
        loginType: Int,
        appId: Boolean,
        onFetchListener: OnCompleteListener
    ) {
        // When storage reports capacity for loginType, a registration request is sent. Otherwise,
        // with appId true the call waits on stored data through initialize; with appId false it
        // reports success at once without touching storage.
        if (experimentStorage.hasCapacity(loginType)) {
            // The handler is built on the calling thread so results come back on its looper. apply
            // also runs when the handler is null, so the request is still sent and results then
            // fall back to calling the listener directly.
            this.createHandler(onFetchListener).apply {

                client.register(
                    url,
                    channelId,
                    object : StatusCallback {
                        // A status reply with any code goes to onFetchResult, which separates 200
                        // from the rest; a thrown error goes straight to notifyFailure.
                        override fun onStatus(code: Int, response: String?) {
                            onFetchResult(
                                this@ExperimentManager,
                                code,
                                response,
                                this@apply,
                                appId,
                                onFetchListener
                            )

                        }

                        override fun onFailure(t: Throwable) {
                            notifyFailure(
                                this@ExperimentManager,
                                this@apply,
                                onFetchListener,
                                t
                            )
                        }
                    }
                )

            }
        } else {
            if (appId) {
                initialize(onFetchListener)
            } else {
                // This success is delivered synchronously on the caller's thread, not through a
                // handler.
                onFetchListener.onComplete(true)
            }
        }
    }

    /**
     * Same flow as loadAuthorization except that the request goes through client.login; both share
     * onFetchResult and notifyFailure for their replies.
     */
    override fun refreshAuthorization(
        url: String?,
        channelId: String?,
        loginType: Int,
        appId: Boolean,
        onFetchListener: OnCompleteListener
    ) {
        if (experimentStorage.hasCapacity(loginType)) {
            this.createHandler(onFetchListener).apply {

                client.login(
                    url,
                    channelId,
                    object : StatusCallback {
                        override fun onStatus(code: Int, response: String?) {
                            onFetchResult(
                                this@ExperimentManager,
                                code,
                                response,
                                this@apply,
                                appId,
                                onFetchListener
                            )

                        }

                        override fun onFailure(t: Throwable) {
                            notifyFailure(
                                this@ExperimentManager,
                                this@apply,
                                onFetchListener,
                                t
                            )
                        }
                    }
                )

            }
        } else {
            if (appId) {
                initialize(onFetchListener)
            } else {
                onFetchListener.onComplete(true)
            }
        }
    }


    /**
     * Completion arrives only when storage calls back the StatusHandler registered here, and the
     * handler captures the current thread's looper at registration time.
     */
    override fun initialize(onFetchListener: OnCompleteListener) {
        val handler = createHandler(onFetchListener)
        experimentStorage.addListener(StatusHandler(this, handler, onFetchListener))
    }

    /**
     * Looper.myLooper() is null on a thread without a looper. In that case no handler exists, and
     * notifySuccess or notifyFailure calls the listener directly on whichever thread reports the
     * result. The same looper is passed as both ResultHandler arguments.
     */
    private fun createHandler(fetchListener: OnCompleteListener): Handler? {
        return Looper.myLooper()
            ?.let { ResultHandler(it, it, this, fetchListener) }
    }

    /**
     * StatusHandler: reacts to the status of the experiment storage.
     *
     * @param[manager] experiment manager
     * @param[onCompleteHandler] handler of the calling thread, if any
     * @param[fetchListener] listener for callback from api
     */
    private class StatusHandler(
        val manager: ExperimentManager,
        val onCompleteHandler: Handler?,
        val fetchListener: OnCompleteListener
    ) :
        ExperimentStatusListener {

        override fun handleResult(status: ConfigAvailability, error: Throwable?) {

            // A cache-file status starts storage and a final-data-file status stops it, each with
            // its own callback. Any other status falls into the empty else, and the listener then
            // gets no result from this handler.
            when (status) {
                // NOT_AVAILABLE means storage holds no experiment data yet, so this always reports
                // failure.
                ConfigAvailability.NOT_AVAILABLE -> {
                    manager.experimentStorage.isReady()

                    notifyFailure(
                        manager,
                        onCompleteHandler, fetchListener,
                        Throwable("This operation could not be performed due to the unavailability of experiments/features data in the internal storage of app. Please try this after calling fetchExperiments() API.")
                    )

                }
                ConfigAvailability.AVAILABLE_IN_CACHE_FILE -> {
                    manager.experimentStorage.start(FetchCallbackFirst(this))
                }
                ConfigAvailability.AVAILABLE_IN_FINAL_DATA_FILE -> {
                    manager.experimentStorage.stop(FetchCallbackSecond(this))
                }
                else -> {
                }
            }
        }

        /**
         * Success of the storage operation reports success to the listener, and its error is
         * forwarded as the failure cause; the next string is not read.
         */
        class FetchCallbackFirst(private val statusHandler: StatusHandler) :
            StringErrorCallback {
            override fun onSuccess(next: String) {
                notifySuccess(statusHandler.manager, statusHandler.onCompleteHandler, statusHandler.fetchListener)
            }

            override fun onError(error: Throwable) {
                notifyFailure(
                    statusHandler.manager,
                    statusHandler.onCompleteHandler, statusHandler.fetchListener, error
                )
            }
        }

        /**
         * Paired with stop for final-data-file status; its handling matches FetchCallbackFirst.
         */
        class FetchCallbackSecond(private val statusHandler: StatusHandler) :
            StringErrorCallback {

            override fun onSuccess(next: String) {
                notifySuccess(statusHandler.manager, statusHandler.onCompleteHandler, statusHandler.fetchListener)
            }

            override fun onError(error: Throwable) {
                notifyFailure(
                    statusHandler.manager,
                    statusHandler.onCompleteHandler, statusHandler.fetchListener, error
                )
            }

        }
    }

    /**
     * Result Handler
     * provides single response callback to calling thread from internally created thread using looper.
     *
     * @param[looper] looper of the current thread
     * @param[mainLooper] looper the handler runs on
     * @param[manager] experiment manager
     * @param[onFetchListener] listener that receives the result
     */
    internal class ResultHandler(
        looper: Looper,
        mainLooper: Looper,
        val manager: ExperimentManager,
        val onFetchListener: OnCompleteListener
    ) : Handler(mainLooper) {
        /**
         * Runs on the handler's looper. A what equal to successWhat reports success, and errorWhat
         * reports failure with obj cast to Throwable, which notifyFailure always sets; any other
         * what is dropped.
         */
        override fun handleMessage(message: Message) {
            super.handleMessage(message)
            run {
                when {
                    message.what == manager.successWhat -> onFetchListener.onComplete(true)
                    message.what == manager.errorWhat -> onFetchListener.onComplete(
                        false,
                        message.obj as Throwable
                    )
                }
            }
        }
    }

    companion object {
        private fun onFetchResult(
            manager: ExperimentManager,
            code: Int,
            response: String?,
            handler: Handler?,
            appId: Boolean,
            onFetchListener: OnCompleteListener
        ) {
            // Only code 200 counts as success: the body goes to the cache parser with a
            // FetchResponseCallback carrying a start time taken just before parsing, which is
            // later passed to setDelay. Any other code, for example 201, is parsed by ErrorParser
            // and always ends as a failure through FailureCallback.
            if (code == 200) {
                val startTime = System.currentTimeMillis()
                manager.cache.handleResponse(
                    response,
                    FetchResponseCallback(manager, appId, startTime, handler, onFetchListener)
                )
            } else {
                val errorParse = ErrorParser()
                errorParse.handleResponse(response, FailureCallback(manager, handler,onFetchListener,code))
            }

        }

        /**
         * obtainMessage tags the message with successWhat, and sendToTarget queues it on the
         * handler's looper. sendToTarget returns Unit, so the elvis branch runs only when the
         * handler is null, and then the listener is called at once on the current thread.
         */
        fun notifySuccess(
            manager: ExperimentManager,
            handler: Handler?,
            onFetchListener: OnCompleteListener
        ) {
            val msg = handler?.obtainMessage(manager.successWhat)

            msg?.sendToTarget() ?: onFetchListener.onComplete(true)
        }

        /**
         * Uses the same delivery rule as notifySuccess; the throwable travels as the message obj,
         * and ResultHandler casts it back before passing it to the listener.
         */
        fun notifyFailure(
            manager: ExperimentManager,
            handler: Handler?,
            onFetchListener: OnCompleteListener,
            t: Throwable
        ) {
            val msg = handler?.obtainMessage(manager.errorWhat, t)

            msg?.sendToTarget() ?: onFetchListener.onComplete(false, t)
        }

    }


}
