/*
 * Base for pages that show one WebView, which onCreateView looks up in the inflated layout.
 * Navigation helpers and the pause, resume and destroy lifecycle hooks are passed on to that view.
 * Each of them does nothing while the view is null, as it is before onCreateView runs.
 */
package fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.WebView;

public abstract class WebFragment extends BaseFragment {

    private WebView webView;

    /**
     * Reports false when there is no web view, so the caller handles back itself.
     */
    public boolean canGoBack() {

        if (webView != null) {
            return webView.canGoBack();
        }

        return false;

    }

    /**
     * Subclasses may return another layout, but it must contain the ViewIds.webView view, or
     * webView stays null and every helper does nothing.
     */
    protected int getLayoutId() {
        return StringIds.webFragment;
    }

    public void reload() {
        if (webView != null) webView.reload();
    }

    public void goBack() {
        if (webView != null) webView.goBack();
    }

    public void loadUrl(final String url) {
        if (webView != null) webView.loadUrl(url);
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(getLayoutId(), container, false);

        webView = rootView.findViewById(ViewIds.webView);

        return rootView;

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (webView != null) {
            // Releases the web view together with the fragment's view hierarchy.
            webView.destroyWebView();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.pause();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (webView != null) {
            webView.resume();
        }
    }

}
