/*
 * Fills a ticket row from one Tickets.Ticket: subtitle, team line, ticket count, start time and
 * date parts. Team logos and "vs" appear only when a fixture falls on the same day as the ticket's
 * start. Tapping the row opens TicketDetailActivity with the formatted start and the venue id.
 * bindTicket forwards to bindTicketView, which leaves the views untouched for a null ticket.
 * matchesTicket requires kick-off and start to be equal, not just on the same day.
 */
package tv.tok.visselkobe.ui.activities.mypage

import android.view.View
import com.bumptech.glide.Glide
import app.binding.TicketItemBinding
import common.DateParser
import java.text.SimpleDateFormat
import java.util.Locale
import res.AppStringIds
import timber.log.Timber
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.model.Tickets
import tv.tok.visselkobe.ui.activities.ticketdetail.TicketDetailActivity
import tv.tok.visselkobe.utils.DateUtils

object TicketItemBinder {

    fun matchesTicket(entry: FixturesEntry, ticket: Tickets.Ticket): Boolean {
        return isSameKickOff(entry, ticket)
    }

    fun bindTicket(binding: TicketItemBinding,
                   ticket: Tickets.Ticket?,
                   entrys: Array<FixturesEntry>?) {

        bindTicketView(binding, ticket, entrys)
    }

    private fun isSameKickOff(entry: FixturesEntry, ticket: Tickets.Ticket): Boolean {
        return entry.kickOffTimeUTC == ticket.startOn

    }

    private fun bindTicketView(binding: TicketItemBinding, ticket: Tickets.Ticket?, fixtures: Array<out FixturesEntry>?) {
        if (ticket == null) {
            return
        }

        val firstText = binding.firstText
        val homeTeamLogo = binding.homeTeamLogo
        val awayTeamLogo = binding.awayTeamLogo
        val secondText = binding.secondText
        val thirdText = binding.thirdText
        val matchTeams = binding.matchTeams
        val fifthText = binding.fifthText
        val sixthText = binding.sixthText
        val ninthText = binding.ninthText
        val vs = binding.vs
        firstText.text = ticket.performanceSubtitle

        val startOn = ticket.startOn
        // A fixture is searched for only when performanceSubtitle2 is non-empty and startOn is
        // set. It takes the first fixture on the same day, per DateUtils.isSameDayOf, and
        // otherwise gives null, which hides both logos and "vs" below.
        val filterFixtures = ticket.performanceSubtitle2?.let { venueSecondName ->
            if (venueSecondName.isNotEmpty() && startOn != null) fixtures?.find {
                DateUtils.isSameDayOf(startOn, it.kickOffTimeUTC)
            } else {
                null
            }
        }

        homeTeamLogo.visibility = if (filterFixtures != null) View.VISIBLE else View.GONE
        awayTeamLogo.visibility = if (filterFixtures != null) View.VISIBLE else View.GONE
        vs.visibility = if (filterFixtures != null) View.VISIBLE else View.GONE
        val context = binding.root.context

        filterFixtures?.also {
            Glide.with(homeTeamLogo)
                    .load(it.homeTeamLogoURL)
                    .into(homeTeamLogo)
            Glide.with(awayTeamLogo)
                    .load(it.awayTeamLogoURL)
                    .into(awayTeamLogo)
        }
        // Null and empty are both hidden, and null is shown as an empty string.
        matchTeams.visibility = if (ticket.performanceSubtitle2.isNullOrEmpty()) View.GONE else View.VISIBLE
        matchTeams.text = ticket.performanceSubtitle2 ?: ""
        ticket.ticketCount.let {
            // The count is the format argument, and the string id switches on it: 1 uses count,
            // while 2 or more use countJ.
            sixthText.text = context.getString(if (it > 1) AppStringIds.countJ else AppStringIds.count, it)
        }
        // If any format call throws, for example on a null startOn, the error is logged and the
        // fields after the failing call keep the text they already had.
        try {
            thirdText.text = context.getString(AppStringIds.ticketStartOn,
                    SimpleDateFormat("HH:mm", Locale.getDefault()).format(startOn))
            fifthText.text = SimpleDateFormat("yyyy.MM", Locale.getDefault()).format(startOn)
            secondText.text = SimpleDateFormat("dd", Locale.getDefault()).format(startOn)
            // Gives the default locale's short weekday in parentheses, for example "(Sat)" in
            // English.
            ninthText.text = SimpleDateFormat("(E)", Locale.getDefault()).format(startOn)
        } catch (e: Exception) {
            Timber.e(e, "Ticket list item date format error.")
        }

        // The listener captures startOn and venueId from this bind, and a rebind replaces it.
        binding.root.setOnClickListener { view ->
            context.startActivity(
                    TicketDetailActivity.createVenueIntent(
                            context, DateParser.format(startOn), ticket.venueId
                    )
            )
        }
    }


}
