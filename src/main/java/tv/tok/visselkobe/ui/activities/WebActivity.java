/*
 * Shows one URL in the shared WebView, with a title and an optional navigation bar taken from the
 * extras that createIntent writes. Back steps through web history before closing. A navigation-bar
 * selection reopens MainActivity on the chosen tab. The activity's pause, resume and destroy are
 * forwarded to the WebView.
 */
package tv.tok.visselkobe.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.NavigationBar;
import tv.tok.visselkobe.ui.sharedviews.WebView;

public class WebActivity extends BaseActivity {
    private String url;
    private WebView webView;

    /**
     * Extra keys here must match the ones onCreate reads, for example "is_navigation_bar_visible".
     */
    public static Intent createIntent(Context context, String url, String title, boolean isNavigationBarVisible) {
        return new Intent(context, WebActivity.class)
                .putExtra("url", url)
                .putExtra("title", title)
                .putExtra("is_navigation_bar_visible", isNavigationBarVisible);
    }

    @Override
    public void onBackPressed() {
        // Walks back through pages visited inside the WebView first, and closes the activity only
        // when there is no history left.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            finish();
        }
    }

    private void onBackClick(View view) {
        finish();
    }

    private boolean onNavItemSelected(MenuItem item) {
        openMainTab(item.getItemId());
        return true;
    }

    /**
     * CLEAR_TOP with SINGLE_TOP reuses an existing MainActivity and removes activities above it,
     * delivering the tab id in the new intent.
     */
    private void openMainTab(int tabId) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("tv.tok.visselkobe_intent_key_nav_bar_id", tabId);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PageViewTracker.trackPageView("WebViewController");

        setContentView(StringIds.activityWeb);

        TextView title = (tv.tok.visselkobe.ui.sharedviews.TextView) findViewById(ViewIds.webTitle);
        NavigationBar navigationBar = findViewById(ViewIds.navigationBar);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // An empty or missing url extra leaves the url field unset.
            String url = bundle.getString("url");
            if (!TextUtils.isEmpty(url)) {
                this.url = url;
            }

            // The bar is hidden unless the extra is explicitly true.
            boolean isNavigationBarVisible = bundle.getBoolean("is_navigation_bar_visible", false);
            if (isNavigationBarVisible) {
                navigationBar.setVisibility(View.VISIBLE);
            } else {
                navigationBar.setVisibility(View.GONE);
            }

            String titleText = bundle.getString("title");
            // An empty title keeps whatever text the title view already has.
            if (!TextUtils.isEmpty(titleText)) {
                title.setText(titleText);
            }
        }

        findViewById(ViewIds.webBackButton).setOnClickListener(this::onBackClick);
        webView = findViewById(ViewIds.webView);
        webView.loadUrl(url);
        navigationBar.setListener(this::onNavItemSelected);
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

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroyWebView();
        }
    }
}
