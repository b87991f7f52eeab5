/*
 * Shows player cards one per page in a ViewPager, with a title and previous/next arrows that
 * follow the selected page. onCreateView reads the card to open from the "currentCard" argument,
 * and onViewCreated wires the views and asks PlayersRepository for the list. onCardsLoaded then
 * installs the adapter, jumps to that card if it is found and registers PagePositionListener.
 * After that, every page change flows through PagePositionListener into currentIndex and
 * updateNavigation; the arrow buttons only move the pager and leave the rest to that listener.
 * cards, currentIndex and the view fields are shared state, and they must all be set before
 * updateNavigation can show anything.
 */
package tv.tok.visselkobe.ui.fragments.playercards;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

import fragments.BaseFragment;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.R;
import tv.tok.visselkobe.soldanor.PlayerCard;
import tv.tok.visselkobe.ui.activities.MainActivity;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;

public class PlayerDetailFragment extends BaseFragment {

    public interface PlayerDetailListener {}

    private PlayerDetailListener listener;
    /**
     * Captured in onCreate and used by the pager adapter to inflate pages and read strings; it is
     * null until onCreate has run.
     */
    private Context context;

    private TextView titleView;
    private ImageView previousButton;
    private ImageView nextButton;

    /**
     * Stays null until the repository callback reaches onCardsLoaded; getCurrentCard, the adapter
     * and the arrow handlers all read it.
     */
    private List<PlayerCard> cards = null;
    /**
     * -1 means no card is selected. onCardsLoaded sets it only when the requested card is found,
     * and PagePositionListener overwrites it on each page selection.
     */
    private int currentIndex = -1;
    /**
     * Card passed in the arguments; it is used only to find the starting page by equals.
     */
    private PlayerCard currentCard;

    public PlayerDetailFragment() {
    }

    // Used by PagePositionListener
    static void setCurrentIndex(PlayerDetailFragment fragment, int index) {
        // Stored without bounds checks; getCurrentCard is what rejects out-of-range values later.
        fragment.currentIndex = index;
    }

    // Used by PagePositionListener
    static void refreshAfterPageChange(PlayerDetailFragment fragment) {
        // Reapplies the title and arrow visibility for whatever currentIndex now holds.
        fragment.updateNavigation();
    }

    // ---- Getters ----

    private PlayerCard getCurrentCard() {
        // Returns null when the list has not loaded or the index lies outside it (the initial -1,
        // or any index >= size), so callers can bail out instead of throwing.
        if (cards == null || currentIndex < 0 || currentIndex >= cards.size())
            return null;
        return cards.get(currentIndex);
    }

    // ---- Click Handlers ----

    private void onBackClicked(View view) {
        // Delegates to the host activity's back handling. Any exception, such as the fragment not
        // being attached or the host not being a MainActivity, is swallowed, so the click then
        // does nothing.
        try {
            ((MainActivity) requireActivity()).onBackPressed();
        } catch (Exception ignored) {
        }
    }

    private void onPreviousClicked(ViewPager pager, View v) {
        // Steps back from the pager's own position, not from currentIndex. On page 0 the target is
        // -1 and the bounds check turns the click into a no-op. currentIndex is then updated
        // through PagePositionListener.
        int newIndex = pager.getCurrentItem() - 1;
        if (newIndex >= 0 && newIndex < cards.size()) {
            pager.setCurrentItem(newIndex);
        }
    }

    private void onNextClicked(ViewPager pager, View v) {
        // Same idea going forward: on the last of 5 cards, 4 + 1 = 5 fails the size check.
        int newIndex = pager.getCurrentItem() + 1;
        if (newIndex >= 0 && newIndex < cards.size()) {
            pager.setCurrentItem(newIndex);
        }
    }

    // ---- Cards Loaded ----

    private void onCardsLoaded(ViewPager pager, List<PlayerCard> loadedCards) {
        // cards is replaced before the adapter is created because the adapter reads this outer
        // field for both its count and its pages.
        this.cards = loadedCards;
        pager.setAdapter(new PlayerPagerAdapter());

        if (cards != null && currentCard != null) {
            // The loop does not break, so if several entries equal currentCard the last match
            // wins; if none match, currentIndex keeps its previous value.
            for (int i = 0; i < cards.size(); i++) {
                if (currentCard.equals(cards.get(i))) {
                    currentIndex = i;
                }
            }

            // This jump happens before the listener is added, so it does not pass through
            // PagePositionListener; the updateNavigation call below covers it instead.
            if (currentIndex != -1) {
                pager.setCurrentItem(currentIndex);
            }
        }

        // Registered after the initial jump so that later swipes and arrow clicks keep
        // currentIndex in sync.
        pager.addOnPageChangeListener(new PagePositionListener(this));
        updateNavigation();
    }

    // ---- Update Navigation ----

    private void updateNavigation() {
        // Returns early without a valid card, so the title and arrow views are only touched once
        // both cards and a valid index exist.
        final PlayerCard card = getCurrentCard();
        if (card == null) {
            return;
        }

        titleView.setText(card.title);

        // The previous arrow hides on the first card and the next arrow on the last. With a single
        // card both are GONE, because the index 0 equals size - 1 = 0.
        if (currentIndex > 0) {
            previousButton.setVisibility(View.VISIBLE);
        } else {
            previousButton.setVisibility(View.GONE);
        }

        if (currentIndex < cards.size() - 1) {
            nextButton.setVisibility(View.VISIBLE);
        } else {
            nextButton.setVisibility(View.GONE);
        }
    }

    // ---- Fragment Lifecycle ----

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.title_fragment_player);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Kept in a field because onCreateView and the pager adapter use it instead of calling
        // getContext again.
        context = getContext();

        // Recorded once per fragment creation, not once per page swipe.
        PageViewTracker.trackPageView("PlayerDetailViewController");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_player_detail, container, false);

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Read here, before onViewCreated starts the load, so that onCardsLoaded can locate
            // the starting card.
            currentCard = arguments.getParcelable("currentCard");
        }

        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleView = view.findViewById(R.id.txt_title_text);
        view.findViewById(R.id.btn_back).setOnClickListener(this::onBackClicked);

        final ViewPager pager = view.findViewById(R.id.view_pager);
        previousButton = view.findViewById(R.id.btn_previous);
        nextButton = view.findViewById(R.id.btn_next);

        // The click lambdas capture the local pager, which is why both handlers take it as a
        // parameter.
        previousButton.setOnClickListener(v -> onPreviousClicked(pager, v));
        nextButton.setOnClickListener(v -> onNextClicked(pager, v));

        // refresh is false, so a cached or already loaded list is delivered inside this call, and
        // no request is made in that case. No error callback is passed, so a failed fetch leaves
        // the pager without an adapter.
        PlayersRepository.getInstance()
                .loadPlayers(context, cards -> onCardsLoaded(pager, cards), null, false);
    }

    public void setListener(PlayerDetailListener listener) {
        this.listener = listener;
    }

    // ---- Adapter ----

    private class PlayerPagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Reports 0 pages while cards is still null.
            return cards != null ? cards.size() : 0;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page View itself as the key, so a reference comparison
            // is enough.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Inflated without attaching; the view is added to the container explicitly further
            // down, as PagerAdapter expects.
            View view = LayoutInflater.from(context).inflate(
                    R.layout.layout_player_detail_item, container, false);

            final ImageView avatarView = view.findViewById(R.id.img_avatar);
            TextView ageView = view.findViewById(R.id.txt_attr_two);
            TextView heightView = view.findViewById(R.id.txt_attr_three);
            TextView weightView = view.findViewById(R.id.txt_attr_four);
            TextView birthDateView = view.findViewById(R.id.txt_attr_five);
            TextView birthPlaceView = view.findViewById(R.id.txt_attr_six);
            TextView clubView = view.findViewById(R.id.txt_attr_seven);

            PlayerCard card = cards.get(position);
            // With an empty image URL no request is made and the avatar keeps what the layout
            // gives it.
            if (!TextUtils.isEmpty(card.homePageImage)) {
                Glide.with(avatarView).load(card.homePageImage).listener(new RequestListener<Drawable>() {

                    @Override
                    public boolean onLoadFailed(GlideException e, Object model, Target<Drawable> target,
                            boolean isFirstResource) {
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                            DataSource dataSource, boolean isFirstResource) {
                        // requireContext throws if the fragment was detached before the image
                        // arrived; the catch lets the image show without the fade.
                        try {
                            Animation animation = AnimationUtils
                                    .loadAnimation(requireContext(), R.anim.image_appear);
                            animation.setFillAfter(true);
                            avatarView.startAnimation(animation);
                        } catch (Exception ignored) {
                        }
                        // Returning false lets Glide put the drawable into the view itself.
                        return false;
                    }
                }).into(avatarView);
            }

            ageView.setText(card.age);
            // The last two characters of height and weight are dropped, so a 5-character value
            // keeps its first 3; each value must be at least two characters long.
            heightView.setText(card.height.substring(0, card.height.length() - 2));
            weightView.setText(card.weight.substring(0, card.weight.length() - 2));
            // The date pattern comes from resources and is applied in the app's current language
            // from AppState.languageCode; a new formatter is built for each page.
            birthDateView.setText(new SimpleDateFormat(context.getString(R.string.birthdate_format),
                    new Locale(AppState.languageCode)).format(card.birthDate));
            birthPlaceView.setText(card.birthPlace.toUpperCase());
            clubView.setText(card.playedInSeason);

            container.addView(view);

            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Removes the page that instantiateItem added; object is that same View.
            container.removeView((View) object);
        }
    }
}
