/*
 * Wraps a platform WebView, inflated from a layout along with a loading view, and routes what the
 * page does to the rest of the app. Construction runs init, which inflates the layout, installs
 * LinkWebViewClient and FullscreenChromeClient, and enables scripts, storage and autoplay; the
 * public methods delegate to the inner WebView. LinkWebViewClient hides the loading view when a
 * page finishes, logs page views, installs a navigator.share shim, and turns market, share,
 * ticket-app and intent links into Android intents. FullscreenChromeClient lays fullscreen video
 * over the activity's decor view and restores the window afterwards.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.net.http.SslError;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.DimenIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.utils.HttpUtils;
import tv.tok.visselkobe.utils.StringUtils;

public class WebView extends FrameLayout {
	private final String TAG = "VK.WebView";
	
	private android.webkit.WebView webView;
	private View loadingView;
	private Context context;
	/**
	 * Keyed by host; when that host asks for HTTP auth, index 0 of the value is passed as the user
	 * name and index 1 as the password.
	 */
	private Map<String, String[]> authCredentials = new HashMap<>();
	
	/**
	 * Called from the constructor through init, so an override runs before a subclass's own fields
	 * are set and must not rely on them; the layout must hold views with the ids webView and
	 * loadingView.
	 */
	protected int getLayout() {
		return StringIds.webViewLayout;
	}
	
	@SuppressLint("SetJavaScriptEnabled")
	private void init(Context context) {
		this.context = context;
		
		// Inflated with attachToRoot false and then added explicitly, so view is the layout's root
		// rather than this FrameLayout.
		View view = LayoutInflater.from(context).inflate(getLayout(), this, false);
		
		this.webView = (android.webkit.WebView) view.findViewById(ViewIds.webView);
		this.loadingView = view.findViewById(ViewIds.loadingView);
		addView(view);

		webView.setWebViewClient(new LinkWebViewClient());
		webView.setWebChromeClient(new FullscreenChromeClient());

		WebSettings webSettings = webView.getSettings();
		webSettings.setDomStorageEnabled(true);
		webSettings.setAllowFileAccess(true);
		webSettings.setDatabaseEnabled(true);
		webSettings.setGeolocationEnabled(true);
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setMediaPlaybackRequiresUserGesture(false); // auto play media
		// Replaces the whole user agent with AppState.matchCode instead of appending to the
		// default one.
		webSettings.setUserAgentString(AppState.matchCode);
	}

	public WebView(Context context, AttributeSet attrs) {
		super (context, attrs);
		init(context);
	}
	
	public boolean canGoBack() {
		return this.webView.canGoBack();
	}
	
	public void destroyWebView() {
		// After this call the other delegating methods must not be used, since they all act on the
		// destroyed WebView.
		this.webView.destroy();
	}
	
	public void goBack() {
		this.webView.goBack();
	}
	
	public void loadUrl(String url) {
		this.webView.loadUrl(url);
	}

	public void reload() {
		this.webView.reload();
	}
	
	public void pause() {
		this.webView.onPause();
	}
	
	public void resume() {
		this.webView.onResume();
	}
	
	// Shows fullscreen video on top of the activity's decor view.
	public class FullscreenChromeClient extends WebChromeClient {
		/**
		 * customView is a plain backdrop placed under videoView; both are attached to the decor
		 * view only while fullscreen is active.
		 */
		private View customView;
		private View videoView;
		private CustomViewCallback customViewCallback;
		/**
		 * Window state saved in onShowCustomView and put back in onHideCustomView.
		 */
		private int requestedOrientation;
		private int systemUiVisibility;

		FullscreenChromeClient() {}

		@Override
		public Bitmap getDefaultVideoPoster() {
			return BitmapFactory.decodeResource(context.getResources(), 2130837573);
		}

		@Override
		public void onHideCustomView() {
			// videoView is null whenever nothing is shown, so a hide without a prior show does
			// nothing; a context that is not an Activity never shows anything either.
			if (!(context instanceof Activity) || videoView == null)
				return;

			Activity activity = (Activity)context;
			View decor = activity.getWindow().getDecorView();

			// Restore the system UI visibility and orientation saved when the custom view was shown.
			if (decor instanceof FrameLayout) {
				FrameLayout contentContainer = (FrameLayout)decor;
				contentContainer.removeView(customView);
				contentContainer.removeView(videoView);
				customView = null;
				videoView = null;

				decor.setSystemUiVisibility(systemUiVisibility);
				activity.setRequestedOrientation(requestedOrientation);

				// The callback is told only after the views are removed and the window state is
				// restored.
				customViewCallback.onCustomViewHidden();
				customViewCallback = null;
			}
		}

		@Override
		public void onShowCustomView(View view, CustomViewCallback callback) {
			// Hiding first keeps the saved systemUiVisibility and requestedOrientation from being
			// overwritten with the fullscreen values left by the previous video.
			if (videoView != null)
				onHideCustomView();

			if (!(context instanceof Activity))
				return;

			Activity activity = (Activity)context;
			View decor = activity.getWindow().getDecorView();

			// If the decor is not a FrameLayout nothing is stored, so the matching hide call
			// returns early.
			if (decor instanceof FrameLayout) {
				FrameLayout contentContainer = (FrameLayout)decor;
				systemUiVisibility = decor.getSystemUiVisibility();
				requestedOrientation = activity.getRequestedOrientation();
				customViewCallback = callback;
				videoView = view;

				customView = new View(context);
				customView.setBackgroundColor(context.getResources().getColor(ColorIds.customViewBackground));
				// Added before the video so the backdrop lies beneath it and covers the page.
				contentContainer.addView(customView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
				contentContainer.addView(videoView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));

				// These flags hide the status and navigation bars and let content lay out behind
				// them without the layout shifting.
				decor.setSystemUiVisibility(
						View.SYSTEM_UI_FLAG_LAYOUT_STABLE
								| View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
								| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
								| View.SYSTEM_UI_FLAG_FULLSCREEN
								| View.SYSTEM_UI_FLAG_IMMERSIVE);
			}
		}
	}
	
	private class LinkWebViewClient extends WebViewClient {
		@Override
		public void onPageStarted(android.webkit.WebView view, String url, Bitmap favicon) {
			AppState.logDebug(TAG, "onPageStarted: " + url);
			
			// One page view is sent for each page start, keyed by its URL.
			PageViewTracker.forPage(url).send();
		}

		@Override
		public void onPageFinished(android.webkit.WebView view, String url) {
			AppState.logDebug(TAG, "onPageFinished: " + url);
			
			// Nothing in this class makes the loading view visible again, so it stays hidden after
			// the first finished page.
			loadingView.setVisibility(View.GONE);

			// Make navigator.share redirect to a vkbridge:// URL, which shouldOverrideUrlLoading() handles.
			view.loadUrl("javascript:navigator.share = function(arg) { location.href = 'vkbridge://share/' + encodeURIComponent(JSON.stringify(arg)); }");
		}

		@Override
		public void onReceivedError(android.webkit.WebView view, WebResourceRequest request, WebResourceError error) {
			// Forwards to the older overload so both error callbacks log the same way; a missing
			// description or URL is passed as null and shows as "null" in the log.
			CharSequence errorDescription = error.getDescription();
			Uri requestUrl = request.getUrl();
			onReceivedError(view, error.getErrorCode(),
					errorDescription != null ? errorDescription.toString() : null,
					requestUrl != null ? requestUrl.toString() : null);
		}

		@Override
		@SuppressWarnings("deprecation")
		public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);

			AppState.logDebug(TAG, "onReceivedError: " + errorCode +
					", " + description +
					", " + failingUrl);
		}

		@Override
		public void onReceivedHttpAuthRequest(android.webkit.WebView view, HttpAuthHandler handler, String host, String realm) {
			String[] credentials = WebView.this.authCredentials.get(host);
			// With no stored credentials for the host, the default handling applies.
			if (credentials != null)
				handler.proceed(credentials[0], credentials[1]);
			else
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
		}

		@Override
		public void onReceivedSslError(android.webkit.WebView view, SslErrorHandler handler, SslError error) {
			if (getResources().getBoolean(DimenIds.allowSslErrors))
				handler.proceed();
			else
				super.onReceivedSslError(view, handler, error);
		}

		@Override
		public boolean shouldOverrideUrlLoading(android.webkit.WebView view, String url) {
			// Returning false lets the WebView load the URL itself, which is what happens for
			// http, https and any unlisted scheme; true means the link was handled here.
			final Uri uri = Uri.parse(url);
			final String scheme = uri.getScheme();
			final Pattern intentUriPattern = Pattern.compile("^intent://(.+)#Intent;((?:[^;]*;)*)end;*$");

			if (Objects.equals(scheme, "https") || Objects.equals(scheme, "http"))
				return false;
			else if (Objects.equals(scheme, "market")) {
				// Market links go to whatever app handles a view intent for them; a toast appears
				// when no app does.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					Toast.makeText(context, ThemeIds.noAppFound, Toast.LENGTH_LONG).show();
				}
				return true;
			} else if (Objects.equals(scheme, "vkbridge")) {
				if (Objects.equals(uri.getHost(), "share")) {
					String jsonStr = uri.getPath();
					if (!StringUtils.isNullOrEmpty(jsonStr) && jsonStr.startsWith("/"))
						jsonStr = jsonStr.substring(1);

					if (!StringUtils.isNullOrEmpty(jsonStr)) {
						try {
							JSONObject bodyObj = new JSONObject(jsonStr);
							// optString gives an empty string when "url" is absent, and then no
							// share sheet opens.
							String urlToShare = bodyObj.optString("url");
							if (!StringUtils.isNullOrEmpty(urlToShare)) {
								Intent intent = new Intent(Intent.ACTION_SEND);
								intent.setType("text/plain");
								intent.putExtra(Intent.EXTRA_TEXT, urlToShare);
								context.startActivity(Intent.createChooser(intent, "Share"));
							}
						} catch (Exception e) {
							Log.w(TAG, "Error in share function", e);
						}
					}
				}
				// Always true, so a vkbridge URL is never loaded, even when it is malformed or is
				// not a share.
				return true;
			} else if (Objects.equals(scheme, "ticketstardev") || Objects.equals(scheme, "ticketstar")) {
				// The app link is tried first; if no app handles it, the URL from
				// ThemeIds.ticketstarUrl is opened instead, and a toast shows only if that also
				// fails.
				try {
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setData(uri);
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(context.getString(ThemeIds.ticketstarUrl)));
						context.startActivity(intent);
					} catch (ActivityNotFoundException e2) {
						Toast.makeText(context, ThemeIds.noAppFound, Toast.LENGTH_LONG).show();
					}
				}
				return true;
			} else if (Objects.equals(scheme, "intent")) {
				Matcher intentUriMatcher = intentUriPattern.matcher(url);
				if (intentUriMatcher.matches()) {
					Uri fallbackUri = null;
					String pkgToOpen = null;
					Intent intent = new Intent();
					intent.addCategory(Intent.CATEGORY_BROWSABLE);

					String intentData = intentUriMatcher.group(1);
					String[] appendixData = intentUriMatcher.group(2).split(";");
					for (String appendixLine: appendixData) {
						int pos = appendixLine.indexOf('=');
						// Entries without '=' are skipped, and keys not listed in the switch are
						// ignored.
						if (pos == -1)
							continue;

						String key = appendixLine.substring(0, pos);
						String value = appendixLine.substring(pos + 1);

						switch (key) {
							case "action":
								intent.setAction(value);
								break;
							case "category":
								intent.addCategory(value);
								break;
							case "package":
								pkgToOpen = value;
								intent.setPackage(pkgToOpen);
								break;
							case "component":
								String component;
								String componentPkg;
								// Without a slash, the package comes from a package entry only if
								// that entry appeared before component in the link; a component in
								// this app's own package is never set.
								int slashPos = value.indexOf('/');
								if (slashPos != -1) {
									componentPkg = value.substring(0, slashPos);
									component = value.substring(slashPos + 1);
								} else {
									componentPkg = pkgToOpen;
									component = value;
								}

								if (componentPkg != null && !componentPkg.equals(context.getPackageName()))
									intent.setComponent(new ComponentName(componentPkg, component));
								break;
							case "scheme":
								intent.setData(Uri.parse(value + "://" + intentData));
								break;
							case "launchFlags":
								try {
									// Accepts hex with a 0x prefix or decimal; a value above
									// Integer.MAX_VALUE such as 0x80000000 throws
									// NumberFormatException, which is logged, and the flags stay
									// unchanged.
									int flags = value.startsWith("0x")
										? Integer.parseInt(value.substring(2), 16)
										: Integer.parseInt(value, 10);
									// The URI-permission grant flags are always removed from
									// whatever the link asks for.
									intent.setFlags(flags & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
											| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
											| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
											| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
								} catch (NumberFormatException e) {
									Log.w(TAG, "Bad launchFlags in intent link: " + url, e);
								}
								break;
							case "S.browser_fallback_url":
								// The fallback value is URL-decoded before it is parsed.
								fallbackUri = Uri.parse(HttpUtils.urlDecode(value));
								break;
						}
					}

					// If the intended app doesn't exist, try using the intent's browser fallback url or the
					// app's Play Store page if that doesn't exist.
					try {
						context.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						// Fallbacks in order: the link's own fallback URL, else the store page for
						// the named package, else a toast.
						if (fallbackUri == null && pkgToOpen != null)
							fallbackUri = Uri.parse("https://play.google.com/store/apps/details?id=" + pkgToOpen);
						if (fallbackUri != null) {
							try {
								Intent intent2 = new Intent(Intent.ACTION_VIEW);
								intent2.setData(fallbackUri);
								context.startActivity(intent2);
							} catch (ActivityNotFoundException e2) {
								Toast.makeText(context, ThemeIds.noAppFound, Toast.LENGTH_LONG).show();
							}
						} else
							Toast.makeText(context, ThemeIds.noAppFound, Toast.LENGTH_LONG).show();
					}
				} else
					Toast.makeText(context, ThemeIds.noAppFound, Toast.LENGTH_LONG).show();
				
				// Every intent link counts as handled, even one that did not match the pattern.
				return true;
			} else
				return false;
		}
	}
}
