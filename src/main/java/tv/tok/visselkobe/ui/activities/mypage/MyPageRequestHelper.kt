/*
 * Builds the my-page match history and today's ticket, and reports them through the onResult and
 * onError callbacks. There are two independent loads. startRequests fetches the ticket list over
 * Volley, and FixturesLoader hands fixtures to onFixturesEntries. Each load stores its filtered,
 * newest-first list and calls dispatchResultIfNeed, which continues only once both lists are
 * present. It then pairs tickets with fixtures, fetches a detail for each pair and publishes a
 * summarized MatchResult. attachTodayTicketBinding must run before requestTodayTicket, because the
 * binding is lateinit.
 */
package tv.tok.visselkobe.ui.activities.mypage

import android.content.Context
import app.binding.TicketItemBinding
import androidx.core.util.Consumer
import androidx.lifecycle.lifecycleScope
import common.DateParser
import fixtures.FixturesLoader
import com.android.volley.toolbox.Volley
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch
import tv.tok.visselkobe.core.model.MatchDayEvent
import tv.tok.visselkobe.core.model.Notify
import tv.tok.visselkobe.core.usecase.mypage.GetMatchDayEventUseCase
import tv.tok.visselkobe.core.usecase.stamp.GetAttendanceLogsUseCase
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.soldanor.MatchStatus
import tv.tok.visselkobe.model.TicketDetail
import tv.tok.visselkobe.model.Tickets
import tv.tok.visselkobe.remote.ticket.RequestError
import tv.tok.visselkobe.remote.ticket.TicketApi
import tv.tok.visselkobe.ui.sharedviews.MatchResult
import tv.tok.visselkobe.utils.DateUtils
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.coroutines.suspendCoroutine

internal class MyPageRequestHelper(
    private val context: Context,
    private val getAttendanceLogsUseCase: GetAttendanceLogsUseCase,
    private val onResult: Consumer<MatchResult>,
    private val onError: Runnable
) : CoroutineScope {
    /**
     * A SupervisorJob keeps one failed child coroutine from cancelling the others, and
     * detachBindings cancels it to end them all.
     */
    private val job = SupervisorJob()
    override val coroutineContext: CoroutineContext = Dispatchers.Main + job

    private lateinit var todayTicketBinding: TicketItemBinding
    /**
     * The loader is started in attachTodayTicketBinding and stopped in detachBindings, and its
     * results go to onFixturesEntries.
     */
    private val ticketBinder = FixturesLoader(context) { onFixturesEntries(it) }
    private val requestQueue = Volley.newRequestQueue(context)
    /**
     * null means the list has not loaded yet; startRequests checks this before fetching, and
     * dispatchResultIfNeed waits on it.
     */
    private var tickets: List<Tickets.Ticket>? = null
    private var todayTicket: Tickets.Ticket? = null
    private var fixtures: List<FixturesEntry>? = null
    /**
     * Holds the last pairing acted on, is null until the first dispatch, and is compared against
     * to skip repeated work.
     */
    private var matches: List<Pair<FixturesEntry, Tickets.Ticket>>? = null
    private var fixturesEntries: Array<FixturesEntry>? = null

    /**
     * Bridges Volley's success and error callbacks to a suspend call: the response resumes the
     * coroutine and an error is thrown from it.
     */
    private suspend fun fetchTicketsPage(context: Context, page: Int, limit: Int, pass: Boolean): Tickets =
        suspendCoroutine { cont ->
            requestQueue.add(TicketApi.getTicketListPaged(context, page, limit, pass, { tickets -> cont.resume(tickets) }, { error -> cont.resumeWithException(error) }))
        }

    private suspend fun fetchTicketsWithLimit(limit: Int): Tickets = fetchTicketsPage(context, 1, limit, true)

    private fun requestTicketList() {
        launch {
            try {
                // A one-item page is fetched only to read the total, which then becomes the limit;
                // a total of 37 loads page 1 with limit 37, so all tickets arrive in one response.
                val limit = fetchTicketsWithLimit(1)
                val total = limit.totalTickets
                if (total <= 0) {
                    tickets = emptyList()
                } else {
                    val ticketsResponse: Tickets = fetchTicketsWithLimit(total)
                    // When the logs come back null the list is empty, so no ticket passes the
                    // filter below.
                    val logs = getAttendanceLogsUseCase.fetchAttendanceLogs().valueOrNull() ?: emptyList()
                    // Only this year's tickets for days with an attendance log
                    val ticketList = ticketsResponse.tickets.filter {
                        isCurrentYear(it.startOn) &&
                            logs.any { log -> DateUtils.isSameDayOf(log.attendDatetime, it.startOn) }
                    }
                    tickets = ticketList.sortedByDescending { it.startOn.time }
                }
                dispatchResultIfNeed()
            } catch (e: Exception) {
                // A failure before the list is stored leaves tickets null, so the next
                // startRequests tries again.
                onError.run()
            }
        }
    }

    /**
     * Compares calendar years in the device's default time zone.
     */
    private fun isCurrentYear(date: Date): Boolean {
        val cal = Calendar.getInstance()
        cal.time = date
        val year = cal.get(Calendar.YEAR)
        val currentCal = Calendar.getInstance()
        return year == currentCal.get(Calendar.YEAR)
    }

    // Pairs tickets with their fixtures once both are loaded and publishes the result when it changed
    private fun dispatchResultIfNeed() {
        // Returns early until both lists have loaded, so whichever load finishes second triggers
        // the pairing.
        val fix = fixtures ?: return
        val ts = tickets

        if (ts == null) return

        if (fix.isNotEmpty() && ts.isNotEmpty()) {
            val entries = ArrayList<Pair<FixturesEntry, Tickets.Ticket>>()

            for (ticket in ts) {
                for (f in fix) {
                    // Each ticket pairs with the first matching fixture only, and tickets with no
                    // match are dropped.
                    if (TicketItemBinder.matchesTicket(f, ticket)) {
                        entries.add(Pair(f, ticket))
                        break
                    }
                }
            }

            // List equality compares the pairs by content, so a reload that gives the same pairing
            // neither refetches details nor republishes.
            if (entries == matches) {
                return
            }
            matches = entries

            launch {
                try {
                    val details = mutableListOf<Pair<FixturesEntry, TicketDetail>>()

                    // Details are fetched one after another; index 0 is the newest ticket, and its
                    // failure aborts the whole result.
                    entries.forEachIndexed { index, it ->
                        val detail = requestTicketDetail(it.second.startOn, it.second.venueId, index == 0)
                        if (detail != null) {
                            details.add(Pair(it.first, detail))
                        }
                    }

                    onResult.accept(MatchResult.summarize(details))
                } catch (e: InterceptRequestError) {
                    onError.run()
                }
            }
        } else if (matches == null || !matches!!.isEmpty()) {
            matches = emptyList()
            onResult.accept(MatchResult.empty())
        }
    }

    // A failed request yields null, unless forceRequest is set, which aborts the whole result
    private suspend fun requestTicketDetail(date: Date, venueId: Int, forceRequest: Boolean): TicketDetail? {
        return try {
            suspendCoroutine { cont ->
                requestQueue.add(TicketApi.getTicketDetailsByVenue(context, DateParser.format(date), venueId, {
                    // Keeps the first entry that is not PARK; if there is none, null is returned
                    // and the pair is left out of the result.
                    val ticketDetail = it.find { it.productItemProperty != TicketDetail.ProductItemProperty.PARK }
                    cont.resume(ticketDetail)
                }, { error -> cont.resumeWithException(error) }))
            }
        } catch (e: RequestError) {
            if (forceRequest) {
                throw InterceptRequestError
            }
            null
        }
    }

    /**
     * Runs in the activity's lifecycle scope, so detachBindings does not cancel it.
     */
    fun requestTodayTicket(activity: MyPageActivity, onResponse: Consumer<Boolean>): Job = activity.lifecycleScope.launch {
        val response: Tickets? = try {
            fetchTicketsPage(activity, 1, 1, false)
        } catch (e: Throwable) {
            null
        }
        // Only the page's first ticket counts, and only if it starts today; a first ticket dated
        // tomorrow gives null.
        val ticket = response?.tickets?.firstOrNull()?.takeIf {
            DateUtils.isSameDayOf(it.startOn, Calendar.getInstance().time)
        }
        todayTicket = ticket
        TicketItemBinder.bindTicket(todayTicketBinding, ticket, fixturesEntries)
        onResponse.accept(ticket != null)
    }

    fun onFixturesEntries(fixturesEntries: Array<FixturesEntry>?) {
        this.fixturesEntries = fixturesEntries
        // Rebinds today's ticket now that fixtures are known, and is skipped until
        // requestTodayTicket has found one.
        val ticket = todayTicket
        if (ticket != null && fixturesEntries != null) {
            TicketItemBinder.bindTicket(todayTicketBinding, ticket, fixturesEntries)
        }

        // A null array is handled as an empty one, and only full-status matches kicking off this
        // year are kept.
        val newFixtures = (fixturesEntries ?: arrayOf<FixturesEntry>()).filter {
            MatchStatus.isFull(it.status) && isCurrentYear(it.kickOffTimeUTC)
        }

        val list = ArrayList<FixturesEntry>()
        for (v in newFixtures) list.add(v)

        fixtures = list.sortedByDescending { it.kickOffTimeUTC.time }
        dispatchResultIfNeed()
    }

    /**
     * Starts fixture loading and stores the binding that today's ticket is drawn into.
     */
    fun attachTodayTicketBinding(todayTicketBinding: TicketItemBinding) {
        ticketBinder.start()
        this.todayTicketBinding = todayTicketBinding
    }

    fun detachBindings() {
        ticketBinder.stop()
        // Stops in-flight ticket list and detail loads, while coroutines in the activity's scope
        // carry on.
        job.cancel()
    }

    fun startRequests() {
        requestQueue.start()
        // Skipped once a ticket list is stored, so a restart after stopRequests does not reload
        // it.
        if (tickets == null) {
            requestTicketList()
        }
    }

    fun stopRequests() {
        requestQueue.stop()
    }

    fun requestMatchDayEvent(activity: MyPageActivity, useCase: GetMatchDayEventUseCase, onResponse: Consumer<Notify<MatchDayEvent>>): Job = activity.lifecycleScope.launch {
        onResponse.accept(useCase.fetchMatchDayEvent())
    }

    /**
     * Used only as a signal from requestTicketDetail to the detail loop in dispatchResultIfNeed.
     */
    private object InterceptRequestError : Exception()
}
