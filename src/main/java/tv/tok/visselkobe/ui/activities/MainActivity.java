/*
 * Runs the app's main screen: a drawer menu, a custom app bar, a bottom navigation bar and one
 * fragment container whose contents pushFragment swaps and a private backStack list lets the user
 * pop back through. Most navigation, whether from bar taps, home-screen callbacks, notification,
 * route and geofence intents or live-match updates, goes through an open helper that first tries
 * popToFragment to reuse a stacked fragment and pushes a new one only when none is found; both
 * paths end in updateAppBar and updateNavigationSelection. The ticket, my-page and logout flows
 * share one chain: the ID SDK loads an open id, decryptToken turns it into a token, and a Volley
 * request to the ticket API logs in or out before the next screen opens, with a shared loading
 * view and error dialogs that offer a retry. Login results come back either through
 * onActivityResult request codes or through two activity-result launchers registered in onCreate.
 */
package tv.tok.visselkobe.ui.activities;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.util.Consumer;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.material.appbar.AppBarLayout;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.valvilio.tech.mobile.inappmessaging.runtime.InAppMessaging;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jetbrains.annotations.Contract;

import tv.tok.visselkobe.AnimIds;
import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.designsystem.navigation.BridgeBus;
import tv.tok.visselkobe.core.designsystem.navigation.BridgeEvent;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.feature.bridge.ComposeBridgeActivity;
import tv.tok.visselkobe.geo.GeoNotificationHelper;
import tv.tok.visselkobe.soldanor.Match;
import tv.tok.visselkobe.soldanor.MatchesClient;
import tv.tok.visselkobe.soldanor.MatchesListener;
import tv.tok.visselkobe.soldanor.NewsArticle;
import tv.tok.visselkobe.soldanor.PlayerCard;
import tv.tok.visselkobe.model.VkAction;
import tv.tok.visselkobe.core.idsdk.ErrorDialogHelper;
import tv.tok.visselkobe.pitari.PitariUtil;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.TicketApi;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.utils.AesGcmCipher;
import tv.tok.visselkobe.ui.MainRouteType;
import tv.tok.visselkobe.ui.activities.mypage.MyPageActivity;
import tv.tok.visselkobe.ui.activities.stamp.StampActivity;
import tv.tok.visselkobe.ui.fragments.home.HomeFragment;
import tv.tok.visselkobe.ui.fragments.playercards.PlayerWebFragment;
import tv.tok.visselkobe.ui.fragments.playercards.PlayerDetailFragment;
import tv.tok.visselkobe.ui.fragments.playercards.SquadFragment;
import tv.tok.visselkobe.ui.fragments.playercards.PlayersRepository;
import tv.tok.visselkobe.ui.fragments.stadium.NewStadiumFragment;
import tv.tok.visselkobe.ui.fragments.wallpager.WallpaperFragment;
import tv.tok.visselkobe.ui.sharedviews.CustomAppBarView;
import tv.tok.visselkobe.ui.sharedviews.NavigationBar;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.utils.AesGcmCipher;
import tv.tok.visselkobe.utils.PermissionUtils;
import tv.tok.visselkobe.utils.StringUtils;
import app.binding.DrawerScreenBinding;
import app.competitions.CompetitionsFragment;
import fragments.BaseFragment;
import fragments.WebFragment;
import goods.GoodsFragment;
import app.match.MatchAreaFragment;
import resids.AppStringIds;
import session.FanClubLauncher;
import session.RouteIntents;
import session.SessionCleaner;
import tickets.TicketsFragment;

public class MainActivity extends MainActivityBase {

    /**
     * Request codes that let onActivityResult tell apart the places that start LoginActivity with
     * startActivityForResult: the drawer login label, the ticket icon together with the logout
     * paths after ticket errors, and a ticket-receive link whose code waits in pendingUri.
     */
    private static final int LOGIN_REQUEST_CODE = 1029;
    private static final int LOGIN_REQUEST_CODE_FROM_EXT_LINK = 1030;
    private static final int LOGIN_REQUEST_CODE_FROM_TICKET = 1032;

    /**
     * Static, so it outlives this activity instance; onCreate reads it and clears it, so the guest
     * countdown moves at most once for each time it is set to true.
     */
    public static boolean guestLoginPending;
    /**
     * Defers work to a later main-thread message, such as handling intents after onStart or
     * onNewIntent returns, and selecting a match tab after a fragment transaction has been
     * scheduled.
     */
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private String youtubeSeeAllTitle;
    private String newsSeeAllTitle;
    private boolean youtubeSeeAllEnabled;
    private boolean newsSeeAllEnabled;
    private DrawerScreenBinding binding;
    private DrawerLayout drawerLayout;
    private View statusBarSpacer;
    private TextView loginLabel;
    private TextView accountMenuItem;
    private NavigationBar navigationBar;
    /**
     * The fragment now in the container; it is never itself in backStack. Most open helpers
     * compare against it to skip reopening the screen already shown.
     */
    private BaseFragment currentFragment;
    private HomeFragment homeFragment;
    /**
     * Stays null when AppState.debugEnabled is set, so onStart and onStop check for null before
     * connecting or disconnecting.
     */
    private MatchesClient soldanorClient;
    /**
     * Set from the match that MatchUpdateListener finds flagged as current, and cleared again in
     * onStart and onStop.
     */
    private String currentMatchId;
    /**
     * The previous update's current match; MatchUpdateListener compares against it so that a live
     * match is opened automatically only when it turns live.
     */
    private Match currentMatch;
    private AppBarLayout appBarLayout;
    private CustomAppBarView appBarView;
    /**
     * Lets onStart handle the launch intent on the first start only, not on every return from the
     * background.
     */
    private boolean started;
    private String goodsUrl;
    private String fanClubUrl;
    private boolean goodsLinkEnabled;
    private String ticketsUrl;
    private String storeUrl;
    private boolean ticketsLinkEnabled;
    private RequestQueue requestQueue;
    private MainViewModel viewModel;
    private ActivityResultLauncher<Intent> loginLauncher;
    private ActivityResultLauncher<Intent> stampLauncher;
    private String youtubeSeeAllUrl;
    private String newsSeeAllUrl;

    @TargetApi(33)
    private final String postNotificationPermission = "android.permission.POST_NOTIFICATIONS";
    /**
     * Fragments covered by pushFragment, oldest first; the last entry is the one the back button
     * returns to. popToStackIndex removes the entry it shows and every entry above it.
     */
    private final List<BaseFragment> backStack = new ArrayList<>();
    /**
     * Set while a ticket flow runs so that repeated ticket icon taps are ignored; the success
     * screens, a null token, an SDK error and the request failure action clear it.
     */
    private boolean ticketLoading = false;
    /**
     * Copied from a ticket-link intent; once it is true, every later hideTicketProgress call
     * finishes this activity, whether the flow succeeded or failed.
     */
    private boolean finishOnHide = false;
    /**
     * Holds the ticket code, not a URI, while the user logs in; onActivityResult resumes
     * startTicketLogin with it and then clears it.
     */
    private String pendingUri = null;
    /**
     * Top system inset in pixels, stored by onApplyInsets so that updateAppBar can restore the
     * spacer after PlayerDetailFragment has collapsed it to zero.
     */
    public int statusBarHeight = 0;
    /**
     * Works like ticketLoading, but for the my-page flow started from the app bar icon.
     */
    private boolean mypageLoading = false;

    /**
     * Logged in: asks for confirmation, then logs out through the ticket API before clearing the
     * local session. Logged out: opens login with LOGIN_REQUEST_CODE, whose OK result only
     * refreshes the label.
     */
    private void onLoginLabelClick(View view) {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            confirmLogout(() -> logout());
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class), LOGIN_REQUEST_CODE);
            drawerLayout.closeDrawer(GravityCompat.START);
        }
    }

    /**
     * Hands the url to whatever app handles ACTION_VIEW, normally the external browser, instead of
     * the in-app WebActivity.
     */
    private void openUrlInBrowser(String url) {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * Tracks the tap, then opens the policy inside the in-app WebActivity with its navigation bar
     * shown.
     */
    private void onPrivacyPolicyClick(View view) {
        PageViewTracker.forElement("Menu", "PrivacyPolicy").send();
        openWebPage("https://privacy.group.example/", getString(AppStringIds.privacyPolicyTitle));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    private void onAppAgreementClick(View view) {
        PageViewTracker.forElement("Menu", "AppAgreement").send();
        // Picks the English agreement page only when the app language code equals Locale.ENGLISH's
        // code "en"; every other language gets the default page.
        openWebPage(Locale.ENGLISH.getLanguage().equals(AppState.languageCode)
                        ? "https://www.club.example/app/rule/english.html"
                        : "https://www.club.example/app/rule.html",
                getString(AppStringIds.appAgreementTitle));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Opens the libraries screen through the bridge activity and then closes the drawer.
     */
    private void onHelpClick(View view) {
        ComposeBridgeActivity.openLibraries(this);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * First step of the ticket-receive chain: open id, then decryptToken, then ticket API login,
     * then TicketReceiveActivity for this code. ticketLoading blocks the ticket icon until the
     * chain ends.
     */
    private void startTicketLogin(String code) {
        ticketLoading = true;
        showTicketProgress();
        // The SDK calls back off the main thread; the handlers show progress and dialogs.
        IdsdkTool.getInstance().loadOpenId(openId -> runOnUiThread(() -> onTicketReceiveTokenLoaded(code, openId)),
                error -> runOnUiThread(() -> onTicketReceiveTokenError(code, error)));
    }

    /**
     * Second step of the my-page chain. Unlike the ticket chains it passes ignoreError true, so a
     * failed ticket login still opens MyPageActivity and shows no error dialog.
     */
    private void onMyPageTokenLoaded(String openId) {
        String token = decryptToken(openId);
        if (token == null) {
            mypageLoading = false;
            hideTicketProgress();
            return;
        }
        sendTicketLogin(token, true, () -> openMyPage(), null);
    }

    /**
     * Goes through loginLauncher, so the result lands in onLoginResult, which starts the my-page
     * flow if the user is now logged in.
     */
    private void launchLoginForResult() {
        showLauncher(loginLauncher);
    }

    /**
     * The url, title and is_navigation_bar_visible extras are the same three keys that
     * openNewsPage, openScheduleFor and the see-all helpers pass to WebActivity.
     */
    private void openWebPage(String url, String title) {
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle b = new Bundle();
        b.putString("url", url);
        b.putString("title", title);
        b.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Clears the session, then opens login through loginLauncher; it is the second choice in the
     * my-page error dialog.
     */
    private void requireLogin() {
        SessionCleaner.logout(this, () -> launchLoginForResult());
    }

    /**
     * Creates the single HomeFragment that homeFragment holds for the activity's life;
     * showHomeFragmentNow and updateNavigationSelection compare against this instance. Its
     * listener turns home-screen taps into navigation.
     */
    private void setupHomeFragment() {
        homeFragment = new HomeFragment();
        homeFragment.setListener(new HomeFragment.HomeListener() {

            @Override
            public void openMatch(String matchId) {
                openMatchTab(matchId, false, null);
            }

            @Override
            public void openMatchList() {
                PageViewTracker.forElement("Top", "Standing").send();
                openMatchesTabFor("standings");
            }

            @Override
            public void openArticle(NewsArticle article) {
                // Only the types "article" and "youtube" lead anywhere; an article of any other
                // type is ignored.
                if (article.type.equals("article")) {
                    PageViewTracker.forElement("Top", "News")
                            .addParam("id", article.id)
                            .addParam("title", article.title)
                            .send();
                    openNewsPage(getString(AppStringIds.newsTitle), article.url);
                } else if (article.type.equals("youtube")) {
                    PageViewTracker.forElement("Top", "YouTubeVideo")
                            .addParam("id", article.url)
                            .addParam("title", article.title)
                            .send();
                    // The video opens in WebActivity as a watch page built from youTubeId, while
                    // the tracked id is the article url.
                    openNewsPage(getString(AppStringIds.videoTitle), "https://www.youtube.com/watch?v=" + article.youTubeId);
                }
            }

            @Override
            public void openVideoList() {
                openYoutubeSeeAllFor();
            }

            @Override
            public void openNewsList() {
                openNewsSeeAllFor();
            }

            @Override
            public void openSchedule(String url, String title) {
                PageViewTracker.forElement("Top", "TeamSchedule").send();
                openScheduleFor(url, title);
            }

            // Forwards the team name to openTeamFor, which ignores it when a WallpaperFragment is
            // already stacked.
            @Override
            public void openTeam(String name) {
                openTeamFor(name);
            }
        });
        showHomeFragmentNow();
    }

    /**
     * The dialog offers a retry of the whole my-page flow, or a logout followed by the login
     * screen.
     */
    private void onMyPageTokenError(Throwable error) {
        mypageLoading = false;
        ErrorDialogHelper.INSTANCE.showErrorDialog(this, error, () -> startMyPageFlow(), () -> requireLogin());
        hideTicketProgress();
    }

    /**
     * Shows the last backStack entry, the one covered by the most recent push.
     */
    private void popFragment() {
        popToStackIndex(1);
    }

    /**
     * Ends the my-page flow, so mypageLoading is cleared before MyPageActivity opens.
     */
    private void openMyPage() {
        mypageLoading = false;
        startActivity(new Intent(this, MyPageActivity.class));
    }

    /**
     * count is the distance from the end of the stack: 1 shows the last entry, 2 the one below it.
     * With stack [Home, Squad] and count 2, index 0 (Home) is shown and both entries are removed,
     * leaving an empty stack. Returns false and changes nothing when the stack holds fewer than
     * count entries or when commit throws IllegalStateException, as it does once the activity
     * state has been saved.
     */
    private boolean popToStackIndex(int count) {
        final int stackSize = backStack.size();
        if (stackSize < count) return false;
        final int fragmentIndex = stackSize - count;
        final BaseFragment fragment = backStack.get(fragmentIndex);
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(AnimIds.fragmentEnter, AnimIds.fragmentExit);
        transaction.replace(ViewIds.fragmentContainer, fragment);
        try {
            // commit is asynchronous, unlike the commitNowAllowingStateLoss used by pushFragment,
            // so the revealed fragment attaches on a later main-thread pass.
            transaction.commit();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            return false;
        }
        // Tells the revealed fragment it is visible again, pairing with the onHidden call
        // pushFragment made when it covered it.
        fragment.onShown();
        // updateAppBar, called right below, sets the right button again from isRootTab, so its
        // final state follows that test.
        if (stackSize > count) {
            appBarView.setRightButtonVisible(true);
        } else {
            appBarView.setRightButtonVisible(false);
        }
        updateAppBar();
        // Removes the shown fragment and everything above it, because the shown one becomes
        // currentFragment, which is kept outside backStack.
        if (stackSize > fragmentIndex) backStack.subList(fragmentIndex, stackSize).clear();
        updateNavigationSelection();
        return true;
    }

    /**
     * Ends the ticket-list flow, so ticketLoading is cleared before the list opens.
     */
    private void openTicketList() {
        ticketLoading = false;
        startActivity(new Intent(this, TicketListActivity.class));
    }

    // Pops back to the newest stacked fragment of the given class and content id
    private boolean popToFragment(Class<? extends BaseFragment> fragmentClass, String contentId) {
        // count grows by one per step down from the end, so the last entry gives 1. A null
        // contentId matches fragments whose getContentId is also null, since TextUtils.equals
        // treats two nulls as equal. The class must match exactly, so a subclass does not count,
        // and currentFragment itself is never searched.
        int index = backStack.size() - 1;
        int count = 0;
        for (; index >= 0; index--) {
            count++;
            BaseFragment fragment = backStack.get(index);
            if (fragmentClass.equals(fragment.getClass()) && TextUtils.equals(contentId, fragment.getContentId())) {
                return popToStackIndex(count);
            }
        }
        return false;
    }

    /**
     * Given to the ticket-list login as its failure action, so that dismissing a failed request
     * frees the ticket icon again.
     */
    private void clearTicketFlag() {
        ticketLoading = false;
    }

    @Contract("_ -> new")
    private ActivityResultLauncher<Intent> registerActivityLauncher(ActivityResultCallback<ActivityResult> callback) {
        return registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), callback);
    }

    /**
     * Second step of the ticket-list chain: a null token ends the flow quietly; otherwise a ticket
     * login opens the list, and the request error dialog gets clearTicketFlag as its failure
     * action.
     */
    private void onTicketListTokenLoaded(String openId) {
        String token = decryptToken(openId);
        if (token == null) {
            ticketLoading = false;
            hideTicketProgress();
            return;
        }
        requestTicketLogin(token, () -> openTicketList(), () -> clearTicketFlag());
    }

    /**
     * Request code FROM_EXT_LINK makes a successful login restart the ticket-list flow in
     * onActivityResult.
     */
    private void openLoginScreen() {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("show_guest_option", false);
        startActivityForResult(intent, LOGIN_REQUEST_CODE_FROM_EXT_LINK);
    }

    /**
     * Second choice in the ticket-list error dialog: clears the session first and only then opens
     * login.
     */
    private void logoutAndOpenLogin() {
        SessionCleaner.logout(this, () -> openLoginScreen());
    }

    /**
     * Retry restarts the whole ticket-list flow; the other choice logs out and opens login, whose
     * OK result starts the flow again.
     */
    private void onTicketListTokenError(Throwable error) {
        ErrorDialogHelper.INSTANCE.showErrorDialog(this, error, () -> startTicketFlow(), () -> logoutAndOpenLogin());
        ticketLoading = false;
        hideTicketProgress();
    }

    /**
     * Reuses the same callback, so a logout whose open id failed to load tries again toward
     * onLogoutTokenLoaded.
     */
    private void retryLoadOpenId(Consumer<String> callback) {
        loadOpenId(callback);
    }

    /**
     * Passes no follow-up action, so the session is cleared without opening any screen or
     * refreshing the drawer label.
     */
    private void logoutOnly() {
        SessionCleaner.logout(this, null);
    }

    /**
     * The dialog offers a retry with the same callback, or a plain local logout.
     */
    private void onOpenIdError(Consumer<String> callback, Throwable error) {
        ErrorDialogHelper.INSTANCE.showErrorDialog(this, error, () -> retryLoadOpenId(callback), () -> logoutOnly());
    }

    /**
     * The response body is not read; success only hides the loading view and continues with
     * onSuccess.
     */
    private void onTicketLoginSuccess(Runnable onSuccess, String response) throws Exception {
        hideTicketProgress();
        onSuccess.run();
    }

    private void requestLocationPermission() {
        // The view model flag survives configuration changes, so a dialog that was showing before
        // a rotation is shown again even though the preference below is already false.
        boolean dialogShowing = (Boolean) viewModel.getShowLocationPermissionDialog().getValue();
        int hasLocation = PermissionUtils.hasPermission(this, "android.permission.ACCESS_COARSE_LOCATION")
                && PermissionUtils.hasPermission(this, "android.permission.ACCESS_FINE_LOCATION") ? 1 : 0;
        // With no dialog pending, nothing is asked once both coarse and fine location are granted.
        if (!dialogShowing && hasLocation != 0) {
            return;
        }
        final SharedPreferences preferences = AppState.getPreferences(this);
        boolean shouldRequest = preferences.getBoolean("should_request_location_permission", true);
        // The preference makes the first request a one-time event: after it, only a dialog still
        // pending in the view model gets past this point.
        if (!dialogShowing && !shouldRequest) {
            return;
        }
        if (shouldRequest) {
            viewModel.getShowLocationPermissionDialog().setValue(Boolean.TRUE);
        }
        // Cleared before the dialog appears, so a dismissed or refused dialog is not offered again
        // on a later launch.
        preferences.edit().putBoolean("should_request_location_permission", false).apply();
        // Both launchers are registered on every call, and this method runs from onCreate, where
        // registration is allowed. The background launcher is handed to the multi-permission
        // callback so it can follow up after coarse and fine are granted.
        ActivityResultLauncher<String> backgroundLauncher =
                PermissionUtils.registerPermission(this, granted -> onBackgroundLocationResult(granted));
        ActivityResultLauncher<String[]> locationLauncher =
                PermissionUtils.registerMultiplePermissions(this, results -> onLocationPermissionsResult(backgroundLauncher, results));
        // Dismissal by any route, the later button included, clears the view model flag through
        // onLocationDialogDismissed.
        new AlertDialog.Builder(this)
                .setOnDismissListener(dialog -> onLocationDialogDismissed(dialog))
                .setMessage(AppStringIds.locationPermissionMessage)
                .setNegativeButton(AppStringIds.locationPermissionLater, null)
                .setPositiveButton(AppStringIds.locationPermissionAllow, (dialog, which) -> onLocationDialogAllow(locationLauncher, dialog, which))
                .show();
    }

    /**
     * Keeps ignoreError false, so a retry that fails shows the error dialog again.
     */
    private void retryTicketLogin(String token, Runnable onSuccess, Runnable onFailure) {
        sendTicketLogin(token, false, onSuccess, onFailure);
    }

    /**
     * The account menu item is shown only to logged-in users, and the label switches between login
     * and logout text.
     */
    private void updateLoginLabel() {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            loginLabel.setText(AppStringIds.logout);
            accountMenuItem.setVisibility(View.VISIBLE);
        } else {
            loginLabel.setText(AppStringIds.login);
            accountMenuItem.setVisibility(View.GONE);
        }
    }

    /**
     * ignoreError is true only in the my-page flow: there the failure is swallowed and onSuccess
     * still runs. Otherwise the dialog can retry with the same token or run onFailure.
     */
    private void onTicketLoginFailure(boolean ignoreError, Runnable onSuccess, String token, Runnable onFailure, RequestError error) {
        hideTicketProgress();
        if (ignoreError) {
            onSuccess.run();
            return;
        }
        RequestErrorDialog.showDialog(this, error, () -> retryTicketLogin(token, onSuccess, onFailure), onFailure);
    }

    /**
     * POST_NOTIFICATIONS became a runtime permission in API 33, so older versions count as
     * granted.
     */
    private boolean hasNotificationPermission() {
        if (Build.VERSION.SDK_INT < 33) {
            return true;
        }
        return PermissionUtils.hasPermission(this, "android.permission.POST_NOTIFICATIONS");
    }

    /**
     * Success of the server logout; onSuccess is logoutLocally in the only caller chain, which
     * clears the session afterwards.
     */
    private void onTicketLogoutSuccess(Runnable onSuccess) {
        hideTicketProgress();
        onSuccess.run();
    }

    /**
     * Shared by every token flow. After a ticket link has set finishOnHide, the first hide
     * finishes the activity.
     */
    private void hideTicketProgress() {
        findViewById(ViewIds.loadingView).setVisibility(View.GONE);
        if (finishOnHide) {
            finish();
        }
    }

    /**
     * Retries with the same token and follow-up action.
     */
    private void retryTicketLogout(String token, Runnable onSuccess) {
        sendTicketLogout(token, onSuccess);
    }

    /**
     * The loading view is shared by the ticket, my-page and logout chains, so one flow's hide also
     * removes another's progress.
     */
    private void showTicketProgress() {
        findViewById(ViewIds.loadingView).setVisibility(View.VISIBLE);
    }

    /**
     * Retry logs out again with the same token; no cancel action is passed, so the local session
     * is cleared only after a server logout succeeds.
     */
    private void onTicketLogoutFailure(String token, Runnable onSuccess, RequestError error) {
        hideTicketProgress();
        RequestErrorDialog.show(this, error, () -> retryTicketLogout(token, onSuccess));
    }

    /**
     * Decrypted with the app's store key (AesGcmCipher). Callers stop and do nothing further when
     * this returns null.
     */
    private String decryptToken(String value) {
        return AesGcmCipher.decryptFromStore(this, value);
    }

    /**
     * getSystemWindowInsetTop gives the status bar height in pixels; the insets are returned
     * unchanged so child views still receive them.
     */
    private WindowInsets onApplyInsets(View view, WindowInsets insets) {
        statusBarHeight = insets.getSystemWindowInsetTop();
        ViewGroup.LayoutParams layoutParams = statusBarSpacer.getLayoutParams();
        layoutParams.height = statusBarHeight;
        statusBarSpacer.setLayoutParams(layoutParams);
        return insets;
    }

    /**
     * With newsSeeAllEnabled set, the url opens in the external browser and no page view is
     * tracked; otherwise it opens in WebActivity titled newsSeeAllTitle. Both values come from the
     * public setters below.
     */
    private void openNewsSeeAllFor() {
        if (newsSeeAllEnabled) {
            openUrlInBrowser(newsSeeAllUrl);
            return;
        }
        PageViewTracker.forElement("Top", "News_SeeAll").send();
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle b = new Bundle();
        b.putString("url", newsSeeAllUrl);
        b.putString("title", newsSeeAllTitle);
        b.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Home, matches and stadium return true after navigating, and so does goods shown in-app.
     * Goods or tickets with an enabled, non-empty external link open the browser and return false.
     * Tickets shown in-app set the bar selection themselves and also return false; a tickets tap
     * while TicketsFragment is current returns true and does nothing, and an unknown id returns
     * false.
     */
    private boolean onNavigationItemSelected(final MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == ViewIds.navHome) {
            showHomeFragmentNow();
            return true;
        }
        if (itemId == ViewIds.navMatches) {
            PageViewTracker.forElement("Top", "Footer_Matches").send();
            openMatchesTabFor(null);
            return true;
        }
        if (itemId == ViewIds.navStadium) {
            openStadium();
            return true;
        }
        if (itemId == ViewIds.navGoods) {
            if (goodsLinkEnabled && !TextUtils.isEmpty(goodsUrl)) {
                openUrlInBrowser(goodsUrl);
                return false;
            }
            openGoods();
            return true;
        }
        if (itemId == ViewIds.navTickets) {
            if (currentFragment instanceof TicketsFragment) {
                return true;
            }
            if (ticketsLinkEnabled && !TextUtils.isEmpty(ticketsUrl)) {
                openUrlInBrowser(ticketsUrl);
                return false;
            }
            openTickets();
            navigationBar.setSelectedId(ViewIds.navTickets);
        }
        return false;
    }

    /**
     * Mirrors openNewsSeeAllFor with the YouTube see-all values.
     */
    private void openYoutubeSeeAllFor() {
        if (youtubeSeeAllEnabled) {
            openUrlInBrowser(youtubeSeeAllUrl);
            return;
        }
        PageViewTracker.forElement("Top", "YouTubeVideo_SeeAll").send();
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle b = new Bundle();
        b.putString("title", youtubeSeeAllTitle);
        b.putString("url", youtubeSeeAllUrl);
        b.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * Only the go-to-notification-screen event is acted on; any other BridgeEvent is ignored.
     */
    private void handleBridgeEvent(BridgeEvent event) {
        if (event instanceof BridgeEvent.GoToNotificationScreen) {
            PageViewTracker.forElement("Menu", "NotificationsSetting").send();
            startActivity(new Intent(this, PushSettingsActivity.class));
        }
    }

    /**
     * section is passed only when non-empty, for example "standings" from the home screen or
     * "fixtures" from a route. When a CompetitionsFragment is already stacked it is reused and
     * section is dropped; when one is current, the call returns at once.
     */
    private void openMatchesTabFor(String section) {
        if (currentFragment instanceof CompetitionsFragment) {
            return;
        }
        if (!popToFragment(CompetitionsFragment.class, null)) {
            CompetitionsFragment fragment = new CompetitionsFragment();
            fragment.setSectionListener(matchId -> onMatchSelected(matchId));
            if (!StringUtils.isEmpty(section)) {
                Bundle bundle = new Bundle();
                bundle.putString("section", section);
                fragment.setArguments(bundle);
            }
            pushFragment(fragment);
        }
    }

    /**
     * Launcher callback for the my-page login; the result code is not checked, only whether the
     * SDK now reports a login.
     */
    private void onLoginResult(ActivityResult result) {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            startMyPageFlow();
        }
    }

    /**
     * The tap is tracked even when goods is already current and nothing changes.
     */
    private void openGoods() {
        PageViewTracker.forElement("Top", "Footer_Goods").send();
        if (currentFragment instanceof GoodsFragment) {
            return;
        }
        if (!popToFragment(GoodsFragment.class, null)) {
            pushFragment(new GoodsFragment());
        }
    }

    /**
     * The checks run in a fixed order and the first match wins: nav bar id, ticket-receive link,
     * geofence action, route extra, then push payload. An intent with none of these does nothing.
     */
    private void handleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // -1 is the default for a missing extra; any other value only selects that bar item and
        // ends the handling.
        int navBarId = intent.getIntExtra("tv.tok.visselkobe_intent_key_nav_bar_id", -1);
        if (navBarId != -1) {
            navigationBar.setSelectedId(navBarId);
            return;
        }
        Uri data = intent.getData();
        if (TicketLinks.isReceiveTicketUri(data)) {
            // The finish flag is read only for ticket-receive links, and it stays set for the rest
            // of this activity's life.
            finishOnHide = intent.getBooleanExtra("extra_finish_flag", false);
            handleTicketReceiveLink(data);
            return;
        }
        GeoNotificationHelper geoHelper = GeoNotificationHelper.INSTANCE;
        if (geoHelper.isGeofenceIntent(intent)) {
            VkAction action = geoHelper.parseAction(intent);
            // Geofence intents end the handling even when the action is missing or of an unhandled
            // type.
            if (action != null && action.getType() != null) {
                switch (action.getType()) {
                    case TOP:
                        showHomeFragmentNow();
                        break;
                    case NEWS:
                        if (action.getUrl() == null) {
                            break;
                        }
                        openNewsPage(getString(StringIds.geoNewsTitle), action.getUrl());
                        break;
                    case GOODS:
                        openGoods();
                        break;
                    default:
                        break;
                }
            }
            return;
        }
        // Route types other than TOP and FIXTURES end the handling without navigating.
        if (RouteIntents.hasRoute(intent)) {
            MainRouteType routeType = RouteIntents.getRoute(intent);
            if (routeType == MainRouteType.TOP) {
                showHomeFragmentNow();
            } else if (routeType == MainRouteType.FIXTURES) {
                openMatchesTabFor("fixtures");
            }
            return;
        }
        // Push dispatch: for example, push.type "match_teams" with push.id "42" opens the match
        // area for "42" on its "teams" tab. "more" and "tickets" do nothing, "fanclub" opens the
        // fan club sign-in, and any other unknown type goes home.
        if (intent.getBooleanExtra("push", false)) {
            // The open-count payload is tracked before any navigation, whatever the type.
            if (intent.hasExtra("open_count_data")) {
                sendPushOpenCount(intent.getStringExtra("open_count_data"));
            }
            // emptyIfNull lets a missing type fall through every comparison to the home screen.
            String type = StringUtils.emptyIfNull(intent.getStringExtra("push.type"));
            if ("competitions".equals(type)) {
                PageViewTracker.forElement("Top", "Footer_Matches").send();
                openMatchesTabFor(null);
            } else if ("fixtures".equals(type)) {
                PageViewTracker.forElement("Top", "Footer_Matches").send();
                openMatchesTabFor("fixtures");
            } else if ("standings".equals(type)) {
                PageViewTracker.forElement("Top", "Footer_Matches").send();
                openMatchesTabFor("standings");
            } else if ("stadium".equals(type)) {
                openStadium();
            } else if ("goods".equals(type)) {
                openGoods();
            } else if (!"more".equals(type)) {
                if ("match".equals(type)) {
                    openMatchTab(intent.getStringExtra("push.id"), false, null);
                } else if ("match_teams".equals(type)) {
                    openMatchTab(intent.getStringExtra("push.id"), false, "teams");
                } else if ("match_commentary".equals(type)) {
                    openMatchTab(intent.getStringExtra("push.id"), false, "commentary");
                } else if ("match_summary".equals(type)) {
                    openMatchTab(intent.getStringExtra("push.id"), false, "summary");
                } else if ("match_webtab".equals(type)) {
                    // Here push.secondary_id names the tab; a missing one becomes an empty string
                    // instead of null.
                    openMatchTab(intent.getStringExtra("push.id"), false,
                            StringUtils.emptyIfNull(intent.getStringExtra("push.secondary_id")));
                } else if ("news".equals(type)) {
                    String url = intent.getStringExtra("push.url");
                    if (StringUtils.isEmpty(url)) {
                        openNewsSeeAllFor();
                    } else {
                        openNewsPage(getString(AppStringIds.newsTitle), url);
                    }
                } else if ("video".equals(type)) {
                    String videoId = intent.getStringExtra("push.id");
                    if (StringUtils.isEmpty(videoId)) {
                        openYoutubeSeeAllFor();
                    } else {
                        openNewsPage(getString(AppStringIds.videoTitle), "https://www.youtube.com/watch?v=" + videoId);
                    }
                } else if ("trainings".equals(type)) {
                    openTrainings();
                } else if ("squad".equals(type)) {
                    // A sequence loads the player list and opens the card whose sequence number
                    // equals it; a missing sequence, or an exception thrown while starting the
                    // load, shows the squad list instead.
                    String sequence = intent.getStringExtra("push.sequence");
                    if (StringUtils.isEmpty(sequence)) {
                        openPlayers();
                    } else {
                        try {
                            PlayersRepository.getInstance().loadPlayers(this, list -> onPlayersLoaded(sequence, list),
                                    error -> onPlayersLoadError(error), false);
                        } catch (Exception e) {
                            openPlayers();
                        }
                    }
                } else if ("fanzone".equals(type)) {
                    // The home screen is shown first, and the target is handled one message later,
                    // after that navigation.
                    String what = StringUtils.emptyIfNull(intent.getStringExtra("push.what"));
                    showHomeFragmentNow();
                    if (!StringUtils.isEmpty(what)) {
                        mainHandler.post(() -> handleFanzoneTarget(what));
                    }
                } else if (!"tickets".equals(type)) {
                    if ("fanclub".equals(type)) {
                        FanClubLauncher.openFanClubSso(this);
                    } else {
                        showHomeFragmentNow();
                    }
                }
            }
        }
    }

    /**
     * Stamp launcher callback: opens the stamp screen only when the login went through.
     */
    private void onStampResult(ActivityResult result) {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            openStampActivity();
        }
    }

    /**
     * Compares by instance with homeFragment: a stacked home is popped back to, otherwise the same
     * instance is pushed. On the first call from setupHomeFragment currentFragment is null and the
     * stack is empty, so home becomes the first screen with no animation.
     */
    private void showHomeFragmentNow() {
        PageViewTracker.forElement("Top", "Footer_Top").send();
        if (currentFragment != homeFragment && !popToFragment(HomeFragment.class, null)) {
            pushFragment(homeFragment);
        }
    }

    /**
     * Logged in: the code goes straight into the ticket-receive flow. Otherwise it waits in
     * pendingUri until onActivityResult reports a successful login under
     * LOGIN_REQUEST_CODE_FROM_TICKET. A missing or empty code ends here.
     */
    private void handleTicketReceiveLink(Uri uri) {
        String code = TicketLinks.getTicketId(uri);
        if (TextUtils.isEmpty(code)) {
            return;
        }
        if (IdsdkTool.getInstance().isLoggedIn()) {
            startTicketLogin(code);
        } else {
            pendingUri = code;
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("show_guest_option", false),
                    LOGIN_REQUEST_CODE_FROM_TICKET);
        }
    }

    /**
     * Posted from onNewIntent, so a new intent is handled one message after the lifecycle call
     * returns.
     */
    private void handleNewIntent(Intent intent) {
        handleIntent(intent);
    }

    /**
     * The dialog is cancelable, so dismissing it any way other than the positive button runs
     * nothing.
     */
    private void confirmLogout(Runnable onConfirmed) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        builder.setMessage(AppStringIds.logoutConfirmMessage);
        builder.setPositiveButton(AppStringIds.logoutConfirm, (dialog, which) -> onLogoutConfirmed(onConfirmed, dialog, which));
        builder.setNegativeButton(android.R.string.cancel, (dialog, which) -> onLogoutCanceled(dialog, which));
        builder.show();
    }

    /**
     * Needs binding already inflated. The drawer listener re-reads the login state on every
     * opening, because login can change while the drawer is closed.
     */
    private void setupViews() {
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerClosed(View view) {}

            @Override
            public void onDrawerOpened(View view) {
                updateLoginLabel();
            }

            @Override
            public void onDrawerSlide(View view, float slideOffset) {}

            @Override
            public void onDrawerStateChanged(int newState) {}
        });
        binding.officialSiteButton.setOnClickListener(view -> onOfficialSiteClick(view));
        binding.goodsShopButton.setOnClickListener(view -> onGoodsShopClick(view));
        binding.fanClubButton.setOnClickListener(view -> onFanClubClick(view));
        ViewClicks.setOnClick(binding.closeButton, () -> closeDrawer());
        binding.shareButton.setOnClickListener(view -> onShareClick(view));
        binding.groupServicesButton.setOnClickListener(view -> onGroupServicesClick(view));
        binding.settingsButton.setOnClickListener(view -> onSettingsClick(view));
        accountMenuItem = binding.accountButton;
        accountMenuItem.setOnClickListener(view -> onAccountPageClick(view));
        loginLabel = binding.loginButton;
        updateLoginLabel();
        loginLabel.setOnClickListener(view -> onLoginLabelClick(view));
        binding.privacyPolicyButton.setOnClickListener(view -> onPrivacyPolicyClick(view));
        binding.appAgreementButton.setOnClickListener(view -> onAppAgreementClick(view));
        binding.helpButton.setOnClickListener(view -> onHelpClick(view));
        // Reads this app's own package info; a NameNotFoundException is rethrown unchecked.
        try {
            String versionName = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            binding.versionText.setText(getString(AppStringIds.versionFormat, versionName));
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    private void handleLaunchIntent() {
        handleIntent(getIntent());
    }

    /**
     * A null id becomes "" before any comparison. When the same match is already shown, only a
     * non-empty tabId switches tab. Otherwise a stacked match area with this id is reused, or a
     * new one is pushed with contentId and is_main_match; isMainMatch reaches only a newly created
     * fragment.
     */
    private void openMatchTab(String contentId, boolean isMainMatch, String tabId) {
        if (contentId == null) {
            contentId = "";
        }
        final BaseFragment fragment = currentFragment;
        if (fragment instanceof MatchAreaFragment) {
            MatchAreaFragment matchFragment = (MatchAreaFragment) fragment;
            if (TextUtils.equals(contentId, matchFragment.getContentId())) {
                if (!StringUtils.isEmpty(tabId)) {
                    matchFragment.selectTab(tabId);
                }
                return;
            }
        }
        if (!popToFragment(MatchAreaFragment.class, contentId)) {
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentId);
            bundle.putBoolean("is_main_match", isMainMatch);
            MatchAreaFragment matchFragment = new MatchAreaFragment();
            matchFragment.setArguments(bundle);
            pushFragment(matchFragment);
        }
        // Posted so it runs after the fragment change: popToStackIndex commits asynchronously, and
        // selectMatchTab checks again that currentFragment is a MatchAreaFragment.
        mainHandler.post(() -> selectMatchTab(tabId));
    }

    /**
     * Root screens get no back button: updateAppBar shows the right button only when this returns
     * false.
     */
    private boolean isRootTab() {
        final BaseFragment fragment = currentFragment;
        return fragment instanceof HomeFragment || fragment instanceof CompetitionsFragment || fragment instanceof GoodsFragment
                || fragment instanceof TicketsFragment || fragment instanceof NewStadiumFragment;
    }

    /**
     * Opens the receive screen before hiding progress, because the hide may finish this activity
     * when the flow came from a link.
     */
    private void openTicketReceive(String code) {
        startActivity(TicketReceiveActivity.createIntent(this, code));
        ticketLoading = false;
        hideTicketProgress();
    }

    /**
     * Same WebActivity extras as openWebPage, with the title first.
     */
    private void openNewsPage(String title, String url) {
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        b.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * No follow-up on the background location result.
     */
    private static void onBackgroundLocationResult(Boolean granted) {}

    /**
     * Failure action of the ticket-receive login, freeing the ticket icon after a failed request.
     */
    private void clearTicketReceiveFlag() {
        ticketLoading = false;
    }

    /**
     * An existing PlayerDetailFragment further down the stack is shown again and card is ignored.
     */
    private void openPlayerCard(PlayerCard card) {
        if (currentFragment instanceof PlayerDetailFragment) {
            return;
        }
        if (!popToFragment(PlayerDetailFragment.class, null)) {
            PlayerDetailFragment fragment = new PlayerDetailFragment();
            Bundle bundle = new Bundle();
            bundle.putParcelable("currentCard", card);
            fragment.setArguments(bundle);
            fragment.setListener(new MainPlayerDetailListener(this));
            pushFragment(fragment);
        }
    }

    // Asks for background location once coarse and fine location were granted
    private static void onLocationPermissionsResult(ActivityResultLauncher<String> backgroundLauncher, Map<String, Boolean> results) {
        Boolean coarse = results.get("android.permission.ACCESS_COARSE_LOCATION");
        Boolean fine = results.get("android.permission.ACCESS_FINE_LOCATION");
        // On API 29 background location was already requested together with coarse and fine, so
        // this follow-up covers API 30 and later; below 29 background is never asked.
        if (coarse != null && coarse && fine != null && fine && Build.VERSION.SDK_INT > 29) {
            Boolean background = results.get("android.permission.ACCESS_BACKGROUND_LOCATION");
            if (background == null || !background) {
                backgroundLauncher.launch("android.permission.ACCESS_BACKGROUND_LOCATION");
            }
        }
    }

    /**
     * Second step of the ticket-receive chain: a null token ends it; a successful login opens
     * TicketReceiveActivity for the original code.
     */
    private void onTicketReceiveTokenLoaded(String code, String openId) {
        String token = decryptToken(openId);
        if (token == null) {
            ticketLoading = false;
            hideTicketProgress();
            return;
        }
        requestTicketLogin(token, () -> openTicketReceive(code), () -> clearTicketReceiveFlag());
    }

    /**
     * Squad card taps go to openPlayerCard; a stacked SquadFragment is reused with its original
     * listener.
     */
    private void openPlayers() {
        if (currentFragment instanceof SquadFragment) {
            return;
        }
        if (!popToFragment(SquadFragment.class, null)) {
            SquadFragment fragment = new SquadFragment();
            fragment.setListener(card -> openPlayerCard(card));
            pushFragment(fragment);
        }
    }

    /**
     * Clears the flag so a later configuration change does not bring the dialog back.
     */
    private void onLocationDialogDismissed(DialogInterface dialog) {
        viewModel.getShowLocationPermissionDialog().setValue(Boolean.FALSE);
    }

    /**
     * Reruns the whole receive chain, including a new open id load, with the same code.
     */
    private void retryTicketReceive(String code) {
        startTicketLogin(code);
    }

    private void openStadium() {
        PageViewTracker.forElement("Top", "Footer_Stadium").send();
        if (currentFragment instanceof NewStadiumFragment) {
            return;
        }
        if (!popToFragment(NewStadiumFragment.class, null)) {
            pushFragment(new NewStadiumFragment());
        }
    }

    /**
     * On API 29 all three location permissions are asked in one request; other versions ask only
     * coarse and fine and leave background to onLocationPermissionsResult.
     */
    private static void onLocationDialogAllow(ActivityResultLauncher<String[]> locationLauncher, DialogInterface dialog, int which) {
        if (Build.VERSION.SDK_INT == 29) {
            locationLauncher.launch(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION", "android.permission.ACCESS_BACKGROUND_LOCATION"});
        } else {
            locationLauncher.launch(new String[]{"android.permission.ACCESS_COARSE_LOCATION",
                    "android.permission.ACCESS_FINE_LOCATION"});
        }
    }

    /**
     * Same intent and request code as openLoginScreen, so a login after a ticket-receive error
     * leads to the ticket list, not back to the receive code.
     */
    private void openLoginScreenForReceive() {
        final Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("show_guest_option", false);
        startActivityForResult(intent, LOGIN_REQUEST_CODE_FROM_EXT_LINK);
    }

    /**
     * The tap is tracked before the check, so it is counted even when tickets are already shown.
     */
    private void openTickets() {
        PageViewTracker.forElement("Top", "Footer_Tickets").send();
        if (currentFragment instanceof TicketsFragment) {
            return;
        }
        if (!popToFragment(TicketsFragment.class, null)) {
            pushFragment(new TicketsFragment());
        }
    }

    /**
     * Posted from onPlayersLoaded onto the main thread.
     */
    private void showPlayerCard(PlayerCard card) {
        openPlayerCard(card);
    }

    /**
     * Second choice in the ticket-receive error dialog: clears the session, then opens login.
     */
    private void logoutForTicketReceive() {
        SessionCleaner.logout(this, () -> openLoginScreenForReceive());
    }

    /**
     * toUpperCase without a locale follows the device's default locale rules.
     */
    private void openTrainings() {
        openScheduleFor(getString(StringIds.trainingsUrl), getString(StringIds.trainingsTitle).toUpperCase());
    }

    /**
     * Raw list from the repository, cast to PlayerCard. Each card whose sequence equals the parsed
     * number is shown through its own main-thread post; for example, sequence "7" opens the card
     * numbered 7. An empty or null list does nothing.
     */
    private void onPlayersLoaded(String sequence, List list) {
        if (list != null && !list.isEmpty()) {
            for (PlayerCard card : (List<PlayerCard>) list) {
                if (card.sequence == Integer.parseInt(sequence)) {
                    new Handler(Looper.getMainLooper()).post(() -> showPlayerCard(card));
                }
            }
        }
    }

    /**
     * Retry reruns the receive flow with the same code; the other choice logs out and opens login,
     * whose result leads to the ticket list rather than this code.
     */
    private void onTicketReceiveTokenError(String code, Throwable error) {
        ErrorDialogHelper.INSTANCE.showErrorDialog(this, error, () -> retryTicketReceive(code), () -> logoutForTicketReceive());
        ticketLoading = false;
        hideTicketProgress();
    }

    /**
     * Same WebActivity extras as openNewsPage; used by the home schedule link and openTrainings.
     */
    private void openScheduleFor(String url, String title) {
        final Intent intent = new Intent(this, WebActivity.class);
        final Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("url", url);
        b.putBoolean("is_navigation_bar_visible", true);
        intent.putExtras(b);
        startActivity(intent);
    }

    /**
     * A failed player load leaves the current screen unchanged.
     */
    private static void onPlayersLoadError(Exception error) {}

    /**
     * Competitions entries open a match area that is not the main match and has no preselected
     * tab.
     */
    private void onMatchSelected(String matchId) {
        openMatchTab(matchId, false, null);
    }

    /**
     * A stacked WallpaperFragment is reused and does not receive the new name; only a newly
     * created one gets it.
     */
    private void openTeamFor(String name) {
        if (currentFragment instanceof WallpaperFragment) {
            return;
        }
        if (!popToFragment(WallpaperFragment.class, null)) {
            pushFragment(WallpaperFragment.Companion.newInstance(name));
        }
    }

    /**
     * Splits at the first underscore: "banner_3" gives kind "banner" and suffix "3". A target with
     * no underscore is ignored. A suffix that is not an integer is ignored too.
     */
    private void handleFanzoneTarget(String target) {
        int indexOf = target.indexOf("_");
        if (indexOf != -1) {
            String kind = target.substring(0, indexOf);
            indexOf++;
            try {
                Integer.parseInt(target.substring(indexOf));
            } catch (NumberFormatException e) {
                return;
            }
            // Of all kinds, only "background_item_my_tickets_left" leads anywhere, to the home
            // screen; every other kind, "banner" included, ends here.
            if (!"banner".equals(kind) && "background_item_my_tickets_left".equals(kind)) {
                showHomeFragmentNow();
            }
        }
    }

    /**
     * Dismisses first, then runs the action; a null action only dismisses.
     */
    private static void onLogoutConfirmed(Runnable onConfirmed, DialogInterface dialog, int which) {
        dialog.dismiss();
        if (onConfirmed == null) {
            return;
        }
        onConfirmed.run();
    }

    /**
     * Parses a JSON object into a string map for the notification tracker; for example {"id":"5"}
     * gives one entry with key id and value 5. Gson returns null for null input, which stops here.
     */
    private void sendPushOpenCount(String json) {
        Type mapType = new TypeToken<Map<String, String>>() {}.getType();
        Map map = (Map) new Gson().fromJson(json, mapType);
        if (map == null) {
            return;
        }
        PageViewTracker.trackNotification(map);
    }

    /**
     * Appends fixed campaign query parameters, then opens the site in the external browser.
     */
    private void onOfficialSiteClick(View view) {
        PageViewTracker.forElement("Menu", "OfficialSite").send();
        String url = getString(StringIds.officialSiteUrl) + "?utm_campaign=more&utm_medium=social&utm_source=app";
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Cancel only dismisses; the logout action is not run.
     */
    private static void onLogoutCanceled(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * PlayerDetailFragment hides the app bar and the status bar spacer by giving them zero height.
     * Other fragments get them back, with the spacer height restored from statusBarHeight.
     * currentFragment must already be set, since it is dereferenced here.
     */
    private void updateAppBar() {
        ViewGroup.LayoutParams appBarParams = appBarLayout.getLayoutParams();
        ViewGroup.LayoutParams spacerParams = statusBarSpacer.getLayoutParams();
        if (currentFragment instanceof PlayerDetailFragment) {
            appBarParams.height = 0;
            spacerParams.height = 0;
        } else {
            appBarParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            spacerParams.height = statusBarHeight;
        }
        appBarLayout.setLayoutParams(appBarParams);
        statusBarSpacer.setLayoutParams(spacerParams);
        appBarView.setTitle(currentFragment.getTitle(this));
        expandAppBar();
        appBarView.setLeftButtonVisible(currentFragment.isMenuButtonVisible());
        appBarView.setKeepScreenButtonVisible(currentFragment.isBrightnessButtonVisible());
        appBarView.setRightButtonVisible(!isRootTab());
        appBarView.setLogoVisible(currentFragment instanceof HomeFragment);
        appBarView.setTicketIconVisible(currentFragment instanceof HomeFragment || currentFragment instanceof NewStadiumFragment);
        appBarView.setMyPageIconVisible(currentFragment instanceof HomeFragment || currentFragment instanceof NewStadiumFragment);
    }

    /**
     * Opens the shop in the external browser; unlike most drawer items it leaves the drawer open.
     */
    private void onGoodsShopClick(View view) {
        PageViewTracker.forElement("Menu", "GoodsShop").send();
        openUrlInBrowser("https://www.club.example/fanpark/shop/");
    }

    /**
     * Checks the type again because this posted call runs after navigation may have changed
     * currentFragment.
     */
    private void selectMatchTab(String tabId) {
        final BaseFragment fragment = currentFragment;
        if (fragment instanceof MatchAreaFragment) {
            ((MatchAreaFragment) fragment).selectTab(tabId);
        }
    }

    /**
     * Home and the player screens (detail, squad, player web) keep the home item selected, the
     * four root tabs select their own item, and any other fragment, such as a match area or
     * wallpaper, passes -1.
     */
    private void updateNavigationSelection() {
        final BaseFragment fragment = currentFragment;
        if (fragment != homeFragment && !(fragment instanceof PlayerDetailFragment)
                && !(fragment instanceof SquadFragment) && !(fragment instanceof PlayerWebFragment)) {
            if (fragment instanceof CompetitionsFragment) {
                navigationBar.setSelectedId(ViewIds.navMatches);
            } else if (fragment instanceof NewStadiumFragment) {
                navigationBar.setSelectedId(ViewIds.navStadium);
            } else if (fragment instanceof GoodsFragment) {
                navigationBar.setSelectedId(ViewIds.navGoods);
            } else if (fragment instanceof TicketsFragment) {
                navigationBar.setSelectedId(ViewIds.navTickets);
            } else {
                navigationBar.setSelectedId(-1);
            }
        } else {
            navigationBar.setSelectedId(ViewIds.navHome);
        }
    }

    /**
     * Opens the fan club page inside WebActivity; the url set through setFanClubUrl is not used
     * here.
     */
    private void onFanClubClick(View view) {
        PageViewTracker.forElement("Menu", "FanClub").send();
        openWebPage("https://www.club.example/fc/", getString(AppStringIds.fanClubTitle));
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Both launchers open login without the guest option; the launcher passed decides whether the
     * result reaches onLoginResult or onStampResult.
     */
    private void showLauncher(ActivityResultLauncher<Intent> launcher) {
        launcher.launch(new Intent(this, LoginActivity.class).putExtra("show_guest_option", false));
    }

    private void closeDrawer() {
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * First step of the my-page chain. mypageLoading blocks icon taps until openMyPage, a null
     * token or an SDK error clears it; with ignoreError a failed login still reaches openMyPage.
     */
    private void startMyPageFlow() {
        mypageLoading = true;
        showTicketProgress();
        IdsdkTool.getInstance().loadOpenId(openId -> runOnUiThread(() -> onMyPageTokenLoaded(openId)),
                error -> runOnUiThread(() -> onMyPageTokenError(error)));
    }

    /**
     * Shares plain text through the system chooser for ACTION_SEND.
     */
    private void onShareClick(View view) {
        PageViewTracker.forElement("Menu", "Share").send();
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.putExtra(Intent.EXTRA_TEXT, getString(AppStringIds.shareText));
        intent.setType("text/plain");
        startActivity(intent);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Reached only once the user is logged in, either directly or from the stamp launcher
     * callback.
     */
    private void openStampActivity() {
        startActivity(new Intent(this, StampActivity.class));
    }

    /**
     * Opens the group services sitemap in the external browser.
     */
    private void onGroupServicesClick(View view) {
        PageViewTracker.forElement("Menu", "RakutenGroupService").send();
        openUrlInBrowser("https://www.group.example/sitemap/sp/");
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * First step of the ticket-list chain; onActivityResult also starts it after a login under
     * LOGIN_REQUEST_CODE_FROM_EXT_LINK.
     */
    private void startTicketFlow() {
        ticketLoading = true;
        showTicketProgress();
        IdsdkTool.getInstance().loadOpenId(openId -> runOnUiThread(() -> onTicketListTokenLoaded(openId)),
                error -> runOnUiThread(() -> onTicketListTokenError(error)));
    }

    /**
     * Opens the settings screen through the bridge activity, then closes the drawer.
     */
    private void onSettingsClick(View view) {
        ComposeBridgeActivity.openSettings(this);
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Used by the logout flow; both outcomes move to the UI thread before they touch views or
     * dialogs.
     */
    private void loadOpenId(Consumer<String> callback) {
        IdsdkTool.getInstance().loadOpenId(openId -> runOnUiThread(() -> callback.accept(openId)),
                error -> runOnUiThread(() -> onOpenIdError(callback, error)));
    }

    /**
     * Opens the account page in WebActivity; the drawer is left open.
     */
    private void onAccountPageClick(View view) {
        PageViewTracker.forElement("Menu", "myRakuten").send();
        openWebPage("https://my.group.example/", getString(AppStringIds.accountPageTitle));
    }

    /**
     * The ticket-list and ticket-receive chains use this, so a failure there always shows the
     * error dialog.
     */
    private void requestTicketLogin(String token, Runnable onSuccess, Runnable onFailure) {
        sendTicketLogin(token, false, onSuccess, onFailure);
    }

    /**
     * Same label and menu state that updateLoginLabel sets for a logged-out user, applied without
     * asking the SDK.
     */
    private void showLoggedOut() {
        loginLabel.setText(AppStringIds.login);
        accountMenuItem.setVisibility(View.GONE);
    }

    /**
     * Shows progress again, since a retry follows a hide. The request goes to the activity's
     * Volley queue, which onStop stops and onStart starts again.
     */
    private void sendTicketLogin(String token, boolean ignoreError, Runnable onSuccess, Runnable onFailure) {
        showTicketProgress();
        requestQueue.add(TicketApi.login(this, token, response -> onTicketLoginSuccess(onSuccess, response),
                error -> onTicketLoginFailure(ignoreError, onSuccess, token, onFailure, error)));
    }

    /**
     * The drawer is refreshed only after the session has been cleared.
     */
    private void logoutLocally() {
        SessionCleaner.logout(this, () -> showLoggedOut());
    }

    /**
     * Shares the loading view with the login chains; the response reaches only the success or
     * failure handler.
     */
    private void sendTicketLogout(String token, Runnable onSuccess) {
        showTicketProgress();
        requestQueue.add(TicketApi.logout(this, token, () -> onTicketLogoutSuccess(onSuccess),
                error -> onTicketLogoutFailure(token, onSuccess, error)));
    }

    /**
     * A null token ends the logout with nothing cleared; otherwise the server logout runs first
     * and the local session is cleared only after it succeeds.
     */
    private void onLogoutTokenLoaded(String openId) {
        String token = decryptToken(openId);
        if (token == null) {
            return;
        }
        sendTicketLogout(token, () -> logoutLocally());
    }

    /**
     * The outgoing fragment goes onto backStack only after the commit succeeds. On the first push,
     * with no current fragment, there is no animation and nothing is stacked. onHidden runs
     * before the commit and is not undone if the commit throws.
     */
    private void pushFragment(BaseFragment fragment) {
        final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        final BaseFragment previous = currentFragment;
        if (previous != null) {
            previous.onHidden();
            transaction.setCustomAnimations(AnimIds.fragmentEnter, AnimIds.fragmentExit);
        }
        transaction.replace(ViewIds.fragmentContainer, fragment);
        try {
            // Runs synchronously and allows state loss, so currentFragment and the stack are
            // updated in step with the transaction.
            transaction.commitNowAllowingStateLoss();
            currentFragment = fragment;
        } catch (IllegalStateException e) {
            return;
        }
        if (previous != null) {
            backStack.add(previous);
            appBarView.setRightButtonVisible(true);
        } else {
            appBarView.setRightButtonVisible(false);
        }
        updateAppBar();
        updateNavigationSelection();
        // Closes the drawer so that navigation started from it lands on the new screen.
        drawerLayout.closeDrawer(GravityCompat.START);
    }

    /**
     * Starts the logout chain: load open id, decrypt, ticket API logout, then a local logout.
     */
    private void logout() {
        loadOpenId(openId -> onLogoutTokenLoaded(openId));
    }

    /**
     * 1.0 forces full brightness; -1 hands brightness back to the system setting.
     */
    private void applyScreenBrightness(boolean keepScreenOn) {
        WindowManager.LayoutParams attributes = getWindow().getAttributes();
        if (keepScreenOn) {
            attributes.screenBrightness = 1.0F;
        } else {
            attributes.screenBrightness = -1.0F;
        }
        getWindow().setAttributes(attributes);
    }

    /**
     * Ignored while a my-page flow runs; a logged-out user goes to login through loginLauncher,
     * whose result starts the flow.
     */
    public void onMyPageIconClicked() {
        if (mypageLoading) {
            return;
        }
        if (IdsdkTool.getInstance().isLoggedIn()) {
            startMyPageFlow();
        } else {
            showLauncher(loginLauncher);
        }
    }

    /**
     * Ignored while a ticket flow runs; a logged-out user logs in first, and onActivityResult then
     * starts the ticket list.
     */
    public void onTicketIconClicked() {
        if (ticketLoading) {
            return;
        }
        if (IdsdkTool.getInstance().isLoggedIn()) {
            startTicketFlow();
        } else {
            startActivityForResult(new Intent(this, LoginActivity.class).putExtra("show_guest_option", false),
                    LOGIN_REQUEST_CODE_FROM_EXT_LINK);
        }
    }

    /**
     * A logged-out user logs in through stampLauncher, and onStampResult opens the stamp screen
     * after a successful login.
     */
    public void launchStampActivity() {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            openStampActivity();
        } else {
            showLauncher(stampLauncher);
        }
    }

    public void expandAppBar() {
        // Expands without animation.
        appBarLayout.setExpanded(true, false);
    }

    /**
     * The setters below only store values; goods and tickets links and the see-all targets are
     * read when a tab or link is tapped.
     */
    public void setGoodsLinkEnabled(boolean enabled) {
        goodsLinkEnabled = enabled;
    }

    public void setTicketsLinkEnabled(boolean enabled) {
        ticketsLinkEnabled = enabled;
    }

    public void setFanClubUrl(String url) {
        fanClubUrl = url;
    }

    public void setGoodsUrl(String url) {
        goodsUrl = url;
    }

    public void setNewsSeeAllEnabled(boolean enabled) {
        newsSeeAllEnabled = enabled;
    }

    public void setNewsSeeAllTitle(String title) {
        newsSeeAllTitle = title;
    }

    public void setNewsSeeAllUrl(String url) {
        newsSeeAllUrl = url;
    }

    public void setYoutubeSeeAllEnabled(boolean enabled) {
        youtubeSeeAllEnabled = enabled;
    }

    public void setYoutubeSeeAllTitle(String title) {
        youtubeSeeAllTitle = title;
    }

    public void setYoutubeSeeAllUrl(String url) {
        youtubeSeeAllUrl = url;
    }

    public void setStoreUrl(String url) {
        storeUrl = url;
    }

    public void setTicketsUrl(String url) {
        ticketsUrl = url;
    }

    public String getFanClubUrl() {
        return fanClubUrl;
    }

    public String getGoodsUrl() {
        return goodsUrl;
    }

    public String getTicketsUrl() {
        return ticketsUrl;
    }

    public String getStoreUrl() {
        return storeUrl;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything but RESULT_OK is ignored, including a cancelled login, which leaves pendingUri
        // set.
        if (resultCode != RESULT_OK) return;
        if (requestCode == LOGIN_REQUEST_CODE) {
            updateLoginLabel();
        } else if (requestCode == LOGIN_REQUEST_CODE_FROM_EXT_LINK) {
            if (IdsdkTool.getInstance().isLoggedIn()) {
                startTicketFlow();
            }
        } else if (requestCode == LOGIN_REQUEST_CODE_FROM_TICKET && pendingUri != null && IdsdkTool.getInstance().isLoggedIn()) {
            startTicketLogin(pendingUri);
            pendingUri = null;
        }
    }

    @Override
    public void onBackPressed() {
        // A web fragment's own history goes first, then the fragment stack; only when both are
        // empty does the default back handling run.
        if (currentFragment instanceof WebFragment && ((WebFragment) currentFragment).canGoBack()) {
            ((WebFragment) currentFragment).goBack();
        } else if (backStack.size() > 0) {
            popFragment();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = DrawerScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());

        // Created only when not yet set; onStart starts the queue and onStop stops it.
        if (this.requestQueue == null) {
            this.requestQueue = Volley.newRequestQueue(this);
        }

        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras())
                .get(MainViewModel.class);
        MainViewModel.Companion.bindCurrentLanguage(this, viewModel);

        drawerLayout = (DrawerLayout) findViewById(ViewIds.drawerLayout);
        statusBarSpacer = findViewById(ViewIds.statusBarSpacer);
        appBarView = (CustomAppBarView) findViewById(ViewIds.appBarView);
        appBarLayout = (AppBarLayout) findViewById(ViewIds.appBarLayout);

        // The insets set the spacer height and statusBarHeight, which updateAppBar reuses later.
        statusBarSpacer.setOnApplyWindowInsetsListener((view, insets) -> onApplyInsets(view, insets));

        // In debug builds no match client exists, so live-match updates never arrive.
        if (!AppState.debugEnabled) {
            soldanorClient = new MatchesClient(this, new MatchUpdateListener());
        }

        appBarView.setListener(new CustomAppBarView.AppBarListener() {
            @Override
            public void onMyPageClick() {
                PageViewTracker.forElement("Top", "Header_Mypage").send();
                onMyPageIconClicked();
            }

            @Override
            public void onKeepScreenChanged(boolean keepScreenOn) {
                applyScreenBrightness(keepScreenOn);
            }

            @Override
            public void onTicketClick() {
                PageViewTracker.forElement("Top", "Header_Tickets").send();
                onTicketIconClicked();
            }

            @Override
            public void onLeftClick() {
                PageViewTracker.forElement("Top", "Header_Menu").send();
                // Opens only when closed, so the drawer page view is tracked once per opening.
                if (!drawerLayout.isDrawerOpen(GravityCompat.START)) {
                    drawerLayout.openDrawer(GravityCompat.START);
                    PageViewTracker.trackPageView("HamburgViewController");
                }
            }

            @Override
            public void onRightClick() {
                popFragment();
            }
        });

        navigationBar = (NavigationBar) findViewById(ViewIds.navigationBar);
        navigationBar.setListener(item -> onNavigationItemSelected(item));

        // Views must be wired before setupHomeFragment, whose first push calls updateAppBar and
        // updateNavigationSelection on them.
        setupViews();
        setupHomeFragment();

        // Events sent through BridgeBus from other screens arrive in handleBridgeEvent.
        BridgeBus.INSTANCE.registerBridgeEventListener(this, event -> handleBridgeEvent(event));

        final SharedPreferences preferences = AppState.getPreferences(this);

        // Asked only once, because the preference is cleared before the request, so a refusal is
        // not asked again.
        if (preferences.getBoolean("should_request_notification_permission", true) && !hasNotificationPermission()) {
            preferences.edit().putBoolean("should_request_notification_permission", false).apply();
            PermissionUtils.requestPermission(this, "android.permission.POST_NOTIFICATIONS");
        }

        // 位置情報の許可をリクエスト
        requestLocationPermission();

        final boolean doNotDisplayLogin = getIntent().getBooleanExtra("extra_donot_display_login", false);

        // Guest countdown: a stored 2 becomes 1 on this launch and 0 on the next, and the launch
        // after that opens a non-cancelable login; a missing value counts as 0. guestLoginPending
        // is cleared first so one setting counts once, and the extra_donot_display_login flag
        // skips all of this.
        if (!IdsdkTool.getInstance().isLoggedIn() && !doNotDisplayLogin && guestLoginPending) {
            guestLoginPending = false;

            final int remainingCount = preferences.getInt("rakuten.login.guest_countdown", 0);
            if (remainingCount == 0) {
                final Intent loginIntent = new Intent(this, LoginActivity.class);
                loginIntent.putExtra("cancelable", false);
                startActivity(loginIntent);
            } else {
                preferences.edit().putInt("rakuten.login.guest_countdown", remainingCount - 1).apply();
            }
        }

        loginLauncher = registerActivityLauncher(result -> onLoginResult(result));
        stampLauncher = registerActivityLauncher(result -> onStampResult(result));

        PitariUtil.INSTANCE.registerTokenListener();
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        // Posted so that the new intent is handled after this lifecycle call returns.
        mainHandler.post(() -> handleNewIntent(newIntent));
    }

    @Override
    protected void onPause() {
        super.onPause();
        InAppMessaging.instance().unregisterMessageDisplayActivity();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // In-app messages can be displayed on this activity only between onResume and onPause,
        // where it is unregistered again.
        InAppMessaging.instance().registerMessageDisplayActivity(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // Cleared on every start; the next match update sets it again.
        currentMatchId = null;

        final RequestQueue queue = this.requestQueue;
        if (queue != null) queue.start();

        final MatchesClient client = soldanorClient;
        if (client != null) client.connect();

        // The launch intent is handled once, posted so it runs after onStart returns.
        if (!started) {
            started = true;
            mainHandler.post(() -> handleLaunchIntent());
        }

        expandAppBar();
    }

    @Override
    protected void onStop() {
        super.onStop();

        final RequestQueue queue = this.requestQueue;
        // Stops request dispatch while the screen is not visible; onStart starts it again.
        if (queue != null) queue.stop();

        final MatchesClient client = soldanorClient;
        if (client != null) client.disconnect();

        // Only the id is cleared here; currentMatch keeps the last state across the stop.
        currentMatchId = null;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        if (hasFocus) {
            // Lays content out behind the status bar and makes the bar transparent whenever focus
            // returns; the status bar spacer then takes up the inset.
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            getWindow().setStatusBarColor(0);
        }
    }

    /**
     * Only the first match flagged current is considered. The match area opens as the main match
     * only when that match is live with stats, the previous update had no match or a non-live one,
     * and it is not already shown: a not-live update followed by a live one opens it, and the next
     * live update does not reopen it. The screen stays on while the match is live.
     */
    private class MatchUpdateListener extends MatchesListener.MatchesListenerStub {

        @Override
        public void onMatches(Match[] matches) {

            Match liveMatch = null;

            if (matches != null && matches.length > 0) {
                for (Match match : matches) {
                    if (match.current) {
                        liveMatch = match;
                        break;
                    }
                }
            }

            if (liveMatch != null) {

                // Set before the checks so that openMatchTab and the already-shown test use the
                // new id.
                currentMatchId = liveMatch.matchKey;

                // 試合がライブ中だった場合に試合速報ページに遷移する
                if (liveMatch.live) {
                    if (currentMatchId != null && liveMatch.showStats &&
                            (currentMatch == null || (currentMatch != null && !currentMatch.live)) &&
                            !(currentFragment instanceof MatchAreaFragment && currentMatchId.equals(currentFragment.getContentId()))) {
                        openMatchTab(currentMatchId, true, null);
                    }
                    getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }

                // Kept for the next update's transition check; a null or empty array clears both
                // fields.
                currentMatch = liveMatch;
            } else {
                currentMatchId = null;
                currentMatch = null;
            }
        }
    }
}
