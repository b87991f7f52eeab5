/*
 * Shows the login screen with an ID login button and, depending on intent extras, a cancel button
 * and a guest button. The ID button starts the SDK login and shows a progress view that keeps the
 * screen on. The login reply comes back as a new intent, which onNewIntent hands to the SDK. On
 * success, the login is registered with several in-app services, the guest countdown preference is
 * removed and the activity finishes with RESULT_OK. Errors hide the progress view and show a
 * toast. Cancel, guest and, when allowed, back finish with RESULT_CANCELED.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import preference.InAppMessagingPreference;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.idsdk.ErrorDialogHelper;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.crm.CrmUtil;
import tv.tok.visselkobe.pitari.PitariUtil;
import tv.tok.visselkobe.pnp.PnpUtil;

public class LoginActivity extends BaseActivity {

    private View progressView;
    private boolean cancelable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(StringIds.activityLogin);

        progressView = findViewById(ViewIds.progress);

        Intent intent = getIntent();
        // Defaults to true; when false, no cancel button appears and back is ignored.
        cancelable = intent.getBooleanExtra("cancelable", true);
        boolean openedFromOAuth = intent.getBooleanExtra("show_guest_option", true);

        if (cancelable) {
            View cancelButton = findViewById(ViewIds.cancelButton);
            cancelButton.setVisibility(View.VISIBLE);
            cancelButton.setOnClickListener(this::onCancelClick);
        }

        findViewById(ViewIds.loginButton).setOnClickListener(this::onIdLoginClick);

        SharedPreferences preferences = AppState.getPreferences(this);
        // Only an existing countdown is reset here; when the key is absent, it stays absent.
        if (preferences.contains("rakuten.login.guest_countdown")) {
            preferences.edit().putInt("rakuten.login.guest_countdown", 4).apply();
        }

        View guestButton = findViewById(ViewIds.guestButton);
        if (openedFromOAuth) {
            guestButton.setVisibility(View.VISIBLE);
            guestButton.setOnClickListener((v) -> onGuestClick(preferences, v));
        } else {
            // INVISIBLE keeps the button's space in the layout.
            guestButton.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // The login reply comes back as a new intent and is handed to the SDK with success and
        // error handlers, which the SDK calls off the main thread.
        IdsdkTool.getInstance().handleNewIntent(intent, () -> runOnUiThread(this::onLoginSuccess),
                error -> runOnUiThread(() -> onLoginError(error)));
    }

    @Override
    public void onBackPressed() {
        // super is never called, so back does nothing while the screen is not cancelable.
        if (cancelable) {
            setResult(RESULT_CANCELED);
            finish();
        }
    }

    private void onCancelClick(View v) {
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onIdLoginClick(View v) {
        startIdLogin();
        PageViewTracker.forElement("Login", "RakutenID").send();
    }

    private void onGuestClick(SharedPreferences preferences, View v) {
        // Writes the countdown, creating the key if it is missing, then leaves with the same
        // RESULT_CANCELED as cancel.
        preferences.edit().putInt("rakuten.login.guest_countdown", 4).apply();
        PageViewTracker.forElement("Login", "Guest").send();
        setResult(RESULT_CANCELED);
        finish();
    }

    private void onLoginSuccess() {
        InAppMessagingPreference.onLoggedIn();
        PnpUtil.registerLogin(this);
        CrmUtil.registerCrm(this);
        PitariUtil.instance.initialize();
        // Removing the key also means the reset in onCreate won't recreate it on a later visit.
        AppState.getPreferences(this).edit().remove("rakuten.login.guest_countdown").apply();
        setResult(RESULT_OK);
        finish();
    }

    private void onLoginError(Throwable throwable) {
        progressView.setVisibility(View.GONE);
        progressView.setKeepScreenOn(false);
        ErrorDialogHelper.INSTANCE.showErrorToast(this, throwable);
    }

    private void startIdLogin() {
        progressView.setVisibility(View.VISIBLE);
        progressView.setKeepScreenOn(true);
        // The error callback is moved onto the UI thread before it touches the progress view.
        IdsdkTool.getInstance().login(this, error -> runOnUiThread(() -> onLoginFailed(error)));
    }

    private void onLoginFailed(Throwable error) {
        progressView.setVisibility(View.GONE);
        progressView.setKeepScreenOn(false);
        ErrorDialogHelper.INSTANCE.showErrorToast(this, error);
    }
}
