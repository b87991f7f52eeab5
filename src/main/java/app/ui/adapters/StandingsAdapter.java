/*
 * Renders one table row per StandingsEntry with rank, logo, team name resolved through
 * StringResolver, points, matches played and goal difference. The row of AppState.selectedTeam
 * gets a highlight colour, the last row hides its separator, and every row shares one click
 * listener.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.StandingsEntry;
import tv.tok.visselkobe.ui.sharedviews.ImageView;

/**
 * Adapter for the standings table
 */
public class StandingsAdapter extends RecyclerView.Adapter<SimpleViewHolder> {
    private final StandingsEntry[] entries;
    private final StringResolver nameProvider;
    private final View.OnClickListener clickListener;

    /**
     * Constructor
     */
    public StandingsAdapter(StandingsEntry[] teams, StringResolver nameProvider, View.OnClickListener clickListener) {
        this.entries = teams;
        this.nameProvider = nameProvider;
        this.clickListener = clickListener;
    }

    @Override
    public SimpleViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new SimpleViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(StringIds.standingsItemLayout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(SimpleViewHolder holder, int position) {
        StandingsEntry entry = entries[position];

        TextView teamRank = holder.itemView.findViewById(ViewIds.teamRank);
        ImageView imageView = holder.itemView.findViewById(ViewIds.teamLogo);
        TextView teamName = holder.itemView.findViewById(ViewIds.teamName);
        TextView teamPoint = holder.itemView.findViewById(ViewIds.teamPoints);
        TextView teamMatch = holder.itemView.findViewById(ViewIds.teamPlayed);
        TextView teamDR = holder.itemView.findViewById(ViewIds.teamGoalDifference);

        teamRank.setText(String.valueOf(entry.position));
        Glide.with(imageView).load(entry.logoURL).into(imageView);
        // The displayed name comes from nameProvider keyed by entry.team; the highlight check
        // below compares entry.id instead.
        teamName.setText(nameProvider.get(entry.team));
        teamPoint.setText(String.valueOf(entry.points));
        teamMatch.setText(String.valueOf(entry.played));
        // Goal difference is scored minus against: 40 and 32 give "8", 30 and 35 give "-5".
        teamDR.setText(String.valueOf(entry.scored - entry.against));

        // special highlight for the selected team
        if (AppState.selectedTeam.equals(entry.id)) {
            // Both branches set a colour so a recycled row never keeps an old highlight;
            // AppState.selectedTeam must not be null, since equals is called on it.
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), ColorIds.selectedTeamBackground));
        } else {
            holder.itemView.setBackgroundColor(ContextCompat.getColor(holder.itemView.getContext(), ColorIds.teamBackground));
        }

        // hide the separator for the last item
        if (holder.getAdapterPosition() == entries.length - 1) {
            holder.itemView.findViewById(ViewIds.rowSeparator).setVisibility(View.GONE);
        }

        // One shared listener for all rows; it receives only the clicked row view, not the entry
        // or its position.
        holder.itemView.setOnClickListener(clickListener);
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }
}
