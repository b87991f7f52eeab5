/*
 * Shows one row per element of matchResult.list, each inflated as a LinearContainerBinding. All
 * view filling is left to the caller's onBind lambda, which receives the row binding with that
 * element's FixturesEntry and TicketDetail. Both the row count and the position lookup read
 * matchResult.list directly, so a change to that list shows up only after the adapter is notified.
 */
package tv.tok.visselkobe.ui.activities

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.binding.LinearContainerBinding
import app.ui.adapters.BindingViewHolder
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.model.TicketDetail
import tv.tok.visselkobe.ui.sharedviews.MatchResult

/**
 * Adapter showing each fixture/ticket pair of a [MatchResult], bound through [onBind].
 */
internal class TicketListAdapter(
        private val matchResult: MatchResult,
        private val onBind: (LinearContainerBinding, FixturesEntry, TicketDetail) -> Unit,
) : RecyclerView.Adapter<BindingViewHolder<LinearContainerBinding>>(){

    override fun onBindViewHolder(holder: BindingViewHolder<LinearContainerBinding>, position: Int) {
        // Destructuring takes the fixture as the first component and the ticket as the second, so
        // the element type must supply them in that order.
        val (entry, ticket) = matchResult.list[position]
        holder.binding.apply {
            onBind(this, entry, ticket)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingViewHolder<LinearContainerBinding> {
        // attachToRoot is false because RecyclerView attaches the row itself, while passing parent
        // still gives the root correct layout params.
        return BindingViewHolder(
                LinearContainerBinding.inflate(
                        LayoutInflater.from(parent.context),
                        parent,
                        false
                )
        )
    }

    override fun getItemCount(): Int {
        return matchResult.list.size
    }

}
