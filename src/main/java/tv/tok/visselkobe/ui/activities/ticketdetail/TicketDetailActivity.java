/*
 * Shows the user's match tickets as swipeable cards in a ViewPager2. The tickets load either for
 * one venue and start time or for a single ticket id, through TicketApi requests on a Volley queue
 * that runs only between onStart and onStop. Sponsor banners and football fixtures load in
 * parallel. Each arrival calls showTickets again, which sorts the list, sizes the pager to the
 * tallest card and diffs the result into the adapter. Buttons on each card call back into the
 * activity to request resale, transfer or revoke a ticket, or register visitor info. Every outcome
 * refreshes the affected card through loadTicketById and updateTicket.
 */
package tv.tok.visselkobe.ui.activities.ticketdetail;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.lang.ref.Reference;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Objects;

import common.DateParser;
import res.AppStringIds;
import fixtures.FixturesLoader;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Element;

import timber.log.Timber;
import tv.tok.visselkobe.LayoutIds;
import tv.tok.visselkobe.MainApplication;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.model.Sponsor;
import tv.tok.visselkobe.model.TicketDetail;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.TicketRequest;
import tv.tok.visselkobe.ui.activities.BaseActivity;
import tv.tok.visselkobe.ui.activities.TicketListActivity;
import tv.tok.visselkobe.ui.activities.VisitorInfoRegistrationActivity;
import tv.tok.visselkobe.ui.activities.WebActivity;
import tv.tok.visselkobe.ui.activities.mypage.MyPageActivity;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.ShadowLinearLayout;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.ui.sharedviews.TicketDivider;
import tv.tok.visselkobe.ui.sharedviews.ViewPagerIndicator;
import tv.tok.visselkobe.utils.AesGcmCipher;
import tv.tok.visselkobe.utils.BarcodeGenerator;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.JsonUtils;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.OptionalList;

import ui.result.IntentResultContract;

/**
 * Holds shared state that the asynchronous callbacks read: the loaded sponsors and fixtures, the
 * two loaded flags and the ticket whose share sheet is open. All callbacks update it on the main
 * thread through the listeners they were given.
 */
public class TicketDetailActivity extends BaseActivity {

    /**
     * Created in onCreate, started in onStart and stopped in onStop, so requests are only
     * dispatched while the activity is visible; the null checks elsewhere guard calls made before
     * onCreate has run.
     */
    private RequestQueue requestQueue;
    private FixturesLoader fixturesLoader;
    /**
     * Stays null until FixturesLoader reports back. It is passed both to card measurement and to
     * the adapter, so fixture logos appear only after a later redraw.
     */
    private FixturesEntry[] fixtures;
    /**
     * Set together with venueId from the createVenueIntent extras. When startTime is null and
     * venueId is 0, onStart loads one ticket by id instead of a venue's tickets.
     */
    private String startTime;
    private int venueId;
    private ProgressBar progressBar;
    private ViewPager2 pager;
    private ViewPagerIndicator pagerIndicator;
    private TextView pageCounter;
    private TicketAdapter adapter;
    /**
     * Becomes true on the first showTickets call, even with an empty list. onStart then skips
     * refetching, and the banner and fixture callbacks know there is something to redraw.
     */
    private boolean ticketsLoaded = false;
    /**
     * Set only after a banner response parses. A failed fetch or parse leaves it false, so the
     * next onStart requests the banners again.
     */
    private boolean sponsorsLoaded = false;
    private List<Sponsor> sponsors;
    /**
     * Remembers which ticket's share URL is in the share sheet, so that onTransferResult can
     * reload that ticket once the sheet returns.
     */
    private String pendingTicketId;
    /**
     * Registered in a field initializer, which runs during construction, before the activity is
     * created, as registerForActivityResult requires. Every return from the share sheet lands in
     * onTransferResult, whatever the result.
     */
    private final ActivityResultLauncher<Intent> transferResultLauncher =
            registerForActivityResult(new IntentResultContract(), this::onTransferResult);

    public TicketDetailActivity() {
    }

    private void hideProgress() {
        progressBar.setVisibility(View.GONE);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the request that asks the server for a transfer URL. On success the URL is placed
     * into the localized share text and the ticket id is remembered before the share sheet opens.
     * On failure the error dialog's retry goes through startTransfer, which builds a fresh
     * request.
     */
    @Nullable
    private TicketRequest transferTicketRequest(TicketDetail ticket) {
        return TicketApi.transferTicket(
                this,
                ticket.ticketId,
                url -> {
                    this.hideProgress();
                    String content = this.getString(AppStringIds.transfer_share_text, url);
                    // Set before shareText so that onTransferResult, which fires when the share
                    // sheet closes, knows which card to reload.
                    this.pendingTicketId = ticket.ticketId;
                    this.shareText(content);
                },
                error -> {
                    this.hideProgress();
                    RequestErrorDialog.show(this, error,
                            () -> this.startTransfer(ticket));
                });
    }

    /**
     * Handles a click on a card's resaleButton. Tickets with transferEnabled request a share URL
     * straight away. All others go through a revoke confirmation dialog first, which matches the
     * revoke label updateEntryButton shows for them.
     */
    private void startTransfer(TicketDetail ticket) {
        // Returns without doing anything when no queue exists yet, because both paths end by
        // adding a request to it.
        if (requestQueue == null) {
            return;
        }

        final TicketRequest request;
        if (ticket.transferEnabled) {
            request = transferTicketRequest(ticket);
            showProgress();
            requestQueue.add(request);
        } else {
            this.confirmTransfer(ticket);
        }
    }

    /**
     * Sends plain text through the system share sheet. It uses the result launcher rather than
     * startActivity so that closing the sheet triggers a reload of the pending ticket.
     */
    private void shareText(String content) {
        Intent sendIntent = new Intent(Intent.ACTION_SEND)
                .setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, content)
                .putExtra(Intent.EXTRA_SUBJECT, getString(AppStringIds.transfer_share_subject));

        transferResultLauncher.launch(sendIntent);
    }

    /**
     * Asks the user to confirm revoking a ticket. Only the OK button goes on to the revoke
     * request; cancel just closes the dialog.
     */
    private void confirmTransfer(@NonNull TicketDetail ticket) {
        new AlertDialog.Builder(this)
                .setMessage(getString(AppStringIds.revoke_ticket_confirm_message))
                .setPositiveButton(getString(AppStringIds.ok),
                        (dialog, which) -> {
                                startTransferRequest(ticket, dialog, which);
                            })
                .setNegativeButton(AppStringIds.cancel, null)
                .show();
    }

    /**
     * Sends the revoke request for the ticket. On success a message dialog appears, and its OK
     * button reloads that single ticket so the card shows the new state. On failure the retry
     * calls startTransfer, which for a ticket without transferEnabled shows the confirmation
     * dialog again.
     */
    private void startTransferRequest(@NonNull TicketDetail ticket, DialogInterface dialog, int which) {
        TicketRequest request = TicketApi.revokeTicket(
                this,
                ticket.ticketId,
                voidDto -> {
                    this.hideProgress();
                    new AlertDialog.Builder(this)
                            .setMessage(AppStringIds.revoke_ticket_succeeded_message)
                            .setPositiveButton(getString(AppStringIds.ok),
                                    (DialogInterface dialog1, int which1) -> loadTicketById(ticket.ticketId))
                            .show();
                },
                error -> {
                    this.hideProgress();
                    RequestErrorDialog.show(this, error,
                            () -> this.startTransfer(ticket));
                });
        showProgress();
        requestQueue.add(request);
    }

    /**
     * Central redraw path for tickets, sponsors and fixtures. It sorts the list in place, so the
     * list must allow sorting. Then it updates the indicator and counter, resizes the pager and
     * applies a DiffUtil diff to the adapter.
     */
    private void showTickets(List<TicketDetail> tickets) {
        sortTickets(tickets);

        int ticketCount = tickets.size();
        // Set before any work so the sponsor and fixture callbacks can redraw even when this load
        // returned no tickets.
        ticketsLoaded = true;

        // The indicator and counter show only for two or more cards. For example, three tickets
        // with the pager on its first page set the counter to "1/3".
        if (ticketCount > 1) {
            pagerIndicator.setVisibility(View.VISIBLE);
            pagerIndicator.setCount(tickets.size());
            pageCounter.setText(String.format(
                    Locale.getDefault(), "%d/%d", pager.getCurrentItem() + 1, tickets.size()));
        } else {
            pagerIndicator.setVisibility(View.INVISIBLE);
        }

        // Keeps one page on each side laid out, so the neighbouring cards that
        // TicketPageTransformer pulls 44dp inward show real content.
        pager.setOffscreenPageLimit(1);

        // 全アイテムを計測して最大の高さを求める
        if (!tickets.isEmpty()) {
            // A detached holder inflated without a parent measures every ticket at the card width,
            // screen width minus 60dp. For example, if 60dp is 180px on a 1080px screen, the width
            // is 900. Cards of 1200 and 1350px give maxHeight 1350, and 64dp for the button area
            // (192px at that density) makes the pager 1542px tall. This way every page fits
            // without cropping.
            TicketViewHolder holder = new TicketViewHolder(this, null);
            int width = DimenUtils.getScreenWidth(this) - DimenUtils.dpToPx(this, 60);
            int buttonHeight = DimenUtils.dpToPx(this, 64);
            int maxHeight = 0;
            for (TicketDetail ticket : tickets) {
                int height = holder.measureItemHeight(width, ticket, fixtures, sponsors);
                if (height > maxHeight) {
                    maxHeight = height;
                }
            }

            // ViewPager2の高さをアイテムの最大の高さに設定し直し
            pager.getLayoutParams().height = maxHeight + buttonHeight;
        }

        // The diff must compare the adapter's previous lists with the new ones, so it is computed
        // before the adapter fields are overwritten below.
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(
                new TicketDiffCallback(
                        adapter.tickets, tickets,
                        adapter.sponsors, sponsors,
                        adapter.fixtures, fixtures));

        // The fields are replaced before dispatching because the dispatched notifications make
        // onBindViewHolder read them; the other order would bind stale data.
        adapter.tickets = tickets;
        adapter.sponsors = sponsors;
        adapter.fixtures = fixtures;
        diffResult.dispatchUpdatesTo(adapter);

        // Selects the current page again after the diff has been applied, keeping the pager on the
        // card the user was viewing.
        pager.setCurrentItem(pager.getCurrentItem());
    }

    /**
     * Merges one freshly loaded ticket into the displayed list. A ticket whose id matches an
     * existing entry takes that entry's place at the same position. If nothing is displayed yet,
     * the ticket becomes the only card. If no entry matches, the list is rebuilt with the same
     * entries.
     */
    private void updateTicket(@NonNull TicketDetail ticket) {
        // 同じ ticketId のチケットを置き換え、他はそのまま残す
        List<TicketDetail> tickets = new ArrayList<>();
        if (adapter.tickets.isEmpty()) {
            tickets.add(ticket);
        } else {
            for (TicketDetail it : adapter.tickets) {
                if (Objects.equals(it.ticketId, ticket.ticketId)) {
                    tickets.add(ticket);
                } else {
                    tickets.add(it);
                }
            }
        }
        showTickets(tickets);
    }

    @Nullable
    private TicketRequest cancelTicketRequest(String ticketId) {
        return TicketApi.requestResale(
                this,
                ticketId,
                url -> {
                    this.hideProgress();
                    loadTicketById(ticketId);
                    // The reload is queued before the URL opens, so the card already shows the new
                    // resale status when the user comes back.
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                },
                error -> {
                    this.hideProgress();
                    RequestErrorDialog.show(this, error,
                            () -> this.cancelResale(ticketId));
                });
    }

    /**
     * Moves PARK tickets after all others. A null productItemProperty counts as OTHER.
     * Collections.sort is stable, so [PARK A, seat B, PARK C, seat D] becomes [B, D, A, C], and
     * each group keeps its incoming order.
     */
    private void sortTickets(List<TicketDetail> tickets) {
        Collections.sort(tickets, (ticket1, ticket2) -> {
            // PARK のチケットを後ろに並べる
            TicketDetail.ProductItemProperty ticket1Property = ticket1.productItemProperty == null
                    ? TicketDetail.ProductItemProperty.OTHER : ticket1.productItemProperty;
            TicketDetail.ProductItemProperty ticket2Property = ticket2.productItemProperty == null
                    ? TicketDetail.ProductItemProperty.OTHER : ticket2.productItemProperty;
            int pos1 = ticket1Property == TicketDetail.ProductItemProperty.PARK ? 1 : 0;
            int pos2 = ticket2Property == TicketDetail.ProductItemProperty.PARK ? 1 : 0;
            return Integer.compare(pos1, pos2);
        });
    }

    /**
     * Loads all tickets for the venue id and start time from the launch intent. On success they
     * replace the displayed list through showTickets, and a failed load can be retried from the
     * error dialog.
     */
    private void loadTickets() {
        TicketRequest request = TicketApi.getTicketDetailsByVenue(
                this,
                startTime,
                venueId,
                tickets -> {
                    this.hideProgress();
                    showTickets(tickets);
                },
                error -> {
                    this.hideProgress();
                    RequestErrorDialog.show(this, error,
                            this::loadTickets);
                });

        // TicketApi may return no request; then no spinner shows and nothing is queued.
        if (request != null) {
            this.showProgress();
            requestQueue.add(request);
        }
    }

    /**
     * Reloads one ticket from the server (the false argument is passed through unchanged) and
     * merges it into the pager with updateTicket. It is used at the first load in single-ticket
     * mode and after every transfer, revoke, resale or visitor-info change.
     */
    private void loadTicketById(String ticketId) {
        TicketRequest request = TicketApi.getTicketDetail(
                this,
                ticketId, false,
                ticket -> {
                    this.hideProgress();
                    updateTicket(ticket);
                },
                error -> {
                    this.hideProgress();
                    RequestErrorDialog.show(this, error, () -> {
                        loadTicketById(ticketId);
                    });
                });
        if (request != null) {
            showProgress();
            requestQueue.add(request);
        }
    }

    /**
     * Fetches the sponsor banner JSON from a URL taken from theme resources; parseBanners receives
     * the response. A failed fetch leaves sponsorsLoaded false, so the next onStart asks again.
     */
    private void fetchBanners() {
        String url = getString(ThemeIds.sponsor_banner_url);
        JsonObjectRequest request = new JsonObjectRequest(
                url, null, this::parseBanners, null);

        if (requestQueue != null) {
            requestQueue.add(request);
        }
    }

    @NonNull
    public static Intent createTicketIntent(@NonNull Context initiator, @NonNull String ticketId) {
        return new Intent(initiator, TicketDetailActivity.class).putExtra("extra_ticket_id", ticketId);
    }

    @NonNull
    public static Intent createVenueIntent(@NonNull Context initiator, @NonNull String startTime, int venueId) {
        return new Intent(initiator, TicketDetailActivity.class)
                .putExtra("extra_start_time", startTime)
                .putExtra("extra_venue_id", venueId);
    }

    /**
     * Queues the resale request for a ticket, showing the spinner only when a request was actually
     * built.
     */
    private void cancelResale(String ticketId) {
        TicketRequest request = cancelTicketRequest(ticketId);
        if (request != null) {
            showProgress();
            requestQueue.add(request);
        }
    }

    /**
     * Opens visitor registration for a ticket with request code 1033, which onActivityResult
     * matches.
     */
    private void openVisitorRegistration(TicketDetail ticket) {
        Intent intent = VisitorInfoRegistrationActivity.createIntent(this, ticket.ticketId);
        startActivityForResult(intent, 1033);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 1033 && resultCode == 1034) {
            if (data == null) { return; }
            String ticketId = VisitorInfoRegistrationActivity.getTicketId(data);
            if (Objects.equals(ticketId, null)) { return; }
            loadTicketById(ticketId);
        } else if (requestCode == 1033 && resultCode == 1035) {
            if (data == null) { return; }
            String ticketId = VisitorInfoRegistrationActivity.getTicketId(data);
            if (Objects.equals(ticketId, null)) { return; }
            loadTicketById(ticketId);
            String content = getString(AppStringIds.transfer_share_text, VisitorInfoRegistrationActivity.getSharedText(data));
            if (!TextUtils.isEmpty(content)) {
                shareText(content);
            }
        }
    }

    /**
     * Toggles the window brightness using the button's selected state. Selected forces full
     * brightness (1), and unselected sets -1, which makes the window follow the system brightness
     * setting again.
     */
    public void onBrightnessClick(View view) {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        boolean isMaxBrightness = !view.isSelected();
        view.setSelected(isMaxBrightness);
        if (isMaxBrightness) {
            // 最大輝度
            params.screenBrightness = 1f;
        } else {
            // 端末のシステム制御に戻す
            params.screenBrightness = -1f;
        }
        getWindow().setAttributes(params);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PageViewTracker.trackPageView("MyTicketsDetailsViewController");

        super.onCreate(savedInstanceState);
        setContentView(LayoutIds.activity_ticket_detail);

        // The queue is created here but only dispatches once onStart calls start on it.
        requestQueue = Volley.newRequestQueue(this);
        fixturesLoader = new FixturesLoader(this, this::onFixturesLoaded);
        fixturesLoader.start();

        findViewById(ViewIds.back).setOnClickListener(this::back);
        findViewById(ViewIds.brightness).setOnClickListener(this::onBrightnessClick);

        progressBar = findViewById(ViewIds.progress);

        pager = findViewById(ViewIds.pager);
        ShadowLinearLayout.markClipContainer(pager);

        pagerIndicator = findViewById(ViewIds.indicator);
        pageCounter = findViewById(ViewIds.page_counter);
        TextView origin = findViewById(ViewIds.origin);

        // The adapter starts empty. Each card's transferButton routes to showCancelDialog
        // (resale), its resaleButton to startTransfer, and its visitor-info button to
        // openVisitorRegistration.
        adapter = new TicketAdapter(
                Collections.emptyList(),
                this::showCancelDialog,
                this::startTransfer,
                this::openVisitorRegistration);
        pager.setAdapter(adapter);

        // 内部の RecyclerView のオーバースクロール効果を無効にする
        for (int i = 0; i < pager.getChildCount(); i++) {
            View view = pager.getChildAt(i);
            if (view instanceof RecyclerView) {
                view.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }
        }

        pager.setPageTransformer(new TicketPageTransformer());
        // Forwards every pager scroll event to the indicator, and refreshes the counter on page
        // selection using the adapter's item count.
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageScrollStateChanged(int state) {
                pagerIndicator.getDelegate().onPageScrollStateChanged(state);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                pagerIndicator.getDelegate().onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                pagerIndicator.getDelegate().onPageSelected(position);
                pageCounter.setText(
                        String.format(Locale.getDefault(), "%d/%d", pager.getCurrentItem() + 1, adapter.getItemCount()));
            }
        });

        origin.setOnClickListener(this::onSeeAllClick);
        findViewById(ViewIds.mypage).setOnClickListener(this::onMypageClick);

        // Reads the venue-mode extras. A missing venue id defaults to 0, which onStart treats as
        // "not in venue mode".
        Intent intent = this.getIntent();
        if (intent != null) {
            startTime = intent.getStringExtra("extra_start_time");
            venueId = intent.getIntExtra("extra_venue_id", 0);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (fixturesLoader != null) {
            fixturesLoader.stop();
        }
    }

    /**
     * Binds one TicketDetail onto the card layout. The adapter uses it as a normal view holder,
     * and showTickets uses a detached instance only to measure card heights.
     */
    private static class TicketViewHolder extends RecyclerView.ViewHolder {
        private final ShadowLinearLayout ticketLayout;
        private final ImageView iconImage;
        private final ImageView transferBadge;
        private final TextView dateText;
        private final TextView subtitleText;
        private final TextView statusText;
        private final ImageView sponsorImage;
        private final ImageView homeTeamLogo;
        private final ImageView awayTeamLogo;
        private final TextView subtitle2Text;
        private final View separatorView;
        private final TextView productNameText;
        private final TextView gateText;
        private final TextView seatText;
        private final ImageView qrCodeImage;
        private final TextView qrLabelText;
        private final TextView userInfoButton;
        private final ImageView statusIcon;
        private final TextView statusMessageText;
        private final TextView venueText;
        private final TextView startTimeText;
        private final TextView endTimeText;
        private final TextView propertyText;
        private final TextView priceText;
        private final TextView transferButton;
        private final View transferSeparator;
        private final TextView resaleButton;
        private final TextView descriptionText;
        private final TextView stockDescriptionText;
        private final TextView dateLabelText;
        private final TextView gateLabelText;
        private final TextView seatLabelText;
        private final TextView venueLabelText;
        private final TextView timeLabelText;
        private final TextView priceLabelText;
        private final TextView propertyLabelText;
        private final TextView stockLabelText;
        private final TextView noticeText;
        private final View dividerTop;
        private final View dividerBottom;

        public TicketViewHolder(Context context, ViewGroup container) {
            super(LayoutInflater.from(context).inflate(LayoutIds.ticket_detail_cell, container, false));
            ticketLayout = itemView.findViewById(ViewIds.background);
            iconImage = itemView.findViewById(ViewIds.image_ticket);
            transferBadge = itemView.findViewById(ViewIds.icon_transfer_additional);
            dateText = itemView.findViewById(ViewIds.content_period);
            subtitleText = itemView.findViewById(ViewIds.content_performance_subtitle);
            statusText = itemView.findViewById(ViewIds.status_icon_desc);
            sponsorImage = itemView.findViewById(ViewIds.content_icon);
            homeTeamLogo = itemView.findViewById(ViewIds.content_team_logo_home);
            awayTeamLogo = itemView.findViewById(ViewIds.content_team_logo_away);
            subtitle2Text = itemView.findViewById(ViewIds.content_performance_subtitle2);
            separatorView = itemView.findViewById(ViewIds.view_ad);
            productNameText = itemView.findViewById(ViewIds.content_product_item_name);
            gateText = itemView.findViewById(ViewIds.content_gate_name);
            seatText = itemView.findViewById(ViewIds.content_seat_name);
            qrCodeImage = itemView.findViewById(ViewIds.image_qr);
            qrLabelText = itemView.findViewById(ViewIds.label_qr);
            userInfoButton = itemView.findViewById(ViewIds.button_visitorinfo);
            statusIcon = itemView.findViewById(ViewIds.image_status_icon);
            statusMessageText = itemView.findViewById(ViewIds.text_status_message);
            venueText = itemView.findViewById(ViewIds.content_venue_name);
            startTimeText = itemView.findViewById(ViewIds.content_start_time);
            endTimeText = itemView.findViewById(ViewIds.content_end_time);
            propertyText = itemView.findViewById(ViewIds.content_seat_property_name);
            priceText = itemView.findViewById(ViewIds.content_item_price);
            transferButton = itemView.findViewById(ViewIds.button_transfer);
            transferSeparator = itemView.findViewById(ViewIds.view_transfer);
            resaleButton = itemView.findViewById(ViewIds.button_request_resale);
            descriptionText = itemView.findViewById(ViewIds.content_description2);
            stockDescriptionText = itemView.findViewById(ViewIds.content_stock_type_description);
            dateLabelText = itemView.findViewById(ViewIds.label_period);
            gateLabelText = itemView.findViewById(ViewIds.label_gate_name);
            seatLabelText = itemView.findViewById(ViewIds.label_seat_name);
            venueLabelText = itemView.findViewById(ViewIds.label_venue_name);
            timeLabelText = itemView.findViewById(ViewIds.label_start_time);
            priceLabelText = itemView.findViewById(ViewIds.label_price);
            propertyLabelText = itemView.findViewById(ViewIds.label_seat_property_name);
            stockLabelText = itemView.findViewById(ViewIds.label_stock_type_description);
            noticeText = itemView.findViewById(ViewIds.label_notice);
            dividerTop = itemView.findViewById(ViewIds.view_gradation);
            dividerBottom = itemView.findViewById(ViewIds.view_info);
        }

        /**
         * Binds the ticket with null listeners, so click handlers do nothing, then measures with
         * an exact width and an unspecified height. The result is the card's natural height for
         * that width.
         */
        private int measureItemHeight(int width, TicketDetail ticket, FixturesEntry[] fixtures, List<Sponsor> sponsors) {
            bind(ticket, null, null, null, fixtures, sponsors);

            itemView.measure(
                    View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.UNSPECIFIED
            );
            return itemView.getMeasuredHeight();
        }

        /**
         * Turns HTML into plain text and keeps line breaks. Appending a newline inside every br
         * element makes wholeText return "a\nb" for "a<br>b".
         */
        private String htmlToText(String text) {
            Element element = Jsoup.parse(text);
            element.getAllElements().select("br").append("\n");
            return element.wholeText();
        }

        /**
         * Fills the card's views from the ticket in a fixed order. The resale and entry button
         * states are set before applyColors, because applyColors picks the button text colours
         * from their enabled state. Nullable listeners let measurement reuse this method without
         * wiring clicks.
         */
        private void bind(@NonNull TicketDetail ticket,
                          OnCancelClickListener onCancelClick,
                          OnTransferClickListener onTransferClick,
                          OnVisitorInfoClickListener onVisitorInfoClickListener,
                          FixturesEntry[] fixtures,
                          List<Sponsor> sponsors) {

            // Both open ids are decrypted from storage before comparison, so the check below
            // compares plain values.
            String userOpenId = AesGcmCipher.decryptFromStore(
                    itemView.getContext(),
                    ticket.userOpenId);

            String purchaserOpenId = AesGcmCipher.decryptFromStore(
                    itemView.getContext(),
                    ticket.purchaserOpenId);

            // A ticket counts as additional only when both decrypted ids are present and differ.
            // For example, user "x" with purchaser "y" shows the transfer badge, while an empty
            // purchaser id hides it.
            boolean isAdditional = !TextUtils.isEmpty(userOpenId) &&
                            !TextUtils.isEmpty(purchaserOpenId) &&
                            !Objects.equals(userOpenId, purchaserOpenId);

            transferBadge.setVisibility(isAdditional ? View.VISIBLE : View.GONE);

            // The colour scheme follows the ticket's propertyName, and the same scheme also
            // provides the QR placeholder logo below.
            final TicketDetailThemes.ColorScheme theme = TicketDetailThemes.themeFor(ticket.propertyName);

            SimpleDateFormat outputDateFormat = new SimpleDateFormat("yyyy/MM/dd(E)", Locale.getDefault());
            Date date = DateParser.parse(ticket.startOn);
            Date openDate = DateParser.parse(ticket.openOn);

            // A start date that cannot be parsed or formatted leaves the date text empty instead
            // of failing the bind.
            String dateResult;
            try {
                dateResult = outputDateFormat.format(Objects.requireNonNull(date));
            } catch (Exception ex) {
                dateResult = "";
            }

            dateText.setText(dateResult);
            subtitleText.setText(ticket.performanceSubtitle);

            // Sponsor and fixture lookups use the start date as an eight-digit yyyyMMdd day key.
            // If the start date is null, requireNonNull throws and both lookups are skipped
            // without any message.
            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                String dateStr = formatter.format(Objects.requireNonNull(date));

                // The first sponsor whose date string equals the day key supplies the banner image
                // and the link target for a click.
                Sponsor sponsor = OptionalList.of(sponsors).find(s -> isSponsorOnDate(dateStr, s));
                if (sponsor != null) {
                    Glide.with(sponsorImage).load(sponsor.image).into(sponsorImage);
                    sponsorImage.setOnClickListener(view -> openSponsorLink(sponsor, view));
                }

                // A fixture matches only when the ticket has a second subtitle and the kickoff
                // time formats to the same day key. A match loads both team logos and shows the
                // status text.
                FixturesEntry fixture = OptionalList.ofArray(fixtures)
                        .find(fix -> isFixtureOnDate(ticket, formatter, dateStr, fix));

                if (fixture != null) {
                    Glide.with(homeTeamLogo).load(fixture.homeTeamLogoURL).into(homeTeamLogo);
                    Glide.with(awayTeamLogo).load(fixture.awayTeamLogoURL).into(awayTeamLogo);
                    statusText.setVisibility(View.VISIBLE);
                } else {
                    statusText.setVisibility(View.INVISIBLE);
                }
            } catch (Exception ex) {
            }

            subtitle2Text.setText(ticket.performanceSubtitle2);
            // PARK tickets show the stock type name, with a fixed placeholder character in place
            // of the gate and seat.
            boolean isStand = TicketDetail.ProductItemProperty.PARK == ticket.productItemProperty;
            if (isStand) {
                productNameText.setText(ticket.stockTypeName);
                gateText.setText("\u30fc");
                seatText.setText("\u30fc");
            } else {
                productNameText.setText(ticket.productItemName);
                gateText.setText(ticket.gateName);
                seatText.setText(ticket.seatName);
            }
            // QR visibility depends on user mapping, the easy id and the resale status; the
            // theme's logo is the placeholder image.
            updateQrState(ticket.userMapped, ticket.userEasyId, ticket.resaleStatus, ticket.utid, theme.logoRes());
            venueText.setText(ticket.venueName);

            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

            String openTimeResult;
            try {
                openTimeResult = timeFormat.format(Objects.requireNonNull(openDate));
            } catch (Exception ex) {
                openTimeResult = "";
            }

            String startTimeResult;

            try {
                startTimeResult = timeFormat.format(Objects.requireNonNull(date));
            } catch (Exception ex) {
                startTimeResult = "";
            }

            // startTimeText receives the opening time (openOn) and endTimeText the start time
            // (startOn). Either one is left empty when its date is missing.
            startTimeText.setText(openTimeResult);
            endTimeText.setText(startTimeResult);
            propertyText.setText(ticket.propertyName);

            // Cuts any decimal part off, then groups the thousands. "3500.00" becomes "3500", then
            // "3,500", then goes into the price_str resource. A null or non-numeric price throws,
            // is logged and leaves the price text empty.
            String priceResult;
            try {
                String price = ticket.productItemPrice;
                if (price != null && price.contains(".")) {
                    price = price.substring(0, price.indexOf('.'));
                }
                String formattedPrice = new DecimalFormat(",###").format(Integer.parseInt(price));
                priceResult = itemView.getContext().getString(AppStringIds.price_str, formattedPrice);
            } catch (Exception ex) {
                Timber.e(ex);
                priceResult = "";
            }

            priceText.setText(priceResult);

            boolean hasDescription2 = !TextUtils.isEmpty(ticket.performanceDescription2);
            if (hasDescription2) {
                descriptionText.setText(htmlToText(ticket.performanceDescription2));
            }

            boolean hasStockTypeDescription = !TextUtils.isEmpty(ticket.stockTypeDescription);
            if (hasStockTypeDescription) {
                stockDescriptionText.setText(htmlToText(ticket.stockTypeDescription));
            }

            // The click is tracked only when a listener exists, so measurement-only binds never
            // send analytics.
            userInfoButton.setOnClickListener(view -> {
                if (onVisitorInfoClickListener != null) {
                    PageViewTracker.forElement("Tickets", "UserInformation").send();
                    onVisitorInfoClickListener.onVisitorInfoClick(ticket);
                }
            });

            // Must run before applyColors, which reads transferButton's enabled state for its text
            // colour.
            updateResaleButton(ticket);

            // transferButton feeds the cancel listener, which the activity wires to the resale
            // confirmation dialog.
            transferButton.setOnClickListener(view -> {
                if (onCancelClick != null) {
                    onCancelClick.onCancelClick(ticket);
                }
            });

            // Must also run before applyColors, which reads resaleButton's enabled state.
            updateEntryButton(ticket.gateEntryAt, ticket.transferEnabled, ticket.resaleStatus);

            // resaleButton feeds the transfer listener, which the activity wires to startTransfer
            // (share or revoke).
            resaleButton.setOnClickListener(view -> {
                if (onTransferClick != null) {
                    PageViewTracker.forElement("Tickets", "Transfer").send();
                    onTransferClick.onTransferClick(ticket);
                }
            });

            // Applied last so that colours depending on the button states see the values just set.
            applyColors(theme);
        }

        /**
         * Shows transferButton and its separator only for tickets whose propertyName equals one
         * fixed literal; every other ticket hides both.
         */
        private void updateResaleButton(TicketDetail ticket) {
            if(ticket != null && "年間シート".equals(ticket.propertyName)) {
                transferButton.setVisibility(View.VISIBLE);
                transferSeparator.setVisibility(View.VISIBLE);
                // Every condition must hold to enable the button: not yet entered, resale enabled,
                // no discount code used, an easy id present, the current time inside the resale
                // window, and no resale in progress. For example, a ticket with a gate entry time
                // stays disabled even inside the window.
                boolean isResaleAvailable = (ticket.gateEntryAt == null)
                        && ticket.enableResale
                        && (!ticket.usedDiscountCode)
                        && (!TextUtils.isEmpty(ticket.userEasyId))
                        && (DateUtils.isNowBetween(DateParser.parse(ticket.resaleStartOn), DateParser.parse(ticket.resaleEndOn)))
                        && (ticket.resaleStatus == TicketDetail.ResaleStatus.NONE_STATUS);

                transferButton.setEnabled(isResaleAvailable);
            } else {
                transferButton.setVisibility(View.GONE);
                transferSeparator.setVisibility(View.GONE);
            }
        }

        /**
         * Paints every card element from the colour scheme. The two button text colours depend on
         * isEnabled, so this relies on the button updates that ran before it in bind.
         */
        private void applyColors(@NonNull TicketDetailThemes.ColorScheme theme) {
            ticketLayout.setAppBackgroundColor(theme.backgroundColor());
            ticketLayout.setDividerColor(theme.dividerColor());
            ((TicketDivider) itemView.findViewById(ViewIds.vert_line_left))
                    .setDividerColor(theme.dividerColor());
            ((TicketDivider) itemView.findViewById(ViewIds.vert_line_right))
                    .setDividerColor(theme.dividerColor());
            iconImage.setBackgroundColor(theme.surfaceColor());
            dateText.setTextColor(theme.primaryTextColor());
            subtitleText.setTextColor(theme.headerTextColor());
            statusText.setTextColor(theme.stripeColor());
            subtitle2Text.setTextColor(theme.tabTextColor());
            separatorView.setBackgroundColor(theme.overlayColor());
            dateLabelText.setTextColor(theme.hintTextColor());
            productNameText.setTextColor(theme.selectedTextColor());
            gateLabelText.setTextColor(theme.hintTextColor());
            gateText.setTextColor(theme.selectedTextColor());
            seatLabelText.setTextColor(theme.hintTextColor());
            seatText.setTextColor(theme.selectedTextColor());
            userInfoButton.setTextColor(theme.buttonTextColor());
            statusIcon.setImageResource(theme.emblemRes());
            statusMessageText.setTextColor(theme.primaryTextColor());
            dividerTop.setBackgroundColor(theme.borderColor());
            dividerBottom.setBackgroundColor(theme.borderColor());
            qrLabelText.setTextColor(theme.tabSelectedColor());
            venueLabelText.setTextColor(theme.selectedIndicatorColor());
            timeLabelText.setTextColor(theme.selectedIndicatorColor());
            priceLabelText.setTextColor(theme.selectedIndicatorColor());
            propertyLabelText.setTextColor(theme.selectedIndicatorColor());
            stockLabelText.setTextColor(theme.selectedIndicatorColor());
            venueText.setTextColor(theme.unselectedIndicatorColor());
            startTimeText.setTextColor(theme.unselectedIndicatorColor());
            endTimeText.setTextColor(theme.unselectedIndicatorColor());
            propertyText.setTextColor(theme.unselectedIndicatorColor());
            priceText.setTextColor(theme.unselectedIndicatorColor());
            transferButton.setTextColor(transferButton.isEnabled() ? theme.tabIndicatorColor() : theme.overlayStrongColor());
            transferButton.setBackgroundResource(theme.buttonBackgroundRes());
            resaleButton.setTextColor(resaleButton.isEnabled() ? theme.tabIndicatorColor() : theme.overlayStrongColor());
            resaleButton.setBackgroundResource(theme.buttonBackgroundRes());
            noticeText.setTextColor(theme.shadowColor());
            descriptionText.setTextColor(theme.primaryTextColor());
            stockDescriptionText.setTextColor(theme.buttonColor());
        }

        /**
         * Matches a sponsor whose date string equals the ticket's day key exactly; a sponsor with
         * a null date never matches.
         */
        private static boolean isSponsorOnDate(String formattedDate, Sponsor s) {
            return Objects.equals(s.date, formattedDate);
        }

        /**
         * Rejects every fixture when the ticket has no second subtitle. Otherwise it compares the
         * kickoff time, formatted with the same yyyyMMdd formatter, against the ticket's day key.
         */
        private static boolean isFixtureOnDate(TicketDetail ticket, SimpleDateFormat outputDateFormat, String formattedDate, FixturesEntry e) {
            if (TextUtils.isEmpty(ticket.performanceSubtitle2)) return false;
            return Objects.equals(formattedDate, outputDateFormat.format(e.kickOffTimeUTC));
        }

        /**
         * Opens the sponsor's url in WebActivity with its description as the title and the
         * navigation bar hidden.
         */
        private void openSponsorLink(Sponsor s, View view) {
            Intent intent = new Intent(sponsorImage.getContext(), WebActivity.class)
                    .putExtra("title", s.description)
                    .putExtra("url", s.url)
                    .putExtra("is_navigation_bar_visible", false);
            sponsorImage.getContext().startActivity(intent);
        }

        /**
         * Chooses between the live QR code and a placeholder. The real code shows only for a
         * mapped user with an easy id whose resale status is NONE_STATUS, RESALE_FAILURE or
         * RESALE_CANCEL. Every other case shows the placeholder plus a status message or the
         * success group.
         */
        private void updateQrState(boolean userMapped, String userEasyId, TicketDetail.ResaleStatus resaleStatus, String utid, @DrawableRes int placeHolderRes) {
            Group holderGroup = itemView.findViewById(ViewIds.group_qr_holder);
            Group successGroup = itemView.findViewById(ViewIds.group_qr_resale_success);
            TextView qrLabel = itemView.findViewById(ViewIds.label_qr);

            boolean isEasyIdExist = !TextUtils.isEmpty(userEasyId);

            // NONE_STATUS also counts here, so a ticket that was never put up for resale is
            // treated the same as one whose resale failed or was cancelled.
            boolean isResaleCompleted = resaleStatus == TicketDetail.ResaleStatus.NONE_STATUS
                    || resaleStatus == TicketDetail.ResaleStatus.RESALE_FAILURE
                    || resaleStatus == TicketDetail.ResaleStatus.RESALE_CANCEL;

            boolean isResaling = (TicketDetail.ResaleStatus.ON_RESALE == resaleStatus
                    || TicketDetail.ResaleStatus.RESALE_IN_PREP == resaleStatus);

            boolean isResaleSuccess = (TicketDetail.ResaleStatus.RESALE_SUCCESS == resaleStatus);

            if (userMapped && isEasyIdExist && isResaleCompleted) {
                holderGroup.setVisibility(View.GONE);
                successGroup.setVisibility(View.GONE);
                statusMessageText.setVisibility(View.GONE);
                qrLabel.setVisibility(View.VISIBLE);
                // The drawing is posted so it runs after layout, when qrCodeImage has a measured
                // size to size the bitmap to.
                qrCodeImage.post(() -> setQrCode(utid));
            } else {
                holderGroup.setVisibility(View.VISIBLE);
                qrLabel.setVisibility(View.INVISIBLE);
                qrCodeImage.post(() -> setQrCodeFromResource(placeHolderRes));
                successGroup.setVisibility(View.GONE);
                statusMessageText.setVisibility(View.VISIBLE);
                // Message priority is: missing easy id, then resale in progress, then resale
                // succeeded. An unmapped user with a completed-style status gets the success group
                // instead of a message.
                if (!isEasyIdExist) {
                    statusMessageText.setText(AppStringIds.ticket_qr_disabled_message);
                } else if (isResaling) {
                    statusMessageText.setText(AppStringIds.ticket_qr_resaling_message);
                } else if (isResaleSuccess) {
                    statusMessageText.setText(AppStringIds.ticket_qr_resale_success_message);
                } else if (isResaleCompleted) {
                    successGroup.setVisibility(View.VISIBLE);
                    statusMessageText.setVisibility(View.GONE);
                }
            }
        }

        /**
         * Renders the utid as a QR bitmap at the view's measured size, which is why the callers
         * post this call.
         */
        private void setQrCode(String utid) {
            qrCodeImage.setImageBitmap(BarcodeGenerator.createQrBitmap(
                    utid,
                    qrCodeImage.getMeasuredWidth(),
                    qrCodeImage.getMeasuredHeight()));
        }

        /**
         * Draws the placeholder resource into a bordered bitmap at the view's measured size.
         */
        private void setQrCodeFromResource(@DrawableRes int placeHolderRes) {
            qrCodeImage.setImageBitmap(BarcodeGenerator.createBorderBitmap(
                    qrCodeImage.getContext(),
                    placeHolderRes,
                    qrCodeImage.getMeasuredWidth(),
                    qrCodeImage.getMeasuredHeight()));
        }

        /**
         * resaleButton is enabled only before gate entry, and only when transfer is disabled or
         * the resale status is NONE_STATUS, RESALE_FAILURE or RESALE_CANCEL. For example, no entry
         * with transferEnabled true and ON_RESALE gives a disabled button. No entry with
         * transferEnabled false gives an enabled button labelled revoke.
         */
        private void updateEntryButton(String gateEntryAt, boolean transferEnabled, TicketDetail.ResaleStatus resaleStatus) {
            boolean isEntryCompleted = !TextUtils.isEmpty(gateEntryAt);
            boolean isResaleCompleted = resaleStatus == TicketDetail.ResaleStatus.NONE_STATUS
                    || resaleStatus == TicketDetail.ResaleStatus.RESALE_FAILURE
                    || resaleStatus == TicketDetail.ResaleStatus.RESALE_CANCEL;
            // The label is reset first so that a recycled card does not keep the revoke label from
            // an earlier ticket.
            resaleButton.setText(AppStringIds.ticket_transfer_button);
            if (!isEntryCompleted && (!transferEnabled || isResaleCompleted)) {
                resaleButton.setEnabled(true);
                if (!transferEnabled) {
                    resaleButton.setText(AppStringIds.ticket_revoke_button);
                }
            } else {
                resaleButton.setEnabled(false);
            }
        }
    }

    /**
     * Holds the current tickets plus the sponsors and fixtures. showTickets replaces all three
     * before dispatching a diff, so sponsors and fixtures stay null until the first showTickets
     * call.
     */
    private static class TicketAdapter extends RecyclerView.Adapter<TicketViewHolder> {
        private final OnCancelClickListener onCancelClick;
        private final OnTransferClickListener onTransferClick;
        private final OnVisitorInfoClickListener onVisitorInfoClick;
        private List<TicketDetail> tickets;
        private List<Sponsor> sponsors;
        private FixturesEntry[] fixtures;

        public TicketAdapter(List<TicketDetail> tickets,
                             OnCancelClickListener onCancelClick,
                             OnTransferClickListener onTransferClick,
                             OnVisitorInfoClickListener onVisitorInfoClick) {
            this.tickets = tickets;
            this.onCancelClick = onCancelClick;
            this.onTransferClick = onTransferClick;
            this.onVisitorInfoClick = onVisitorInfoClick;
        }

        @NonNull
        @Override
        public TicketViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return new TicketViewHolder(parent.getContext(), parent);
        }

        @Override
        public void onBindViewHolder(@NonNull TicketViewHolder holder, int position) {
            // A failure while binding one ticket is logged, and that card stays partly filled
            // instead of crashing the pager.
            TicketDetail t = tickets.get(position);
            try {
                holder.bind(t,
                        onCancelClick,
                        onTransferClick,
                        onVisitorInfoClick,
                        fixtures,
                        sponsors);
            } catch (Exception e) {
                Timber.e(e, "onBindViewHolder");
            }
        }

        @Override
        public int getItemCount() {
            return tickets.size();
        }
    }

    private interface OnCancelClickListener {
        void onCancelClick(TicketDetail ticket);
    }

    private interface OnTransferClickListener {
        void onTransferClick(TicketDetail ticket);
    }

    private interface OnVisitorInfoClickListener {
        void onVisitorInfoClick(TicketDetail ticket);
    }

    /**
     * Moves each page toward the centre by 44dp per page of distance. At position 1 the next card
     * shifts 44dp left, and at -1 the previous card shifts 44dp right, so both neighbours peek in
     * at the sides.
     */
    private static class TicketPageTransformer implements ViewPager2.PageTransformer {
        @Override
        public void transformPage(@NonNull View page, float position) {
            // position: -1.0 左, 0.0 表示, 1.0 右
            float offset = -position * DimenUtils.dpToPx(page.getContext(), 44);
            page.setTranslationX(offset);
        }
    }

    /**
     * Tells DiffUtil how the ticket list changed. Contents count as changed when the ticket
     * differs or when the sponsor or fixture for its day differs, so banners or fixtures that
     * arrive later rebind the existing cards.
     */
    private static class TicketDiffCallback extends DiffUtil.Callback {
        private final List<TicketDetail> oldTickets;
        private final List<TicketDetail> newTickets;
        private final List<Sponsor> oldSponsors;
        private final List<Sponsor> newSponsors;
        private final FixturesEntry[] oldFixtures;
        private final FixturesEntry[] newFixtures;

        public TicketDiffCallback(List<TicketDetail> oldTickets, List<TicketDetail> newTickets,
                                  List<Sponsor> oldSponsors, List<Sponsor> newSponsors,
                                  FixturesEntry[] oldFixtures, FixturesEntry[] newFixtures) {
            this.oldTickets = oldTickets;
            this.newTickets = newTickets;
            this.oldSponsors = oldSponsors;
            this.newSponsors = newSponsors;
            this.oldFixtures = oldFixtures;
            this.newFixtures = newFixtures;
        }

        @Override
        public int getOldListSize() {
            return oldTickets.size();
        }

        @Override
        public int getNewListSize() {
            return newTickets.size();
        }

        /**
         * Items are the same when they are the same object or share a ticketId, so a reloaded
         * ticket is treated as an update, not a remove and insert.
         */
        @Override
        public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
            TicketDetail oldTicket = oldTickets.get(oldItemPosition);
            TicketDetail newTicket = newTickets.get(newItemPosition);
            return oldTicket == newTicket || Objects.equals(oldTicket.ticketId, newTicket.ticketId);
        }

        /**
         * Looks up the sponsor and fixture for each side's day key and compares them along with
         * the ticket itself. Anything that cannot be looked up stays null on that side.
         */
        @Override
        public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
            TicketDetail oldTicket = oldTickets.get(oldItemPosition);
            TicketDetail newTicket = newTickets.get(newItemPosition);

            Sponsor oldSponsor = null;
            Sponsor newSponsor = null;
            FixturesEntry oldFixture = null;
            FixturesEntry newFixture = null;

            try {
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());

                Date oldDate = DateParser.parse(oldTicket.startOn);
                String oldDateStr = formatter.format(Objects.requireNonNull(oldDate));

                oldSponsor = OptionalList.of(oldSponsors)
                        .find(s -> isOldSponsorOnDate(oldDateStr, s));

                oldFixture = OptionalList.ofArray(oldFixtures)
                        .find(fix -> isOldFixtureOnDate(formatter, oldDateStr, fix));

                // The new-side lookup is nested inside the old-side try. If the old start date
                // fails, both sides keep null sponsor and fixture, and only the tickets decide the
                // result.
                try {
                    Date newDate = DateParser.parse(newTicket.startOn);
                    String newDateStr = formatter.format(Objects.requireNonNull(newDate));

                    newSponsor = OptionalList.of(newSponsors)
                            .find(s -> isNewSponsorOnDate(newDateStr, s));

                    newFixture = OptionalList.ofArray(newFixtures)
                            .find(fix -> isNewFixtureOnDate(formatter, newDateStr, fix));
                } catch (Exception ignore) {
                }
            } catch (Exception ignore) {
            }

            return oldTicket.equals(newTicket) &&
                    Objects.equals(oldSponsor, newSponsor) &&
                    Objects.equals(oldFixture, newFixture);
        }

        private static boolean isOldSponsorOnDate(String dateStr, Sponsor s) {
            return Objects.equals(s.date, dateStr);
        }

        /**
         * Unlike the card's isFixtureOnDate, these fixture helpers match by day alone and do not
         * require a second subtitle.
         */
        private static boolean isOldFixtureOnDate(SimpleDateFormat formatter, String dateStr, FixturesEntry fix) {
            return Objects.equals(formatter.format(fix.kickOffTimeUTC), dateStr);
        }

        private static boolean isNewSponsorOnDate(String dateStr, Sponsor s) {
            return Objects.equals(s.date, dateStr);
        }

        private static boolean isNewFixtureOnDate(SimpleDateFormat formatter, String dateStr, FixturesEntry fix) {
            return Objects.equals(formatter.format(fix.kickOffTimeUTC), dateStr);
        }
    }

    /**
     * Reuses this instance for a new ticket id: it clears the cards, then loads only that ticket.
     * Intents without a ticket id leave the pager empty.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        if (intent != null) {
            // Clears the old cards first so that updateTicket, finding an empty list, shows the
            // new ticket as the only card.
            showTickets(Collections.emptyList());

            String ticketId = intent.getStringExtra("extra_ticket_id");
            if (ticketId == null) { return; }
            loadTicketById(ticketId);
        }
    }

    public void back(View view) {
        finish();
    }

    /**
     * Resumes the request queue, then loads whatever is still missing. Banners load until one
     * parse succeeds, and tickets load only until the first showTickets call, so returning to the
     * screen does not refetch them.
     */
    @Override
    public void onStart() {
        super.onStart();

        if (requestQueue != null) {
            requestQueue.start();
        }

        if (!sponsorsLoaded) {
            fetchBanners();
        }

        if (!ticketsLoaded) {
            // Venue mode applies when either a start time or a non-zero venue id came with the
            // intent; otherwise a single ticket id is required.
            if (startTime != null || venueId != 0) {
                loadTickets();
            } else {
                String ticketId = this.getIntent().getStringExtra("extra_ticket_id");
                if (ticketId == null) { return; }

                loadTicketById(ticketId);
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * Builds Sponsor objects from the "banners" array. Missing keys become whatever
     * JsonUtils.optString gives, and only a full successful parse sets sponsorsLoaded.
     */
    private void parseBanners(JSONObject response) {
        try {
            JSONArray banners = response.getJSONArray("banners");
            sponsors = new ArrayList<>();

            for (int i = 0; i < banners.length(); i++) {
                JSONObject banner = banners.getJSONObject(i);
                Sponsor sponsor = new Sponsor();
                sponsor.date = JsonUtils.optString(banner, "date");
                sponsor.image = JsonUtils.optString(banner, "image");
                sponsor.url = JsonUtils.optString(banner, "buttonDestinationURL");
                sponsor.description = JsonUtils.optString(banner, "description");
                sponsors.add(sponsor);
            }

            sponsorsLoaded = true;
        } catch (JSONException ex) {
            // A missing or malformed array leaves an empty sponsor list and sponsorsLoaded false,
            // so the next onStart fetches again.
            sponsors = Collections.emptyList();
        }

        // Cards already on screen are redrawn so that heights and sponsor images take the new
        // banners into account.
        if (ticketsLoaded) {
            showTickets(adapter.tickets);
        }
    }

    /**
     * Stores the fixtures and redraws any cards already shown, so that their team logos and
     * heights update.
     */
    private void onFixturesLoaded(FixturesEntry[] fixtures) {
        this.fixtures = fixtures;

        if (ticketsLoaded) {
            showTickets(adapter.tickets);
        }
    }

    /**
     * The result itself is ignored. Any return from the share sheet reloads the pending ticket
     * once, and clearing the id stops a later result from reloading it again.
     */
    private void onTransferResult(ActivityResult activityResult) {
        if (pendingTicketId != null) {
            loadTicketById(pendingTicketId);
            pendingTicketId = null;
        }
    }

    /**
     * Opens the ticket list with CLEAR_TOP, which brings an existing list instance to the front
     * and removes activities above it, then closes this screen.
     */
    private void onSeeAllClick(View sender) {
        PageViewTracker.forElement("Tickets", "SeeAll").send();
        startActivity(new Intent(this, TicketListActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
        finish();
    }

    /**
     * Opens My Page and closes this screen. It also closes the ticket list, if the application
     * still holds a live reference to it, so going back from My Page skips both ticket screens.
     */
    private void onMypageClick(View view) {
        PageViewTracker.forElement("Tickets", "Mypage").send();

        startActivity(new Intent(this, MyPageActivity.class));

        finish();

        // finish TicketListActivity
        Reference<?> reference = NullSafeUtils.mapIfPresent(MainApplication.fromContext(this),
                app -> app.findActivity(TicketListActivity.class));
        if (reference != null && reference.get() != null) {
            ((Activity) reference.get()).finish();
        }
    }

    /**
     * Asks the user to confirm a resale request; only the confirm button continues to the request.
     */
    private void showCancelDialog(TicketDetail ticket) {
        new AlertDialog.Builder(this)
                .setMessage(AppStringIds.resale_confirm_message)
                .setNegativeButton(AppStringIds.cancel, null)
                .setPositiveButton(AppStringIds.resale_confirm_button, (dialog, which) -> {
                            onCancelConfirmed(ticket, dialog, which);
                        }).show();
    }

    /**
     * Starts the resale request for the confirmed ticket; the dialog and button arguments are not
     * read.
     */
    private void onCancelConfirmed(@NonNull TicketDetail ticket, DialogInterface dialog, int which) {
        cancelResale(ticket.ticketId);
    }
}
