/*
 * Shows the stamp card screen: how many attendances are still needed for the next reward, a period
 * indicator, and a grid of up to five target days, each drawn with a team logo when both an
 * attendance log and a fixture fall on that day. onCreate starts two loads side by side, fixtures
 * through FixturesLoader and stamp data through StampRepository. Each completion ends in
 * refreshHeader, so the grid is rebuilt from whichever of the two has arrived, and the shared
 * WeldeTorData holds the stamp state. Header taps open a guide dialog or the reward list, and
 * coming back from the reward list reloads the stamp data.
 */
package tv.tok.visselkobe.ui.activities.stamp;

import app.binding.LinearTextBinding;
import app.binding.ScreenDetailBinding;
import app.binding.SectionListBinding;
import app.binding.StampDayItemBinding;
import app.binding.StampNumberItemBinding;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.text.util.LinkifyCompat;
import androidx.recyclerview.widget.GridLayoutManager;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import fixtures.FixturesLoader;

import weldetor.RewardDialogController;
import weldetor.WeldeTorData;
import weldetor.StampDayCell;

import app.ui.adapters.BindingAdapter;
import app.ui.adapters.BindingViewHolder;
import app.ui.adapters.MultiTypeAdapter;

import belvetix.StampRepository;

import tv.tok.visselkobe.AnimIds;
import tv.tok.visselkobe.LayoutIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.core.idsdk.ErrorDialogHelper;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.soldanor.FixturesEntry;
import tv.tok.visselkobe.model.AttendanceLogModel;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.utils.CollectionUtils;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.NullSafeUtils;

public class StampActivity extends AppCompatActivity {
    private ScreenDetailBinding binding;
    private FixturesLoader fixturesLoader;
    /**
     * Holds the last loaded stamp data; onStampsLoaded updates it, and refreshHeader and
     * buildDayItems read it.
     */
    private final WeldeTorData state = new WeldeTorData();
    /**
     * Created by the first showProgress call and reused for every later load.
     */
    private Dialog progressDialog;
    /**
     * Built on the first showUseGuide call and kept, so later taps only show it again; StampSpan
     * also dismisses it.
     */
    private Dialog guideDialog = null;
    private RewardDialogController exchanger = null;
    private ActivityResultLauncher<Intent> resultLauncher;
    private final MultiTypeAdapter adapter = new MultiTypeAdapter();
    /**
     * Stays null until the fixtures loader calls back, so day cells built before then carry no
     * fixture.
     */
    private List<FixturesEntry> fixtures = null;

    /**
     * These package-level accessors let StampSpan, a separate class in this package, reach the
     * private guide dialog and result launcher.
     */
    static Dialog getGuideDialog(StampActivity activity) {
        return activity.guideDialog;
    }

    static ActivityResultLauncher getPrivilegeLauncher(StampActivity activity) {
        return activity.resultLauncher;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        PageViewTracker.trackPageView("StampTopViewController");
        binding = ScreenDetailBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Fixtures and stamps load at the same time, the order of their callbacks is not fixed,
        // and both callbacks end in refreshHeader.
        fixturesLoader = new FixturesLoader(this, this::onFixturesLoaded);
        fixturesLoader.start();
        setupViews();
        // The first load forces with true, while a return from the reward list reloads with false.
        loadStamps(true);

        // Registered in onCreate because the Activity Result API requires registration before the
        // activity is started; launches only follow user taps.
        resultLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), this::onLauncherResult);
    }

    private void setupViews() {
        binding.coverImage.setOnClickListener(this::onBackClicked);
        binding.subtitleText.setOnClickListener(this::onUseGuideClicked);
        binding.cardTop.setOnClickListener(this::onPrivilegeClicked);

        final int spanCount = 4;
        final GridLayoutManager layoutManager = new GridLayoutManager(this, spanCount);
        layoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Positions 0 and 4 hold the two row headers and take all four spans, while each
                // day cell takes one. With five days the items are header, three days, header, two
                // days, so each row of days sits under its own full-width header and the fourth
                // column of each row stays empty.
                return position == 0 || position == 4 ? spanCount : 1;
            }
        });

        // Integer items are string resource ids drawn as row headers, and StampDayCell items are
        // day stamps, so buildDayItems must produce only these two types.
        adapter.registerBinding(Integer.class, StampNumberItemBinding::inflate, StampActivity::bindTitle);
        adapter.registerBinding(StampDayCell.class, StampDayItemBinding::inflate, this::bindDay);
        binding.recyclerView.setLayoutManager(layoutManager);
        binding.recyclerView.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Stops the fixtures loader started in onCreate.
        if (fixturesLoader != null) {
            fixturesLoader.stop();
        }
    }

    private void retryAfterError() {
        loadStamps(true);
    }

    /**
     * Hides the progress dialog and blanks the remaining-count text so a stale number does not
     * stay on screen. A RequestError gets its own dialog whose retry always reloads with
     * force=true. Any other error gets the generic dialog with the caller's retry, and that
     * dialog's other action closes the screen.
     */
    private void handleError(Throwable err, Runnable retryAction) {
        showProgress(false);
        binding.textOne.setText("");
        if (err instanceof RequestError) {
            RequestErrorDialog.show(this, (RequestError) err, this::retryAfterError);
        } else {
            ErrorDialogHelper.INSTANCE.showErrorDialog(this, err, retryAction, this::finish);
        }
    }

    private void onBackClicked(View view) {
        finish();
    }

    private void onUseGuideClicked(View view) {
        PageViewTracker.forElement("Stamp", "UseGuide").send();
        showUseGuide();
    }

    private void launchStampList(ActivityResultLauncher launcher) {
        launcher.launch(StampListActivity.createIntent(this));
    }

    private void onPrivilegeClicked(View view) {
        PageViewTracker.forElement("Stamp", "Privilege").send();
        // Opens the reward list through the result launcher, so onLauncherResult reloads the
        // stamps when the user comes back.
        NullSafeUtils.ifPresent(resultLauncher, this::launchStampList);
    }

    private static void bindTitle(StampNumberItemBinding holder, Integer strId) {
        holder.titleText.setText(strId);
    }

    private void bindDay(StampDayItemBinding holder, StampDayCell data) {
        // The frame is selected only when the day was attended and a fixture falls on it; an
        // attendance without a fixture is still drawn as a plain date.
        holder.stampFrame.setSelected(data.attended && data.fixture != null);

        if (data.attended && data.fixture != null) {
            holder.teamLogo.setVisibility(View.VISIBLE);
            holder.dateText.setVisibility(View.GONE);
            // When homeTeamId equals "136" the away team's logo is loaded, otherwise the home
            // team's.
            if ("136".equals(data.fixture.homeTeamId)) {
                Glide.with(holder.teamLogo).load(data.fixture.awayTeamLogoURL).into(holder.teamLogo);
            } else {
                Glide.with(holder.teamLogo).load(data.fixture.homeTeamLogoURL).into(holder.teamLogo);
            }
        } else {
            holder.teamLogo.setVisibility(View.GONE);
            holder.dateText.setVisibility(View.VISIBLE);

            // Placeholder cells built from a null date fall into this branch; when toCalendar
            // gives null, the missing-date text is shown instead.
            final Calendar targetCal = DateUtils.toCalendar(data.date);
            if (targetCal == null) {
                holder.dateText.setText(getString(ThemeIds.stampDateMissing));
            } else {
                // Calendar.MONTH is zero-based, so March 5 gives 2 + 1 = 3 and the format gets the
                // arguments 3 and 5.
                holder.dateText.setText(getString(ThemeIds.stampDateFormat,
                        targetCal.get(Calendar.MONTH) + 1,
                        targetCal.get(Calendar.DAY_OF_MONTH)));
            }
        }
    }

    /**
     * Parses the log's attend time, which has milliseconds and a zone offset, and compares only
     * the calendar day with the target date, so any time within that day counts.
     */
    private static boolean isAttendedOn(Date targetDate, AttendanceLogModel log) {
        final String format = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
        return DateUtils.isSameDayOf(targetDate,
                DateUtils.parseDate(log.getAttendDatetime(), format));
    }

    /**
     * A fixture matches by the day of its UTC kick-off time.
     */
    private static boolean isFixtureOn(Date targetDate, FixturesEntry entry) {
        return DateUtils.isSameDayOf(targetDate, entry.kickOffTimeUTC);
    }

    /**
     * Any result from the reward list, a cancel included, reloads the stamps with force=false.
     */
    private void onLauncherResult(ActivityResult result) {
        loadStamps(false);
    }

    /**
     * The generic retry keeps the original force flag.
     */
    private void handleLoadError(boolean force, Throwable err) {
        handleError(err, () -> reloadStamps(force));
    }

    private void reloadStamps(boolean force) {
        loadStamps(force);
    }

    /**
     * Replaces the whole fixture list and redraws, so the grid gains its logos even when the
     * stamps loaded first.
     */
    private void onFixturesLoaded(FixturesEntry[] entries) {
        fixtures = Arrays.asList(entries);
        refreshHeader();
    }

    private void onStampsLoaded(StampRepository.StampData result) {
        // The progress dialog is closed first so that a null result still leaves the screen
        // usable; on null, the state and the grid stay as they were.
        showProgress(false);

        if (result == null) {
            return;
        }
        state.update(result.weldeTor, result.attendance, result.stampTargetDay);

        refreshHeader();

        NullSafeUtils.ifPresent(exchanger, this::renderExchange);
    }

    private void renderExchange(RewardDialogController exchanger) {
        exchanger.onWeldeTorLoaded(state);
    }

    /**
     * Shows the progress dialog, then hands the activity lifecycle, the force flag and both
     * callbacks to the shared StampRepository; onStampsLoaded or handleLoadError closes the dialog
     * again.
     */
    private void loadStamps(boolean force) {
        showProgress(true);
        StampRepository.getInstance()
                .loadStampData(
                        getLifecycle(),
                        force,
                        this::onStampsLoaded,
                        err -> handleLoadError(force, err));
    }

    private void dismissGuide(View view) {
        NullSafeUtils.ifPresent(guideDialog, Dialog::dismiss);
    }

    private static LinearTextBinding inflateGuideItem(LayoutInflater inflater, ViewGroup parent) {
        return LinearTextBinding.inflate(inflater, parent, false);
    }

    private void bindGuideRow(List<String> guides, BindingViewHolder<LinearTextBinding> holder, LinearTextBinding binding, String item, int position) {
        // The last guide line carries a link to the reward list
        if (position == guides.size() - 1) {
            final SpannableString spannableString = new SpannableString(item);
            // The span covers characters 17 to 24 of the last guide line (end index 25 is
            // exclusive), so that string needs at least 25 characters or setSpan throws. Linkify
            // then adds links for the text patterns Linkify.ALL covers.
            spannableString.setSpan(new StampSpan(this), 17, 25, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
            LinkifyCompat.addLinks(spannableString, Linkify.ALL);

            binding.textView.setText(spannableString);
            // Without LinkMovementMethod, the clickable spans would get no taps.
            binding.textView.setMovementMethod(LinkMovementMethod.getInstance());
        } else {
            binding.textView.setText(item);
        }
    }

    private void showUseGuide() {
        // Reuses the dialog built on an earlier call instead of inflating a new one.
        if (guideDialog != null) {
            guideDialog.show();
            return;
        }

        final String[] guideList = getResources().getStringArray(LayoutIds.useGuideItems);
        final List<String> guides = Arrays.asList(guideList);

        final SectionListBinding binding = SectionListBinding.inflate(getLayoutInflater());
        final BindingAdapter<LinearTextBinding, String> adapter =
                new BindingAdapter<LinearTextBinding, String>(
                        guides,
                        StampActivity::inflateGuideItem,
                        (holder, binding1, item, position) -> bindGuideRow(guides, holder, binding1, item, position));
        binding.recyclerView.setAdapter(adapter);

        // The dialog is not cancelable, so back and outside taps do not close it; only the card
        // tap below or the StampSpan link dismisses it.
        guideDialog = new AlertDialog
                .Builder(this, AnimIds.guideDialogTheme)
                .setView(binding.getRoot())
                .setCancelable(false)
                .show();
        binding.cardView.setOnClickListener(this::dismissGuide);
    }

    /**
     * Keeps one progress dialog for the activity's whole life and only toggles it; the isShowing
     * checks make repeated show or hide calls do nothing.
     */
    private void showProgress(boolean show) {
        Dialog dialog = progressDialog;
        if (dialog == null) {
            final ProgressBar progressBar = new ProgressBar(this);

            dialog = new Dialog(this, AnimIds.progressDialogTheme);
            dialog.setContentView(progressBar);
            dialog.setCancelable(false);

            progressDialog = dialog;
        }

        if (show && !dialog.isShowing()) {
            dialog.show();
        } else if (!show && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Builds the grid items from the target dates. A null date yields an empty, unattended cell.
     * Otherwise a day counts as attended when any log falls on it, and the first fixture on that
     * day is attached.
     */
    private List<Object> buildDayItems() {
        ArrayList<Object> itemList = new ArrayList<>();

        final List<AttendanceLogModel> logList =
                state.getAttendanceLogs();
        final List<FixturesEntry> fixtureList = fixtures;

        List<Date> dateList = state.getTargetDates();
        // Only the first five dates are used: three in the first row and two in the second.
        for (int i = 0; i < dateList.size() && i < 5; ++i) {
            Date date = dateList.get(i);
            if (date == null) {
                itemList.add(new StampDayCell(null, false, null));
                continue;
            }

            boolean attended = CollectionUtils.anyMatch(
                    logList,
                    log -> isAttendedOn(date, log));
            FixturesEntry fixture = CollectionUtils.findFirst(
                    fixtureList,
                    item -> isFixtureOn(date, item));
            itemList.add(new StampDayCell(date, attended, fixture));
        }

        // Headers are added only when there is at least one day cell, so an empty card shows an
        // empty grid; the second one only once the first row has its three days.
        if (itemList.size() != 0) {
            itemList.add(0, Integer.valueOf(ThemeIds.firstRowHeader));
            // Worked sizes: two dates give [header, d0, d1] and no second header. Three dates give
            // [header, d0, d1, d2] with the second header appended at index 4. Five dates give
            // header, three days, header, two days, which is the layout the span lookup expects.
            if (itemList.size() >= 4) {
                itemList.add(4, Integer.valueOf(ThemeIds.secondRowHeader));
            }
        }
        return itemList;
    }

    /**
     * Called after each load; it reads whatever state and fixtures hold at that moment.
     */
    private void refreshHeader() {
        binding.subtitleText.setTypeface(binding.subtitleText.getTypeface(), Typeface.BOLD);
        binding.cardBottom.setVisibility(View.VISIBLE);
        binding.spacer.setVisibility(View.GONE);

        // Update left count
        final int nextThreshold = state.getNextThreshold();
        // The remaining attendances are clamped at zero: a threshold of 5 with 3 attendances shows
        // "2", and with 7 attendances shows "0".
        final String countText = String.valueOf(Math.max(nextThreshold - state.getAttendanceCount(), 0));
        binding.textOne.setText(countText);

        // Update period indicator
        if (TextUtils.isEmpty(state.getStartDatetime()) || TextUtils.isEmpty(state.getEndDatetime())) {
            binding.secondaryGroup.setVisibility(View.GONE);
            binding.mainGroup.setVisibility(View.GONE);
        } else {
            // in period?
            final boolean isInPeriod = RewardDialogController.isInPeriod(state.getStartDatetime(), state.getEndDatetime());

            binding.secondaryGroup.setVisibility(isInPeriod ? View.VISIBLE : View.GONE);
            binding.mainGroup.setVisibility(isInPeriod ? View.GONE : View.VISIBLE);
        }

        // Update date list
        adapter.setItems(buildDayItems());
    }
}
