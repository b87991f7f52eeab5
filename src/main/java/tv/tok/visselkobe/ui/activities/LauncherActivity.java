/*
 * Runs the splash screen and decides when to open the main screen. Four conditions gate the
 * launch: the device check is done, the dynamic link lookup has finished, the view model's
 * checking flag is true, and the ID SDK is initialized. Each callback that completes one of them
 * calls runPendingAction, and the stored action runs once all four hold. Between the device check
 * and the launch, the view model's update check may show an update dialog; dismissing it, or
 * coming back from the store, restarts checking.
 */
package tv.tok.visselkobe.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;
import androidx.lifecycle.ViewModelProvider;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

import kotlin.Unit;

import strings.AppStringIds;
import timber.log.Timber;
import tv.tok.visselkobe.MainApplication;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.feature.bridge.ComposeBridgeActivity;
import tv.tok.visselkobe.feature.bridge.StartDestination;
import tv.tok.visselkobe.utils.FlowInJavaUtil;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.RootChecker;

public class LauncherActivity extends LauncherActivityBase {

    /**
     * Launch step built in onCreate; runPendingAction runs it only while isReadyToLaunch holds.
     */
    private Runnable pendingAction = null;
    /**
     * Set when the user opens the store from a non-forced update dialog. It stops the dismissal
     * from continuing and lets onResume continue instead.
     */
    private boolean updateDeclined = false;
    /**
     * Set once the dynamic link lookup succeeds or fails; it also stops onStart from adding the
     * link listeners again.
     */
    private boolean linkHandled = false;
    /**
     * Set once the device check passes or its warning dialog is answered; onStart also reads it to
     * restart an unfinished update check.
     */
    private boolean loginChecked = false;
    private boolean idsdkReady = false;
    private RequestQueue requestQueue;
    private LauncherViewModel viewModel;
    private Task<PendingDynamicLinkData> linkTask;
    private Intent linkIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds.activityLauncher);

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this);
        }

        Intent mainIntent = new Intent(this, MainActivity.class);
        Intent startIntent = getIntent();
        // With the push extra set, the application's finishOtherActivities runs before the launch
        // continues; if no application is found, this step is skipped.
        if (startIntent != null && startIntent.getBooleanExtra("push", false)) {
            NullSafeUtils.ifPresent(MainApplication.fromContext(this), MainApplication::finishOtherActivities);
        }

        viewModel = new ViewModelProvider(getViewModelStore(), getDefaultViewModelProviderFactory(), getDefaultViewModelCreationExtras()).get(LauncherViewModel.class);
        // The action is only stored here; nothing runs it until every readiness condition is met.
        pendingAction = () -> navigateWhenReady(mainIntent);

        MainActivity.guestLoginPending = true;

        observeDeviceCheck();
        initIdsdk();

        linkTask = FirebaseDynamicLinks.getInstance().getDynamicLink(getIntent());
        // Listeners are added in onStart.
        linkIntent = mainIntent;

        // Each update event shows the update dialog, with startChecking as the step that follows
        // it.
        FlowInJavaUtil.repeatCollectOnLifecycle(this, viewModel.getUpdateEvents(), this::onTermsUnit);

        // Only a switch of the checking flag to true retries the launch.
        FlowInJavaUtil.repeatCollectOnLifecycle(this, viewModel.getChecking(), this::onReadyChanged);
    }

    protected void onStart() {
        super.onStart();
        // Listeners scoped to this activity are removed when it stops, so they are added again on
        // each start until the link is handled.
        if (!linkHandled && linkTask != null) {
            linkTask.addOnSuccessListener(this, data -> handleDynamicLink(linkIntent, data)).addOnFailureListener(this, error -> onLinkFailed(linkIntent, error));
        }
        if (requestQueue != null) {
            requestQueue.start();

            // After a stop and restart, an update check that never finished starts again, but only
            // once the device check is through.
            if (!viewModel.getCheckedUpdate() && loginChecked) {
                startLogin();
            }
        }
    }

    protected void onResume() {
        super.onResume();
        // Runs when the user comes back from the store after a non-forced update: the dismissal
        // did not continue, so checking restarts here.
        if (viewModel.getCheckedUpdate() && updateDeclined) {
            resumeLaunch();
        }
    }

    protected void onStop() {
        super.onStop();
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    private void startLogin() {
        viewModel.checkUpdate();
    }

    private void resumeLaunch() {
        viewModel.startChecking();
        runPendingAction();
    }

    private void runPendingAction() {
        Runnable action = pendingAction;
        if (action != null && isReadyToLaunch()) {
            action.run();
        }
    }

    /**
     * All four conditions must hold. The order in which they arrive does not matter, because each
     * arrival calls runPendingAction.
     */
    private boolean isReadyToLaunch() {
        return loginChecked && linkHandled && viewModel.getChecking().getValue()
                && idsdkReady;
    }

    private void observeDeviceCheck() {
        RootChecker.getInstance().checkAsync(this::onDeviceCheck);
    }

    /**
     * A flagged device must accept the warning dialog before the launch continues; any other
     * device goes straight on.
     */
    private void onDeviceCheck(Boolean isRooted) {
        if (isRooted) {
            confirmAgreement(this::onConfirmResult);
        } else {
            loginChecked = true;
            proceedAfterCheck();
        }
    }

    private void onConfirmResult(Boolean agreed) {
        // Set before the answer is checked, so it is true on both paths, although a refusal
        // finishes the activity.
        loginChecked = true;
        if (agreed) {
            proceedAfterCheck();
        } else {
            finish();
        }
    }

    private void startBridgeThenFinish(Intent mainIntent) {
        // Starting both intents together puts the language setting screen on top, and back then
        // returns to the main screen.
        startActivities(new Intent[]{mainIntent, ComposeBridgeActivity.Companion.createIntent(this, StartDestination.LanguageSetting)});
        finish();
    }

    private void startAndFinish(Intent intent) {
        startActivity(intent);
        finish();
    }

    private void navigateWhenReady(Intent mainIntent) {
        viewModel.checkLanguage(() -> startBridgeThenFinish(mainIntent), () -> startAndFinish(mainIntent));
    }

    private static boolean isNotLauncher(Activity activity) {
        return !(activity instanceof LauncherActivity);
    }

    private void handleDynamicLink(Intent mainIntent, PendingDynamicLinkData data) {
        Uri uri;
        if (data != null) {
            uri = data.getLink();
        } else {
            // Without dynamic link data, the launcher's own intent data is used, and it may be
            // null.
            uri = getIntent().getData();
        }

        WeakReference<Activity> reference = NullSafeUtils.mapIfPresent(MainApplication.fromContext(this), MainApplication::getCurrentActivity);
        // The main intent carries the chosen uri and copies every extra from the launcher's
        // intent.
        mainIntent.setData(uri).putExtras(getIntent());

        // For a ticket link, the foreground activity other than this launcher decides how the main
        // screen opens. Any activity other than MainActivity gets extra_finish_flag; when there is
        // none, or it is MainActivity, FLAG_ACTIVITY_CLEAR_TOP is added.
        if (TicketLinks.isReceiveTicketUri(uri)) {
            Activity current = NullSafeUtils.filterIf(NullSafeUtils.mapIfPresent(reference, Reference::get), LauncherActivity::isNotLauncher);
            if (current != null && !(current instanceof MainActivity)) {
                mainIntent.putExtra("extra_finish_flag", true);
            } else {
                mainIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            }
            mainIntent.putExtra("extra_donot_display_login", true);
        }

        linkHandled = true;
        runPendingAction();
    }

    private void onLinkFailed(Intent mainIntent, Exception ignored) {
        // A failed lookup still counts as handled, otherwise the launch would wait forever; the
        // intent's own data and extras (a notification tap, a ticket link) still go on.
        handleDynamicLink(mainIntent, null);
    }

    private void onTermsUnit(Unit unit) {
        showAlertDialog(viewModel.getNormalUpdate(), viewModel.getForceUpdate(), viewModel.getUpdateText(), viewModel::startChecking);
    }

    private void onReadyChanged(Boolean ready) {
        if (ready) {
            runPendingAction();
        }
    }

    private static void onPositiveClick(Consumer<Boolean> callback, DialogInterface dialog, int which) {
        callback.accept(Boolean.TRUE);
    }

    private static void onNegativeClick(Consumer<Boolean> callback, DialogInterface dialog, int which) {
        callback.accept(Boolean.FALSE);
    }

    /**
     * The dialog can't be cancelled, so the callback gets one answer, from one of its two buttons.
     */
    private void confirmAgreement(Consumer<Boolean> callback) {
        new AlertDialog.Builder(this)
                .setCancelable(false)
                .setTitle(AppStringIds.confirmTitle)
                .setMessage(AppStringIds.confirmMessage)
                .setPositiveButton(AppStringIds.confirmPositive, (d, w) -> onPositiveClick(callback, d, w))
                .setNegativeButton(AppStringIds.confirmNegative, (d, w) -> onNegativeClick(callback, d, w))
                .show();
    }

    private void onDialogDismissed(Runnable onContinue, DialogInterface dialog) {
        // A dismissal after the store was opened for a non-forced update does not continue, and
        // onResume takes over. Any other dismissal, such as the skip button, continues with
        // checking.
        if (!updateDeclined) {
            onContinue.run();
        }
    }

    /**
     * For a forced update the dialog stays open after the store opens, so the user cannot get past
     * it; a non-forced update marks updateDeclined and dismisses the dialog.
     */
    private void onStoreClick(boolean forceUpdate, AlertDialog dialog, View view) {
        startActivity(new Intent("android.intent.action.VIEW", Uri.parse("https://play.google.com/store/apps/details?id=com.example.app")));
        if (!forceUpdate) {
            updateDeclined = true;
            dialog.dismiss();
        }
    }

    private void showAlertDialog(boolean skippable, boolean forceUpdate, String storeMessage, Runnable onContinue) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setCancelable(false)
                .setOnDismissListener(dialog -> onDialogDismissed(onContinue, dialog))
                .setPositiveButton(AppStringIds.updatePositive, null)
                .setMessage(storeMessage);
        // The skip button appears only when the update is skippable and not forced.
        if (skippable && !forceUpdate) {
            builder.setNegativeButton(AppStringIds.updateNegative, null);
        }
        AlertDialog dialog = builder.create();
        dialog.show();
        // Setting the positive button's listener after show replaces the dialog's own handler, so
        // a click no longer dismisses the dialog by itself; onStoreClick decides.
        dialog.getButton(-1).setOnClickListener(view -> onStoreClick(forceUpdate, dialog, view));
    }

    private void initIdsdk() {
        IdsdkTool.getInstance().waitForInitialization(this::onIdsdkReady);
    }

    private void onIdsdkReady() {
        idsdkReady = true;
        Timber.d("waitingIdsdkInitialize: splash");
        runPendingAction();
    }

    private void proceedAfterCheck() {
        // Once the update check is done, only the launch is retried; otherwise the update check
        // runs first.
        if (viewModel.getCheckedUpdate()) {
            runPendingAction();
        } else {
            startLogin();
        }
    }
}
