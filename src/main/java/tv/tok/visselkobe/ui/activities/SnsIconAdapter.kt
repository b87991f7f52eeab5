/*
 * Shows one fixed-size image per SnsIcon, in enum order, and on a tap opens the matching external
 * app or a fallback, then runs the caller's onClick. The open methods send a page view for all
 * icons but YouTube and TikTok, then delegate to a chain of helpers. tryLaunchScheme builds an
 * ACTION_VIEW intent from a URI, tryLaunchApp adds a fallback that opens a store URL, and
 * tryLaunch checks that the package is installed before starting the intent. The fallback runs
 * only when the Boolean flag is true, which lets Facebook and TikTok try a first package silently
 * before a second one.
 */
package tv.tok.visselkobe.ui.activities

import app.ui.adapters.SimpleViewHolder
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import tv.tok.visselkobe.PageViewTracker
import tv.tok.visselkobe.ThemeIds
import tv.tok.visselkobe.ui.sharedviews.ImageView
import tv.tok.visselkobe.utils.dpToPx
import tv.tok.visselkobe.utils.isAppInstalled

/**
 * [SnsIcon] のためのアダプター。
 */
internal class SnsIconAdapter(
    private val onClick: Runnable,
) : RecyclerView.Adapter<SimpleViewHolder>() {

    /**
     * Taken once from SnsIcon.values(), so positions follow enum declaration order and the item
     * count equals the number of entries.
     */
    private val icons = SnsIcon.values()

    override fun getItemCount(): Int {
        return icons.size
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): SimpleViewHolder {
        // Each row is a 32 dp square, converted to pixels through the parent's context.
        return SimpleViewHolder(ImageView(parent.context).apply {
            layoutParams = ViewGroup.LayoutParams(
                parent.toPx(32),
                parent.toPx(32),
            )
        })
    }

    override fun onBindViewHolder(holder: SimpleViewHolder, position: Int) {
        val icon = icons[position]
        (holder.itemView as? ImageView)?.setImageResource(icon.resId)
        holder.itemView.setOnClickListener {
            val context = it.context
            // Each entry maps to its own open method, and onClick runs afterwards whether or not
            // any app was started.
            when (icon) {
                SnsIcon.Youtube -> openYouTube(context)
                SnsIcon.Instagram -> openInstagram(context)
                SnsIcon.TwitterX -> openTwitter(context)
                SnsIcon.Facebook -> openFacebook(context)
                SnsIcon.Tiktok -> openTikTok(context)
                SnsIcon.Viber -> openViber(context)
            }
            onClick.run()
        }
    }

    private fun ViewGroup.toPx(dp: Int): Int {
        return context.dpToPx(dp)
    }

    /**
     * Hands the store URL to whatever activity handles ACTION_VIEW for it.
     */
    private fun openStore(context: Context, store: String) {
        context.startActivity(
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse(store),
            )
        )
    }

    /**
     * Opens WebActivity inside the app, passing the URL, the title and a navigation-bar flag set
     * to true as Bundle extras.
     */
    private fun openWebPage(context: Context, url: String, title: String) {
        context.startActivity(
            Intent(
                context,
                WebActivity::class.java,
            ).apply {
                putExtras(Bundle().apply {
                    putString("url", url)
                    putString(
                        "title",
                        title,
                    )
                    putBoolean(
                        "is_navigation_bar_visible",
                        true,
                    )
                })
            }
        )
    }

    private fun openFacebook(context: Context) {
        PageViewTracker.forElement("Menu", "Facebook").send()
        // Trace: with the first package absent, this returns false without opening the store, so
        // the lite package is tried next; if that is also absent, the same store page given here
        // opens.
        if (tryLaunchApp(context, "com.facebook.katana",
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://www.facebook.com/exampleclub/"),
                ).apply {
                    // The explicit component pins the intent to that package's activity instead of
                    // letting the system choose a handler.
                    component = ComponentName(
                        "com.facebook.katana", "com.facebook.katana.IntentUriHandler"
                    )
                },
                "https://play.google.com/store/apps/details?id=com.facebook.katana",
                false
            )
        ) {
            return
        }
        tryLaunchApp(context, "com.facebook.lite",
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://www.facebook.com/exampleclub/"),
            ).apply {
                component = ComponentName(
                    "com.facebook.lite", "com.facebook.lite.MainActivity"
                )
            },
            "https://play.google.com/store/apps/details?id=com.facebook.katana"
        )
    }

    private fun openInstagram(context: Context) {
        PageViewTracker.forElement("Menu", "Instagram").send()
        tryLaunchScheme(
            context,
            "com.instagram.android",
            "instagram://user?username=exampleclub",
            "https://play.google.com/store/apps/details?id=com.instagram.android"
        )
    }

    private fun openTikTok(context: Context) {
        // Same two-step order as openFacebook: the first package is tried without a store
        // fallback, and the second with its own store page.
        if (tryLaunchScheme(
                context,
                "com.ss.android.ugc.trill",
                "https://www.tiktok.com/@exampleclub",
                "https://play.google.com/store/apps/details?id=com.ss.android.ugc.trill",
                false
            )
        ) {
            return
        }
        tryLaunchScheme(
            context,
            "com.zhiliaoapp.musically",
            "https://www.tiktok.com/@exampleclub",
            "https://play.google.com/store/apps/details?id=com.zhiliaoapp.musically"
        )
    }

    private fun tryLaunchApp(
        context: Context,
        packageName: String,
        intent: Intent,
        store: String,
        openStoreIfNotInstallApp: Boolean = true,
    ) = tryLaunch(
        context, packageName, intent,
        { openStore(context, store) },
        openStoreIfNotInstallApp
    )

    private fun tryLaunch(
        context: Context,
        packageName: String,
        intent: Intent,
        exceptionCaseHandler: () -> Unit,
        callExceptionCaseHandlerIfNotInstallApp: Boolean = true,
    ): Boolean {
        // With the flag true, the fallback runs for a missing app; false is returned either way,
        // so callers can move on to another package.
        if (!context.isAppInstalled(packageName)) {
            if (callExceptionCaseHandlerIfNotInstallApp) exceptionCaseHandler()
            return false
        }
        // startActivity can throw, for example ActivityNotFoundException when nothing resolves the
        // intent; with the flag true, the fallback then runs and false is returned.
        try {
            context.startActivity(intent)
        } catch (ex: Exception) {
            if (callExceptionCaseHandlerIfNotInstallApp) {
                exceptionCaseHandler()
                return false
            }
        }
        return true
    }

    /**
     * The flag defaults to true, so callers that omit it get the store fallback for a missing app.
     */
    private fun tryLaunchScheme(
        context: Context,
        packageName: String,
        urlScheme: String,
        store: String,
        openStoreIfNotInstallApp: Boolean = true,
    ) = tryLaunchApp(
        context, packageName,
        Intent(
            Intent.ACTION_VIEW,
            Uri.parse(urlScheme),
        ),
        store,
        openStoreIfNotInstallApp
    )

    private fun openTwitter(context: Context) {
        PageViewTracker.forElement("Menu", "Twitter").send()
        tryLaunchScheme(
            context,
            "com.twitter.android",
            "twitter://user?id=TWITTER_USER_ID",
            "https://play.google.com/store/apps/details?id=com.twitter.android"
        )
    }

    private fun openViber(context: Context) {
        PageViewTracker.forElement("Menu", "Viber").send()
        // Calls tryLaunch directly so the fallback is the in-app web invite page, titled from
        // ThemeIds.viber_middle_name, rather than a store page.
        tryLaunch(
            context,
            "com.viber.voip",
            Intent(
                Intent.ACTION_VIEW,
                Uri.parse("viber://community_invite?data=COMMUNITY_INVITE_DATA"),
            ),
            {
                openWebPage(
                    context,
                    "https://invite.viber.com/" +
                        "?utm_campaign=more&utm_medium=social&utm_source=app" +
                        "&g2=COMMUNITY_INVITE_DATA",
                    context.getString(ThemeIds.viber_middle_name),
                )
            }
        )
    }

    /**
     * No page view is sent before launching, as also in openTikTok; a missing app leads to its
     * store page.
     */
    private fun openYouTube(context: Context) {
        tryLaunchScheme(
            context,
            "com.google.android.youtube",
            "vnd.youtube://www.youtube.com/exampleclub",
            "https://play.google.com/store/apps/details?id=com.google.android.youtube"
        )
    }
}
