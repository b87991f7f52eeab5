/*
 * Shows the squad as a grid of player cards grouped under role headers. onCreateView sets up a
 * GridLayoutManager in which header rows span the full width, creates the adapter and, if there
 * are no items yet, asks PlayersRepository for a fresh list. onCardsLoaded flattens the sorted
 * cards into one mixed list of role Strings and PlayerCards, gives it to PlayerCardAdapter and
 * redraws. The adapter picks a header or a card holder by each element's class. A tap goes to the
 * PlayerSelectionListener, which the adapter captures when onCreateView builds it.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import fragments.BaseFragment;

import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.soldanor.PlayerCard;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.utils.DimenUtils;

public class SquadFragment extends BaseFragment {

    /**
     * Row for a role heading; the span lookup in onCreateView makes it fill a whole grid row.
     */
    private static class HeaderViewHolder extends RecyclerView.ViewHolder {

        private final TextView titleView;

        static void bindTitle(HeaderViewHolder holder, String title) {
            holder.setTitle(title);
        }

        private HeaderViewHolder(ViewGroup container) {
            super(LayoutInflater.from(container.getContext())
                    .inflate(R.layout.layout_player_header_item, container, false));

            titleView = itemView.findViewById(R.id.txt_player_header);
        }

        private void setTitle(String title) {
            titleView.setText(title);
        }
    }

    public interface PlayerSelectionListener {
        void onPlayerSelected(PlayerCard card);
    }

    /**
     * items mixes String headers and PlayerCard rows; view type 1 means a card and 0 means
     * anything else.
     */
    private static class PlayerCardAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final PlayerSelectionListener listener;

        private List<Object> items;

        private PlayerCardAdapter(List<Object> items, PlayerSelectionListener listener) {
            this.items = items;
            this.listener = listener;
        }

        /**
         * Takes a raw List so the fragment's List<Object> can be passed directly; the caller must
         * then call notifyDataSetChanged, as onCardsLoaded does.
         */
        static void setItems(PlayerCardAdapter adapter, List items) {
            adapter.items = items;
        }

        @Override
        public int getItemCount() {
            // A null list shows as an empty grid.
            return items != null ? items.size() : 0;
        }

        @Override
        public int getItemViewType(int position) {
            // Any element that is not a PlayerCard gets type 0 and therefore a header holder.
            if (items.get(position) instanceof PlayerCard) {
                return 1;
            }

            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object item = items.get(position);
            // Elements that are neither a PlayerCard nor a String are left unbound.
            if (item instanceof PlayerCard) {
                PlayerViewHolder.bind((PlayerViewHolder)holder, (PlayerCard)item, listener);
            } else if (item instanceof String) {
                HeaderViewHolder.bindTitle((HeaderViewHolder)holder, (String)item);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Must match getItemViewType: 1 creates a card holder, and any other type a header
            // holder.
            if (viewType == 1) {
                return new PlayerViewHolder(parent);
            }

            return new HeaderViewHolder(parent);
        }
    }

    /**
     * Grid cell with an avatar, a badge shown when no avatar is available, and two text lines.
     */
    private static class PlayerViewHolder extends RecyclerView.ViewHolder {

        private final ImageView avatarView;
        private final ImageView badgeView;
        private final android.widget.TextView nameView;
        private final android.widget.TextView clubView;

        /**
         * Static accessors let the anonymous Glide listener reach the holder's views through
         * PlayerViewHolder.this.
         */
        static ImageView getAvatarView(PlayerViewHolder holder) {
            return holder.avatarView;
        }

        static ImageView getBadgeView(PlayerViewHolder holder) {
            return holder.badgeView;
        }

        static void bind(PlayerViewHolder holder, PlayerCard card, PlayerSelectionListener listener) {
            holder.bindCard(card, listener);
        }

        private PlayerViewHolder(ViewGroup container) {
            super(LayoutInflater.from(container.getContext())
                    .inflate(R.layout.layout_player_card_item, container, false));

            avatarView = (ImageView) itemView.findViewById(R.id.img_player_avatar);
            badgeView = (ImageView) itemView.findViewById(R.id.img_player_badge);
            nameView = (android.widget.TextView) itemView.findViewById(R.id.txt_player_name);
            clubView = (android.widget.TextView) itemView.findViewById(R.id.txt_player_club);
        }

        /**
         * A null card returns early and leaves whatever a previous bind put into the recycled
         * holder.
         */
        private void bindCard(PlayerCard card, PlayerSelectionListener listener) {
            if (card == null) {
                return;
            }

            // The badge is hidden only once an image is actually ready; a failed load leaves the
            // visibility as it was.
            if (!TextUtils.isEmpty(card.thumbUrl)) {
                Glide.with(avatarView).load(card.thumbUrl).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        // The context is taken from the avatar view because this static holder has
                        // no fragment reference.
                        final Animation animation = AnimationUtils.loadAnimation(getAvatarView(PlayerViewHolder.this).getContext(),
                                R.anim.image_appear);
                        animation.setFillAfter(true);

                        getAvatarView(PlayerViewHolder.this).setVisibility(View.VISIBLE);
                        getAvatarView(PlayerViewHolder.this).startAnimation(animation);
                        getBadgeView(PlayerViewHolder.this).setVisibility(View.GONE);

                        // Returning false lets Glide set the drawable into avatarView itself.
                        return false;
                    }
                }).into(avatarView);
            } else {
                // Clearing cancels any pending load on a recycled holder, so an earlier player's
                // image cannot arrive here; the badge is shown in its place.
                Glide.with(avatarView).clear(avatarView);
                badgeView.setVisibility(View.VISIBLE);
            }

            // The first text view shows the jersey and the second the name, with null shown as
            // empty text.
            nameView.setText(card.jersey == null ? "" : card.jersey);
            clubView.setText(card.name == null ? "" : card.name);

            // Set again on every bind so that a recycled holder reports the card it currently
            // shows.
            itemView.setOnClickListener(v -> notifySelected(listener, card, v));
        }

        private static void notifySelected(PlayerSelectionListener listener, PlayerCard card, View view) {
            // Without a listener, a tap neither selects the player nor sends the tracking event.
            if (listener != null) {
                listener.onPlayerSelected(card);
                // The tracking event carries the jersey as "id" and the name as "title".
                PageViewTracker.forElement("Top", "Player")
                        .addParam("id", card.jersey)
                        .addParam("title", card.name).send();
            }
        }
    }

    /**
     * Captured in onCreate and used throughout onCreateView for resources, the layout manager and
     * dp conversion.
     */
    private Context context;

    private RecyclerView recyclerView;
    private PlayerCardAdapter adapter;
    /**
     * Null until the first load completes. The span lookup reads this field rather than the
     * adapter's copy; after onCardsLoaded both refer to the same list.
     */
    private List<Object> items = null;
    private PlayerSelectionListener listener;

    /**
     * Inserts a role header before each run of equal roles, which relies on the input being sorted
     * by role: GK, GK, DF gives "GK", card, card, "DF", card. A card with a null role gets no
     * header and joins the preceding section.
     */
    private void buildItems(List<PlayerCard> cards) {
        this.items = new ArrayList<>();

        String role = null;
        for (PlayerCard card : cards) {
            if (card.role != null && !card.role.equals(role)) {
                role = card.role;
                items.add(role);
            }

            items.add(card);
        }
    }

    private void onCardsLoaded(List<PlayerCard> cards) {
        // Builds a new list on every load; setItems and notifyDataSetChanged then make the adapter
        // show it.
        buildItems(cards);
        PlayerCardAdapter.setItems(adapter, items);
        adapter.notifyDataSetChanged();
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_fragment_squad);
    }

    /**
     * Affects only adapters created after this call, because PlayerCardAdapter keeps the listener
     * it was built with.
     */
    public void setListener(PlayerSelectionListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        context = getContext();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Tracked in onCreateView, so each recreation of the view counts as a new page view.
        PageViewTracker.trackPageView("SquadViewController");

        final View view = inflater.inflate(R.layout.list_player_cards, container, false);

        final Resources resources = context.getResources();
        final int orientation = resources.getConfiguration().orientation;
        final boolean isLandscape = orientation == Configuration.ORIENTATION_LANDSCAPE;

        recyclerView = view.findViewById(R.id.rcv_player_cards);
        recyclerView.setHasFixedSize(true);

        // Landscape uses 3 columns and portrait 2.
        final int spanSize = isLandscape ? 3 : 2;
        final GridLayoutManager manager = new GridLayoutManager(context, spanSize);
        manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                // A header takes all spanSize columns, so each header starts a new row; a card
                // takes one. In portrait, for example, a header spans 2 columns and the cards sit
                // two per row.
                if (items.get(position) instanceof String) {
                    return spanSize;
                }

                if (items.get(position) instanceof PlayerCard) {
                    return 1;
                }

                return 0;
            }
        });

        recyclerView.setLayoutManager(manager);

        // Each cell gets 16dp below it and 5dp on each side, so neighbouring cards end up 10dp
        // apart horizontally.
        final int padding = DimenUtils.dpToPx(context, 16);
        final int halfPadding = DimenUtils.dpToPx(context, 5);
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {

            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                outRect.bottom = padding;
                outRect.left = halfPadding;
                outRect.right = halfPadding;
            }
        });

        // On first creation the adapter starts empty. When items already exist, as when the view
        // is rebuilt on the same fragment instance, they are reused and no reload is made.
        adapter = new PlayerCardAdapter(items == null ? Collections.emptyList() : items, listener);
        recyclerView.setAdapter(adapter);

        if (items == null) {
            // refresh true always goes to the network, and the result arrives later through
            // onCardsLoaded. No error callback is passed, so a failed fetch leaves the grid empty.
            PlayersRepository.getInstance().loadPlayers(context, cards -> onCardsLoaded(cards), null, true);
        }

        return view;
    }
}
