/*
 * Queues serialized event payloads and delivers them in batches over HTTP on a repeating schedule.
 * send enqueues a payload on executor and bumps recordsCounter. scheduledTask periodically hands
 * processSendEventsRequest to executor; it takes up to 16 payloads and posts them through client,
 * and on success processResponse drops them from the queue. isRequestExecuting marks a post as in
 * flight so later runs skip, and recordsCounter mirrors the queue size so most runs need not query
 * it. While offline, the schedule is rebuilt with a growing first delay, and when nothing is left
 * a timer closes the queue after 30 seconds unless a request is in flight.
 */
package com.valvilio.tech.mobile.analytics

import android.content.Context
import com.valvilio.tech.mobile.sdkutils.network.NetworkUtil
import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.ExecutorService
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.ScheduledThreadPoolExecutor
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import kotlin.random.Random

/**
 * It is responsible for forwarding AnalyticsEvents to RAT endpoint.
 */
internal class RealRatBackend(
    private val eventPayloadQueue: ClosableQueue<String>,
    private val executor: ExecutorService,
    private val client: RatHttpClient,
    strategy: SchedulingStrategy?,
    context: Context,
    private val network: NetworkUtil = NetworkUtil(context)
) : RatBackend() {
    /**
     * Handle of the current recurring delivery; each reschedule cancels it before replacing it.
     */
    internal var scheduledTask: ScheduledFuture<*>? = null
    private val log = AnalyticsLogger()
    private var closeQueueTask: TimerTask? = null
    /**
     * Cached count of queued payloads; -1 means it has not yet been read from the queue, and
     * processSendEventsRequest reads it lazily.
     */
    private var recordsCounter = AtomicInteger(-1)
    /**
     * Assigning a strategy at once cancels the recurring delivery and restarts it with the new
     * batching delay.
     */
    override var schedulingStrategy: SchedulingStrategy =
        strategy ?: RealSchedulingStrategy.DEFAULT
        set(value) {
            field = value
            scheduleRecurringDelivery(field)
        }

    private val scheduledExecutor = ScheduledThreadPoolExecutor(10)
    /**
     * Backoff delay in ms, used as the first delay of the next offline reschedule; it goes back to
     * 30 s once the network is seen online.
     */
    private val currDelay = AtomicLong(NO_NETWORK_INIT_DELAY)
    /**
     * True after a run found no network; send uses it to restore the normal schedule when
     * connectivity returns.
     */
    internal val offline = AtomicBoolean(false)
    internal var isRequestExecuting = AtomicBoolean(false)
    private var closeQueueTimer = Timer()
    /**
     * When set, this replaces the batching interval as the period of the recurring delivery.
     */
    internal var testNetworkDelay: Long? = null

    init {
        initNetworkUtil()
        // Cancelled recurring tasks are removed from the work queue, so repeated reschedules do
        // not leave dead entries behind.
        scheduledExecutor.removeOnCancelPolicy = true
        scheduleRecurringDelivery(schedulingStrategy)
    }

    private fun cancelQueueClosingScheduler() {
        closeQueueTask?.cancel()
        closeQueueTask = null
        // A cancelled Timer cannot accept new tasks, which is why scheduleQueueClosing builds a
        // fresh one each time.
        closeQueueTimer.cancel()
        closeQueueTimer.purge()
    }

    private fun createBody(data: String): ByteArray {
        return "cpkg_none=$data".toByteArray()
    }

    /**
     * Calls network.initialize at most twice; if the retry also throws, the error goes to the
     * shared error callback and construction carries on.
     */
    private fun initNetworkUtil(retryCount: Int = 0) {
        try {
            network.initialize()
        } catch (e: Exception) {
            if (retryCount < 1) {
                initNetworkUtil(retryCount + 1)
            } else {
                RealAnalyticsManager.errorCallback?.invoke(
                    AnalyticsException("Network callback registration failed", e)
                )
            }
        }
    }

    private fun scheduleQueueClosing(afterDelay: Long) {
        // Only one closing task may be pending; a second call returns early until that task
        // completes or cancelQueueClosingScheduler clears it.
        if (null != closeQueueTask) {
            return
        }
        closeQueueTask = timerTask {
            // If a post is still in flight when the timer fires, the queue stays open and
            // closeQueueTask keeps its value, so later calls keep returning early until
            // cancelQueueClosingScheduler runs.
            if (!isRequestExecuting.get()) {
                eventPayloadQueue.closeQueue()
                closeQueueTask = null
            }
        }
        closeQueueTimer = Timer()
        closeQueueTimer.schedule(closeQueueTask, afterDelay)
    }

    private fun scheduleRecurringDelivery(strategy: SchedulingStrategy, firstDelay: Long? = null) {
        scheduledTask?.cancel(true)

        // The normalized delay is in seconds; for example 5 gives 5000 ms, while 0 gives 0 and is
        // raised to the 100 ms floor below.
        var batchingTime = RealSchedulingStrategy.normalizedBatchingDelay(strategy) * 1000
        batchingTime = if (batchingTime >= 100) batchingTime else 100
        try {
            // The first run waits firstDelay when given (the offline backoff) and one period
            // otherwise; the period is testNetworkDelay when set, else the batching time.
            scheduledTask = scheduledExecutor.scheduleAtFixedRate({
                sendEventsToRat()
            }, firstDelay ?: batchingTime.toLong(), testNetworkDelay ?: batchingTime.toLong(), TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            RealAnalyticsManager.errorCallback?.invoke(
                AnalyticsException("Failed to schedule recurring delivery.", e)
            )
        }
    }

    /**
     * Moves the delivery off the scheduler thread onto executor, where send and processResponse
     * also touch the queue.
     */
    private fun sendEventsToRat() {
        executor.submit { processSendEventsRequest() }
    }

    private fun timerTask(wrapRun: Runnable): TimerTask = object : TimerTask() {
        override fun run() = wrapRun.run()
    }

    override fun cancelScheduledDelivery() {
        scheduledTask?.cancel(true)
    }

    /**
     * Runs after a successful post; the in-flight flag is cleared only after the drop, and it is
     * cleared even when the drop fails, so later runs can still post.
     */
    internal fun processResponse(recordsDelivered: Int) {
        executor.submit {
            log.debug("Successfully delivered %d events to RAT", recordsDelivered)
            if (eventPayloadQueue.drop(recordsDelivered)) {
                // Example: with a counter of 20 and 16 delivered, 4 remain.
                recordsCounter.addAndGet(-1 * recordsDelivered)
                log.debug(
                    "Deleted %d events from event db, %d events remaining ",
                    recordsDelivered,
                    recordsCounter.get()
                )
            } else {
                log.warn(
                    "Failed to delete %d events from event db",
                    recordsDelivered
                )
            }
            isRequestExecuting.set(false)
        }
    }

    internal fun processSendEventsRequest() {
        if (isRequestExecuting.get()) {
            log.debug("Skipping request delivery because there already is a request in flight")
            return
        }
        // Resolves the -1 sentinel by reading the queue size once.
        if (recordsCounter.get() <= -1) {
            recordsCounter.set(eventPayloadQueue.size())
        }

        // With nothing to send, the queue is scheduled to close after 30 s.
        if (recordsCounter.get() <= 0) {
            log.debug("Skipping request delivery there are no events to deliver to RAT")
            isRequestExecuting.set(false)
            scheduleQueueClosing(QUEUE_CLOSING_DELAY)
            return
        }

        if (!network.isOnline()) {
            log.debug("Rescheduling deliver due to no network connection.")
            // Backoff example: from 30000 ms the next delay becomes 60000 plus a random 1000 to
            // 30000, so 61000 to 90000 ms; this reschedule uses the current value, not the new
            // one, as its first delay.
            val currentDelay = currDelay.get()
            // prepare next delay
            val newDelay = (currentDelay * 2) + ((Random.nextInt(30) + 1) * 1000)
            currDelay.set(newDelay)
            offline.set(true)
            // schedule next with current delay
            scheduleRecurringDelivery(schedulingStrategy, currentDelay)
            // The post is skipped; the rebuilt schedule tries again after currentDelay and then at
            // the normal period.
            return
        } else {
            offline.set(false)
            currDelay.set(NO_NETWORK_INIT_DELAY)
        }

        // Takes at most 16 payloads; eventCount is how many were actually taken, and that is the
        // number dropped on success.
        val payload = try {
            eventPayloadQueue.take(MAX_DATA_ARRAY_SIZE)
        } catch (e: Exception) {
            RealAnalyticsManager.errorCallback?.invoke(
                AnalyticsException("An error occurred while retrieving payload from database.", e)
            )
            log.debug(
                e,
                "An error occurred while retrieving payload from database."
            )
            isRequestExecuting.set(false)
            scheduleQueueClosing(QUEUE_CLOSING_DELAY)
            return
        }

        val eventCount = payload.size

        // The flag is set and any pending queue close is cancelled before posting, so the queue is
        // not closed while this batch awaits its response.
        isRequestExecuting.set(true)
        cancelQueueClosingScheduler()
        log.debug("RAT PAYLOAD ->\n%s", payload.toString())
        log.debug(
            "Starting request to send %d events to RAT",
            eventCount
        )
        // Post request.
        client.post(
            body = createBody(payload.toString()),
            success = { response ->
                if (response.isSuccessful) {
                    // On a failure or an unsuccessful status the payloads stay queued and are
                    // resent by a later run, because only processResponse drops them.
                    processResponse(eventCount)
                } else {
                    log.debug(
                        "Failed to deliver %d events to RAT",
                        eventCount
                    )
                    isRequestExecuting.set(false)
                }
            },
            failure = { e ->
                log.debug(
                    e,
                    "Failed to deliver %d events to RAT",
                    eventCount
                )
                isRequestExecuting.set(false)
            }
        )
    }

    /**
     * One-shot delivery after the normalized delay in seconds; it runs alongside the recurring
     * task and leaves that task unchanged.
     */
    override fun scheduleDelivery(strategy: SchedulingStrategy) {
        val batchingDelay = RealSchedulingStrategy.normalizedBatchingDelay(strategy)
        log.debug("scheduling delivery in %d seconds", batchingDelay)
        try {
            scheduledExecutor.schedule({
                sendEventsToRat()
            }, batchingDelay * 1000L, if (testNetworkDelay != null) null else TimeUnit.MILLISECONDS)
        } catch (e: Exception) {
            RealAnalyticsManager.errorCallback?.invoke(
                AnalyticsException("Failed to schedule single delivery.", e)
            )
        }
    }

    /**
     * Null payloads are ignored; otherwise the enqueue and the counter update both run on
     * executor.
     */
    override fun send(payload: String?) {
        if (null == payload) {
            return
        }
        executor.submit {
            eventPayloadQueue.enqueue(payload)
            recordsCounter.incrementAndGet()
            // If an earlier run went offline and the network is back, the backoff is reset and the
            // normal schedule restored at once, without waiting out the backoff delay.
            if (offline.get() && network.isOnline()) {
                currDelay.set(NO_NETWORK_INIT_DELAY)
                offline.set(false)
                scheduleRecurringDelivery(schedulingStrategy)
            }
        }
    }

    companion object {
        private const val QUEUE_CLOSING_DELAY = 30 * 1000L
        /**
         * Largest number of payloads sent in one post.
         */
        private const val MAX_DATA_ARRAY_SIZE = 16
        private const val NO_NETWORK_INIT_DELAY: Long = 30 * 1000
    }
}
