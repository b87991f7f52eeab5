/*
 * Shows one web page in the app's WebView. newInstance stores the URL in the fragment's arguments,
 * and onCreateView loads it. The pause, resume and destroy callbacks pass the fragment's lifecycle
 * on to the view.
 */
package app.match;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import tv.tok.visselkobe.Layouts;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.WebView;
import tv.tok.visselkobe.utils.StringUtils;

public class WebPageFragment extends Fragment {
  private WebView webView;

  /**
   * The URL goes into the arguments bundle so it is kept with the fragment when the system
   * recreates it.
   */
  static WebPageFragment newInstance(String url) {
    WebPageFragment webPageFragment = new WebPageFragment();
    Bundle bundle = new Bundle();
    bundle.putSerializable("url", url);
    webPageFragment.setArguments(bundle);
    return webPageFragment;
  }

  @SuppressLint("SetJavaScriptEnabled")
  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View v = inflater.inflate(Layouts.webPageFragment, container, false);

    webView = v.findViewById(ViewIds.webView);
    Bundle bundle = getArguments();
    if (bundle != null) {
      String url = bundle.getString("url");
      // A missing or empty URL leaves the web view blank.
      if (!StringUtils.isNullOrEmpty(url)) {
        webView.loadUrl(url);
      }
    }

    return v;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

    // The field is null if onCreateView never ran, so the destroy call is skipped.
    if (webView != null) {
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
