/*
 * Opens a web page in the inherited web view with the ID SDK's cookies for that page's host.
 * createIntent stores the URL and an optional title; onCreate reads them back. When the base class
 * reports a login, the cookies for the URL's host are fetched and the page loads with them.
 */
package tv.tok.visselkobe.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import java.net.HttpCookie;

import tv.tok.visselkobe.core.idsdk.IdsdkTool;
import tv.tok.visselkobe.utils.StringUtils;

public class FanClubSSOActivity extends WebViewActivity {

    private String url;


    public static Intent createIntent(Context context, String title, String url) {
        Intent intent = new Intent(context, FanClubSSOActivity.class);
        if (!StringUtils.isEmpty(title)) {
            intent.putExtra("extra_title", title);
        }
        intent.putExtra("extra_url", url);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, so url is already set while the base class's onCreate runs.
        url = getIntent().getStringExtra("extra_url");

        super.onCreate(savedInstanceState);

        String title = getIntent().getStringExtra("extra_title");
        if (!StringUtils.isEmpty(title)) {
            setTitleText(title);
        }
    }

    @Override
    protected void onLoggedIn() {
        if (IdsdkTool.getInstance().isLoggedIn()) {
            // A URL without a host loads nothing here, because no cookie fetch starts.
            String domain = Uri.parse(url).getHost();
            if (domain != null) {
                IdsdkTool.getInstance().fetchCookies(domain, this::onCookies);
            }
        } else {
            launchLogin();
        }
    }

    private void onCookies(HttpCookie raCookie, HttpCookie rzCookie) {
        // The SDK hands the cookies over off the main thread, where the web view can't be used.
        runOnUiThread(() -> loadUrlWithCookies(url, raCookie, rzCookie));
    }
}
