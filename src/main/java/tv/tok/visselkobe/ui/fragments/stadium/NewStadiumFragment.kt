/*
 * Hosts the Compose stadium screen inside a fragment and carries out the screen's navigation
 * requests. onCreateView builds a scroll container with a ComposeView as its child, and
 * onViewCreated finds that child again and gives it the themed content. App launch requests go
 * through openPackage, which starts the installed app or opens its store listing. Web banner
 * requests go through openBannerPage, which picks either the SSO activity or the plain web
 * activity. Both callbacks send a page-view event before they navigate.
 */
package tv.tok.visselkobe.ui.fragments.stadium

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.ComposeView
import androidx.core.view.children
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.viewmodel.compose.viewModel
import fragments.BaseFragment
import tv.tok.visselkobe.AppState
import tv.tok.visselkobe.PageViewTracker
import tv.tok.visselkobe.R
import tv.tok.visselkobe.core.designsystem.theme.VisselColorPalette
import tv.tok.visselkobe.core.designsystem.theme.VisselKobeTheme
import tv.tok.visselkobe.feature.stadium.StadiumScreen
import tv.tok.visselkobe.ui.activities.FanClubSSOActivity
import tv.tok.visselkobe.ui.activities.WebActivity
import tv.tok.visselkobe.utils.HttpUtils
import tv.tok.visselkobe.utils.ResourceUtils
import tv.tok.visselkobe.utils.StringUtils

class NewStadiumFragment : BaseFragment() {
    private fun openPackage(packageId: String) {
        // If the package is installed, its launch intent is started. Any exception while launching
        // falls back to the same store-listing intent used when the package is absent.
        if (ResourceUtils.isPackageInstalled(context, packageId)) {
            try {
                val pm = context.packageManager
                val launchIntent = pm.getLaunchIntentForPackage(packageId)
                context.startActivity(launchIntent)
            } catch (ex: Exception) {
                // The package id is URL-encoded before it is appended as the store URL's id query
                // parameter.
                val intent = Intent(
                    Intent.ACTION_VIEW, Uri.parse(
                        "https://play.google.com/store/apps/details?id="
                                + HttpUtils.urlEncode(packageId)
                    )
                )
                startActivity(intent)
            }
        } else {
            val intent = Intent(
                Intent.ACTION_VIEW, Uri.parse(
                    "https://play.google.com/store/apps/details?id="
                            + HttpUtils.urlEncode(packageId)
                )
            )
            startActivity(intent)
        }
    }

    /**
     * When sso is true, both title and url go to the SSO activity's own intent factory. Otherwise
     * the web activity receives them as plain extras.
     */
    private fun openBannerPage(title: String, url: String, sso: Boolean) {
        if (sso) {
            val intent: Intent = FanClubSSOActivity.createIntent(
                context, title, url
            )
            startActivity(intent)
        } else {
            val intent = Intent(context, WebActivity::class.java)
            // An empty title leaves the "title" extra unset, so WebActivity sees no title at all
            // rather than an empty one.
            if (!StringUtils.isEmpty(title)) {
                intent.putExtra("title", title)
            }
            intent.putExtra("url", url)
            context.startActivity(intent)
        }
    }

    // The screen's view model is this fragment's, made by the activity's factory, which builds the
    // graph's ones (Hilt's own factory would need a Hilt activity).
    override val defaultViewModelProviderFactory get() = requireActivity().defaultViewModelProviderFactory

    override fun getTitle(context: Context?): String? {
        return context?.getString(R.string.stadium_title)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // With no attached context, no view is created, and onViewCreated is not reached for this
        // fragment.
        val ctx = context ?: return null
        return NestedScrollView(ctx).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            // The ComposeView is deliberately left without content here. onViewCreated locates it
            // as the container's child, so the two methods must keep this structure in step.
            addView(
                ComposeView(ctx),
                ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            )
            setBackgroundColor(VisselColorPalette.surface.toArgb())
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The lookup is by type. If the root is not a NestedScrollView or holds no ComposeView,
        // composeView is null and the screen stays blank.
        val composeView = (view as? NestedScrollView)
            ?.children
            ?.firstOrNull { it is ComposeView } as? ComposeView
        composeView?.setContent {
            VisselKobeTheme {
                StadiumScreen(
                    viewModel = viewModel(),
                    onLaunchAppOrStore = { packageId ->
                        when (packageId) {
                            "jp.co.rakuten.pay" -> PageViewTracker.forElement("Stadium", "RPay").send()
                            "jp.edy.edyapp" -> PageViewTracker.forElement("Stadium", "REdy").send()
                        }
                        openPackage(packageId)
                    },
                    onLaunchInnerWeb = { title, url, sso ->
                        PageViewTracker.forElement("Stadium", "WebBanner")
                            .addParam("url", url.value)
                            .addParam("title", title.value)
                            .send()
                        openBannerPage(title.value, url.value, sso)
                    },
                    language = AppState.languageCode!!,
                )
            }
        }
    }
}
