/*
 * Shows a league table as a scrolling list, filled by a StandingsClient subscription for one
 * competition key. Each update reaches StandingsUpdateListener, which skips updates equal to the
 * current standings, stores the array and calls rebuildItems. rebuildItems flattens the entries
 * into section headers and entry rows, finds the selected team's row, switches between the
 * loading, empty and list views, and makes EntryAdapter rebind. The adapter and holders read this
 * view's state through static accessors. startSubscription and refresh do nothing until
 * setCompetitionKey has created a client.
 */
package app.competitions;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.ui.StringResolver;
import tv.tok.visselkobe.soldanor.StandingsClient;
import tv.tok.visselkobe.soldanor.StandingsEntry;
import tv.tok.visselkobe.soldanor.StandingsListener;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.utils.ResourceUtils;

public class StandingsView extends FrameLayout implements CompetitionsFragment.Refreshable {

    /**
     * Marker for the two row kinds stored in items: SectionHeader and EntryItem.
     */
    private interface ListItem {

    }

    private static class SectionHeader implements ListItem {

        private String title;

        static String getTitle(SectionHeader header) {
            return header.title;
        }

        static void setTitle(SectionHeader header, String title) {
            header.title = title;
        }

    }

    private static class EntryItem implements ListItem {

        private StandingsEntry entry;

        static StandingsEntry getEntry(EntryItem item) {
            return item.entry;
        }

        static void setEntry(EntryItem item, StandingsEntry entry) {
            item.entry = entry;
        }

    }

    private abstract static class ItemViewHolder extends RecyclerView.ViewHolder {

        private ItemViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * One table row; its child views are looked up once in the constructor and refilled on every
     * bind.
     */
    private class EntryViewHolder
            extends ItemViewHolder {

        private final View rowView;
        private final View zoneView;
        private final TextView positionView;
        private final ImageView logoView;
        private final TextView playedView;
        private final TextView nameView;
        private final TextView wonView;
        private final TextView drawnView;
        private final TextView lostView;
        private final TextView pointsView;
        private final TextView pointsDiffView;

        static void bind(EntryViewHolder vh, StandingsEntry entry, int position) {
            vh.bindEntry(entry, position);
        }

        private void bindEntry(StandingsEntry entry, int position) {
            // AppState.selectedTeam must be non-null here, since equals is called on it; the
            // selected team's row gets the highlight color in place of a stripe.
            if (AppState.selectedTeam.equals(entry.id)) {
                rowView.setBackgroundColor(getHighlightColor(StandingsView.this));
            } else {
                // Stripes follow the adapter position, which also counts section headers: if a
                // header sits at position 0, the first entry is at position 1 and gets the odd
                // color.
                rowView.setBackgroundColor(position % 2 == 0
                        ? getStripeEvenColor(StandingsView.this)
                        : getStripeOddColor(StandingsView.this));
            }
            // qualifyType picks one color for both the zone strip and the position text; 0 and any
            // value not listed fall back to the neutral color.
            switch (entry.qualifyType) {
                case -2:
                    zoneView.setBackgroundColor(getSpecialColor(StandingsView.this));
                    positionView.setTextColor(getSpecialColor(StandingsView.this));
                    break;
                case -1:
                    zoneView.setBackgroundColor(getRelegationPlayoffColor(StandingsView.this));
                    positionView.setTextColor(getRelegationPlayoffColor(StandingsView.this));
                    break;
                case 1:
                    zoneView.setBackgroundColor(getPromotionColor(StandingsView.this));
                    positionView.setTextColor(getPromotionColor(StandingsView.this));
                    break;
                case 2:
                    zoneView.setBackgroundColor(getQualifyingColor(StandingsView.this));
                    positionView.setTextColor(getQualifyingColor(StandingsView.this));
                    break;
                case 3:
                    zoneView.setBackgroundColor(getPlayoffColor(StandingsView.this));
                    positionView.setTextColor(getPlayoffColor(StandingsView.this));
                    break;
                case 4:
                    zoneView.setBackgroundColor(getRelegationColor(StandingsView.this));
                    positionView.setTextColor(getRelegationColor(StandingsView.this));
                    break;
                case 0:
                default:
                    zoneView.setBackgroundColor(getNeutralZoneColor(StandingsView.this));
                    positionView.setTextColor(getNeutralZoneColor(StandingsView.this));
                    break;
            }
            positionView.setText(String.valueOf(entry.position));
            // Glide is tied to the logo view, so it loads the image into the view the holder is
            // bound to.
            Glide.with(logoView).load(entry.logoURL).into(logoView);
            // A null team name goes to the translator as an empty string.
            nameView.setText(getTranslator(StandingsView.this).get(entry.team != null ? entry.team : ""));
            playedView.setText(String.valueOf(entry.played));
            wonView.setText(String.valueOf(entry.won));
            drawnView.setText(String.valueOf(entry.drawn));
            lostView.setText(String.valueOf(entry.lost));
            pointsView.setText(String.valueOf(entry.points));
            // Shown as scored minus against: with 30 scored and 42 against, the row reads -12.
            pointsDiffView.setText(String.valueOf(entry.scored - entry.against));
        }

        private EntryViewHolder(ViewGroup parent) {
            // Inflated without attaching, because RecyclerView adds the row to the list itself.
            super(LayoutInflater.from(getContext(StandingsView.this))
                    .inflate(StringIds.standingsEntry, parent, false));
            rowView = itemView.findViewById(ViewIds.standingsRow);
            zoneView = itemView.findViewById(ViewIds.standingsZone);
            positionView = itemView.findViewById(ViewIds.standingsPosition);
            logoView = itemView.findViewById(ViewIds.standingsLogo);
            playedView = itemView.findViewById(ViewIds.standingsPlayed);
            nameView = itemView.findViewById(ViewIds.standingsName);
            wonView = itemView.findViewById(ViewIds.standingsWon);
            drawnView = itemView.findViewById(ViewIds.standingsDrawn);
            lostView = itemView.findViewById(ViewIds.standingsLost);
            pointsView = itemView.findViewById(ViewIds.standingsPoints);
            pointsDiffView = itemView.findViewById(ViewIds.standingsPointsDiff);
        }
    }

    private class SectionViewHolder
            extends ItemViewHolder {

        private final TextView titleView;

        static void bind(SectionViewHolder vh, String title) {
            vh.bindTitle(title);
        }

        private void bindTitle(String title) {
            titleView.setText(title);
        }

        private SectionViewHolder(ViewGroup parent) {
            super(LayoutInflater.from(getContext(StandingsView.this))
                    .inflate(StringIds.standingsSection, parent, false));
            titleView = itemView.findViewById(ViewIds.standingsSectionTitle);
        }

    }

    /**
     * Reads items from the enclosing view on every call, so rebuildItems must call
     * notifyDataSetChanged each time it replaces that array.
     */
    private class EntryAdapter
            extends RecyclerView.Adapter<ItemViewHolder> {

        @Override
        public void onBindViewHolder(ItemViewHolder holder, int i) {
            // onCreateViewHolder builds the holder type from getItemViewType for this position, so
            // the cast of items[i] matches the holder.
            if (holder instanceof EntryViewHolder) {
                EntryViewHolder.bind((EntryViewHolder) holder,
                        EntryItem.getEntry((EntryItem) getItems(StandingsView.this)[i]),
                        i);
            } else if (holder instanceof SectionViewHolder) {
                SectionViewHolder.bind((SectionViewHolder) holder,
                        SectionHeader.getTitle((SectionHeader) getItems(StandingsView.this)[i]));
            } else {
                throw new RuntimeException("unsupported list item type");
            }
        }

        @Override
        public ItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // 1 and 0 are the codes that getItemViewType returns for entries and headers.
            if (viewType == 1) {
                return new EntryViewHolder(parent);
            } else if (viewType == 0) {
                return new SectionViewHolder(parent);
            } else {
                throw new RuntimeException("unsupported list item type");
            }
        }

        @Override
        public int getItemCount() {
            // Items are null while standings are still loading, which makes the list count zero.
            return getItems(StandingsView.this) != null ? getItems(StandingsView.this).length : 0;
        }

        @Override
        public int getItemViewType(int position) {
            if (getItems(StandingsView.this)[position] instanceof EntryItem) {
                return 1;
            } else if (getItems(StandingsView.this)[position] instanceof SectionHeader) {
                return 0;
            } else {
                throw new RuntimeException("unsupported list item type");
            }
        }

    }

    private class StandingsUpdateListener
            extends StandingsListener.Stub {

        @Override
        public void onStandingsUpdated(StandingsEntry[] newEntries) {
            // The same array instance, including null replacing null, needs no rebuild.
            if (getEntries(StandingsView.this) == newEntries) return;
            // an update equal to the current standings changes nothing
            if (getEntries(StandingsView.this) != null && newEntries != null
                    && newEntries.length == getEntries(StandingsView.this).length) {
                boolean match = true;
                for (int i = 0, count = getEntries(StandingsView.this).length; i < count; i++) {
                    // Relies on StandingsEntry.equals; a different length or any unequal element
                    // leads to a rebuild.
                    if (!getEntries(StandingsView.this)[i].equals(newEntries[i])) {
                        match = false;
                        break;
                    }
                }
                if (match) return;
            }
            // A null array puts the view back into its loading state through rebuildItems.
            setEntries(StandingsView.this, newEntries);
            onEntriesChanged(StandingsView.this);
        }

    }

    /**
     * Kept separately so the inner classes can read it through getContext(StandingsView).
     */
    private final Context context;
    private final int colorStripeEven;
    private final int colorStripeOdd;
    private final int colorHighlight;
    private final int colorNeutralZone;
    private final int colorPromotion;
    private final int colorQualifying;
    private final int colorPlayoff;
    private final int colorRelegation;
    private final int colorRelegationPlayoff;
    private final int colorSpecial;

    private final EntryAdapter adapter;

    private final ViewGroup headerView;
    private final RecyclerView recyclerView;

    /**
     * Created by setCompetitionKey; null until that call.
     */
    private StandingsClient subscription;
    private StringResolver translator;
    private String competitionKey;
    private StandingsEntry[] standings;
    /**
     * Flattened header and entry rows that the adapter indexes; null while standings are null.
     */
    private ListItem[] items;
    /**
     * Adapter position of the selected team's row, or -1 if there is none.
     */
    private int selectedIndex;
    /**
     * Limits the automatic scroll to the first rebuild that finds the selected row.
     */
    private boolean firstLoad;

    public StandingsView(Context context, StringResolver console) {
        super(context);
        this.context = context;
        this.translator = console;
        // Colors are resolved once here, so binding a row does no resource lookups.
        colorStripeEven = ResourceUtils.getColor(context, ColorIds.standingsStripeEven);
        colorStripeOdd = ResourceUtils.getColor(context, ColorIds.standingsStripeOdd);
        colorHighlight = ResourceUtils.getColor(context, ColorIds.standingsHighlight);
        colorNeutralZone = ResourceUtils.getColor(context, ColorIds.standingsZoneNeutral);
        colorPromotion = ResourceUtils.getColor(context, ColorIds.standingsZonePromotion);
        colorQualifying = ResourceUtils.getColor(context, ColorIds.standingsZoneQualifying);
        colorPlayoff = ResourceUtils.getColor(context, ColorIds.standingsZonePlayoff);
        colorRelegation = ResourceUtils.getColor(context, ColorIds.standingsZoneRelegation);
        colorRelegationPlayoff = ResourceUtils.getColor(context, ColorIds.standingsZoneRelegationPlayoff);
        colorSpecial = ResourceUtils.getColor(context, ColorIds.standingsZoneSpecial);
        adapter = new EntryAdapter();

        // inflate with this as root attaches the layout to this view and returns the root, so
        // headerView is this StandingsView.
        headerView = (ViewGroup) LayoutInflater.from(context).inflate(StringIds.standingsView, this);
        recyclerView = headerView.findViewById(ViewIds.standingsList);
        recyclerView.setAdapter(adapter);

        selectedIndex = -1;
        firstLoad = true;
        // Runs with standings null, so the view starts in its loading state.
        rebuildItems();
    }

    /**
     * Static accessors through which the inner adapter, holders and listener read and write this
     * view's fields.
     */
    static StringResolver getTranslator(StandingsView view) {
        return view.translator;
    }

    static Context getContext(StandingsView view) {
        return view.context;
    }

    static int getStripeEvenColor(StandingsView view) {
        return view.colorStripeEven;
    }

    static ListItem[] getItems(StandingsView view) {
        return view.items;
    }

    static int getStripeOddColor(StandingsView view) {
        return view.colorStripeOdd;
    }

    static int getNeutralZoneColor(StandingsView view) {
        return view.colorNeutralZone;
    }

    static int getPromotionColor(StandingsView view) {
        return view.colorPromotion;
    }

    static int getQualifyingColor(StandingsView view) {
        return view.colorQualifying;
    }

    static int getPlayoffColor(StandingsView view) {
        return view.colorPlayoff;
    }

    static int getRelegationColor(StandingsView view) {
        return view.colorRelegation;
    }

    static int getRelegationPlayoffColor(StandingsView view) {
        return view.colorRelegationPlayoff;
    }

    static int getSpecialColor(StandingsView view) {
        return view.colorSpecial;
    }

    static StandingsEntry[] getEntries(StandingsView view) {
        return view.standings;
    }

    static int getHighlightColor(StandingsView view) {
        return view.colorHighlight;
    }

    static void setEntries(StandingsView view, StandingsEntry[] entries) {
        view.standings = entries;
    }

    static void onEntriesChanged(StandingsView view) {
        view.rebuildItems();
    }

    /**
     * Skips the scroll when no row is selected.
     */
    private void scrollToSelected() {
        if (selectedIndex != -1) recyclerView.smoothScrollToPosition(selectedIndex);
    }

    private void rebuildItems() {
        // Skips the rebuild until the constructor has inflated the layout.
        if (headerView == null) return;
        String currentGroup = null;
        if (standings != null) {
            List<ListItem> itemsList = new ArrayList<>();
            // Example: groups A, A, B give the rows header, entry, entry, header, entry.
            for (int i = 0; i < standings.length; i++) {
                // A null group counts as the empty group.
                String group = standings[i].group != null ? standings[i].group : "";
                // a section header starts each new group
                if (i == 0 || !group.equals(currentGroup)) {
                    SectionHeader header = new SectionHeader();
                    // A non-empty group name is formatted into the group string resource; the
                    // empty group still gets a header, with an empty title.
                    SectionHeader.setTitle(header,
                            group.length() != 0
                                    ? context.getString(resources.AppStringIds.standingsGroup, group)
                                    : "");
                    itemsList.add(header);
                    currentGroup = group;
                }
                EntryItem item = new EntryItem();
                EntryItem.setEntry(item, standings[i]);
                itemsList.add(item);
            }
            items = itemsList.toArray(new ListItem[0]);
            // When several entries match, the last one wins; when none match, selectedIndex keeps
            // its earlier value.
            for (int i = 0; i < items.length; i++) {
                ListItem listItem = items[i];
                if (listItem instanceof EntryItem
                && AppState.selectedTeam.equals(EntryItem.getEntry((EntryItem) listItem).id)) {
                    selectedIndex = i;
                }
            }
            headerView.findViewById(ViewIds.standingsLoading).setVisibility(View.INVISIBLE);
            // An empty array, unlike null, means data arrived with no rows, so the empty message
            // shows in place of the spinner.
            if (standings.length > 0) {
                headerView.findViewById(ViewIds.standingsEmpty).setVisibility(View.INVISIBLE);
                recyclerView.setVisibility(View.VISIBLE);
            } else {
                headerView.findViewById(ViewIds.standingsEmpty).setVisibility(View.VISIBLE);
                recyclerView.setVisibility(View.INVISIBLE);
            }
        } else {
            items = null;
            selectedIndex = -1;
            headerView.findViewById(ViewIds.standingsLoading).setVisibility(View.VISIBLE);
            headerView.findViewById(ViewIds.standingsEmpty).setVisibility(View.INVISIBLE);
            recyclerView.setVisibility(View.INVISIBLE);
        }
        // Full rebind, since the whole item array may have been replaced.
        adapter.notifyDataSetChanged();
        // postDelayed runs scrollToSelected 500 ms later on the view's message queue; firstLoad is
        // cleared only once a selected row has been found.
        if (firstLoad && selectedIndex != -1) {
            postDelayed(this::scrollToSelected, 500);
            firstLoad = false;
        }
    }

    @Override
    public void refresh() {
        // Does nothing until setCompetitionKey has created a client and the key is non-empty; the
        // old client is disconnected, then a new one with a fresh listener is connected.
        if (subscription != null && !TextUtils.isEmpty(competitionKey)) {
            subscription.disconnect();
            subscription = new StandingsClient(context,
                    competitionKey,
                    new StandingsUpdateListener());
            subscription.connect();
        }
    }

    /**
     * Creates the client without connecting it; startSubscription or refresh connects it. The
     * standings already shown stay until the new client reports.
     */
    public void setCompetitionKey(String key) {
        competitionKey = key;
        subscription = new StandingsClient(context,
                competitionKey,
                new StandingsUpdateListener());
    }

    /**
     * Does nothing before setCompetitionKey.
     */
    public void startSubscription() {
        if (subscription != null) subscription.connect();
    }

    /**
     * Does nothing before setCompetitionKey.
     */
    public void stopSubscription() {
        if (subscription != null) subscription.disconnect();
    }

}
