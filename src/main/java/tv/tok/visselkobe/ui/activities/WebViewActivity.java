/*
 * Shows a WebView screen with a title, a close button and an optional brightness toggle, and shows
 * content only to a logged-in user. onCreate wires the views and registers the login launcher. It
 * then either starts LoginActivity or calls the subclass's onLoggedIn. Subclasses load pages with
 * loadUrlWithCookies, and the lifecycle callbacks pause, resume and destroy the WebView.
 */
package tv.tok.visselkobe.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import java.net.HttpCookie;

import session.SessionCleaner;
import tv.tok.visselkobe.DrawableIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.ui.sharedviews.WebView;

abstract class WebViewActivity extends BaseActivity {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private TextView titleView;
    private ImageView brightnessButton;
    private WebView webView;

    private ActivityResultLauncher<Intent> loginLauncher;

    /**
     * Starts false, and only toggleBrightness flips it.
     */
    private boolean brightnessOn = false;

    private void onCloseClicked(View view) { finish(); }

    private void onBrightnessButtonClicked(View view) {
        toggleBrightness();
    }

    /**
     * Proceeds only when the result is RESULT_OK and IdsdkTool also reports a session; a cancelled
     * login or an OK result without a session closes the screen.
     */
    private void onLoginResult(ActivityResult result) {
        if (result.getResultCode() == Activity.RESULT_OK && IdsdkTool.getInstance().isLoggedIn()) {
            onLoggedIn();
        } else {
            finish();
        }
    }

    /**
     * The window attributes are changed and written back with setAttributes, which applies them. A
     * screenBrightness of -1 hands control back to the system setting and 1 forces full
     * brightness. setKeepScreenOn keeps the display awake while the button is shown.
     */
    private void toggleBrightness() {
        WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        if (brightnessOn) {
            brightnessOn = false;
            brightnessButton.setImageResource(DrawableIds.brightness_off);
            brightnessButton.setKeepScreenOn(false);
            layoutParams.screenBrightness = -1f;
        } else {
            brightnessOn = true;
            brightnessButton.setImageResource(DrawableIds.brightness_on);
            brightnessButton.setKeepScreenOn(true);
            layoutParams.screenBrightness = 1f;
        }
        getWindow().setAttributes(layoutParams);
    }

    /**
     * Opens LoginActivity without the guest option; the result arrives in onLoginResult.
     */
    protected void launchLogin() {
        loginLauncher.launch(new Intent(this, LoginActivity.class)
                .putExtra("show_guest_option", false));
    }

    abstract protected void onLoggedIn();

    /**
     * Back walks the WebView's own history first and closes the activity only when there is no
     * earlier page.
     */
    @Override
    public void onBackPressed() {
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageViewTracker.trackPageView("WebViewController");
        Intent intent = getIntent();
        boolean brightness = intent.getBooleanExtra("brightness", false);

        setContentView(StringIds.activity_web_view);
        findViewById(ViewIds.close_button).setOnClickListener(this::onCloseClicked);

        titleView = findViewById(ViewIds.title);
        brightnessButton = findViewById(ViewIds.brightness_button);
        // If the brightness extra is missing it defaults to false, so the button is hidden and
        // gets no listener.
        if (brightness) {
            brightnessButton.setOnClickListener(this::onBrightnessButtonClicked);
        } else {
            brightnessButton.setVisibility(View.GONE);
        }

        webView = findViewById(ViewIds.web_view);

        // This is registered before the login check below because launchLogin depends on it, and
        // registration in onCreate happens before the activity starts.
        loginLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                this::onLoginResult);

        if (!IdsdkTool.getInstance().isLoggedIn()) {
            launchLogin();
        } else {
            onLoggedIn();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyWebView();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resume();
        }
    }

    /**
     * Before the URL loads, each non-null cookie is written to CookieManager under its own domain
     * in HttpCookie's header-string form. A null array and null entries are skipped.
     */
    protected void loadUrlWithCookies(String url, HttpCookie... httpCookies) {
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);

        if (httpCookies != null) {
            for (HttpCookie cookie : httpCookies) {
                if (cookie != null) {
                    cookieManager.setCookie(cookie.getDomain(), cookie.toString());
                }
            }
        }

        webView.loadUrl(url);
    }

    /**
     * Passes launchLogin to SessionCleaner.logout as its callback instead of launching login
     * directly.
     */
    protected void loginWhenReady() {
        SessionCleaner.logout(this, this::launchLogin);
    }

    protected void setTitleText(String title) {
        titleView.setText(title);
    }
}
