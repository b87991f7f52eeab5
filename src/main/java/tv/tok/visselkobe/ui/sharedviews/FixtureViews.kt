/*
 * Binds a fixture and an optional ticket onto a content layout, decides win or loss from the
 * club's side, debounces clicks, and shows a captured view as a full-screen zoomable ticket. isWin
 * and isLoss pass through private helpers that pick the club's and opponent's scores by whether
 * homeTeamId matches a fixed id, and they consult penalty-kick scores only when both are present.
 * showTicketDialog turns the given view into a bitmap and hosts it in ScaleAbleImageView inside a
 * dialog. It clears a system-bar flag on the host window while the dialog is up and restores it on
 * dismiss.
 */
package tv.tok.visselkobe.ui.sharedviews

import android.app.Dialog
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.AbsoluteSizeSpan
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager

import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy

import app.binding.ContentBinding
import app.binding.ScalableImageBinding

import java.util.Locale
import java.util.Timer
import java.util.TimerTask

import tv.tok.visselkobe.DrawableIds
import tv.tok.visselkobe.StringIds
import tv.tok.visselkobe.ThemeIds
import tv.tok.visselkobe.soldanor.FixturesEntry
import tv.tok.visselkobe.model.TicketDetail
import tv.tok.visselkobe.utils.DateUtils
import tv.tok.visselkobe.utils.captureView
import tv.tok.visselkobe.utils.hasStoragePermission
import tv.tok.visselkobe.utils.saveBitmap

/**
 * The date block is built only when all three formatted parts are non-null; if any formatter
 * returns null the text is left empty. The three lines use sizes of 9, 15 and 12 dip, because the
 * true flag makes AbsoluteSizeSpan sizes dip.
 */
internal fun ContentBinding.bindFixture(fixture: FixturesEntry, ticket: TicketDetail?) {
    dateText.text = SpannableStringBuilder().apply {
        DateUtils.formatDateLocale(fixture.kickOffTimeUTC, "EEEE", Locale.ENGLISH)?.let { get ->
            DateUtils.formatDateLocale(fixture.kickOffTimeUTC, "MMM d", Locale.ENGLISH)?.uppercase(Locale.ROOT)?.let { monthDay ->
                DateUtils.formatDate(fixture.kickOffTimeUTC, "'-'yyyy'-'")?.let { year ->
                    append(get, AbsoluteSizeSpan(9, true), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    append('\n')
                    append(monthDay, AbsoluteSizeSpan(15, true), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                    append('\n')
                    append(year, AbsoluteSizeSpan(12, true), Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
                }
            }
        }
    }
    // The match image is looked up by kickoff date as yyyyMMdd, with memory and disk caching both
    // off, so each bind fetches it again; a failed load shows the error drawable.
    Glide.with(matchImage)
        .load(String.format("https://app.football-club.example/media/club/mymemory/%s.png", DateUtils.formatDate(fixture.kickOffTimeUTC, "yyyyMMdd")))
        .error(DrawableIds.imageError)
        .skipMemoryCache(true)
        .diskCacheStrategy(DiskCacheStrategy.NONE)
        .into(matchImage)
    Glide.with(homeLogo).load(fixture.homeTeamLogoURL).into(homeLogo)
    Glide.with(awayLogo).load(fixture.awayTeamLogoURL).into(awayLogo)
    scoreText.text = root.context.getString(StringIds.scoreFormat, fixture.homeScore, fixture.awayScore)
    // The penalty line shows only when both PK scores are non-empty; its text is cleared as well,
    // so a reused view keeps no old score.
    pkScore.visibility = if (fixture.hasNoPkScores()) View.GONE else View.VISIBLE
    pkScore.text = if (fixture.hasNoPkScores()) "" else root.context.getString(StringIds.pkScoreFormat, fixture.homePkScore, fixture.awayPkScore)

    // Gives three lines with null fields as empty lines; with no ticket the text is empty.
    ticketText.text = ticket?.let { "${it.productItemName.orEmpty()}\n${it.gateName.orEmpty()}\n${it.seatName.orEmpty()}" }.orEmpty()
}

internal fun FixturesEntry.isLoss(): Boolean = lostMatch(this)
internal fun FixturesEntry.isWin(): Boolean = wonMatch(this)


// Ignores further clicks until the timer has cleared itself
fun View.setDebouncedClickListener(duration: Long = 600L, listener: View.OnClickListener) {
    // The one-slot array lets the click lambda and the TimerTask share the pending timer; while it
    // is non-null, clicks are dropped. With the 600 ms default, a second tap at 300 ms is ignored
    // and one at 700 ms goes through.
    val debounceTimer = arrayOfNulls<Timer>(1)

    setOnClickListener {
        if (debounceTimer[0] != null) return@setOnClickListener

        // The timer is stored before the listener runs, so any click arriving during the listener
        // is already ignored.
        debounceTimer[0] = Timer().also { timer ->
            timer.schedule(object : TimerTask() {
                override fun run() {
                    // This runs on the Timer's own thread; cancelling ends that thread, and
                    // clearing the slot lets clicks through again.
                    debounceTimer[0]?.cancel()
                    debounceTimer[0] = null
                }
            }, duration)
        }

        listener.onClick(it)
    }
}

private fun FixturesEntry.hasNoPkScores() = homePkScore.isNullOrEmpty() || awayPkScore.isNullOrEmpty()
/**
 * With no PK scores this returns 0 for both sides, so the PK comparison is never true.
 */
private fun FixturesEntry.getOpponentPkScore() = if (hasNoPkScores()) 0 else {
    if (isClubHomeTeam()) awayPkScore.toInt() else homePkScore.toInt()
}
private fun FixturesEntry.getOpponentScore() = if (isClubHomeTeam()) awayScore.toInt() else homeScore.toInt()
/**
 * The club is home only when homeTeamId equals the fixed id "136"; any other value treats it as
 * the away side.
 */
private fun FixturesEntry.isClubHomeTeam(): Boolean = "136" == this.homeTeamId
private fun FixturesEntry.getClubPkScore() = if (hasNoPkScores()) 0 else {
    if (isClubHomeTeam()) homePkScore.toInt() else awayPkScore.toInt()
}
private fun FixturesEntry.getClubScore() = if (isClubHomeTeam()) homeScore.toInt() else awayScore.toInt()

private fun lostMatch(item: FixturesEntry): Boolean {
    // && binds tighter than ||, so a loss is a lower regular score, or else present PK scores with
    // a lower club PK score. For 1-1 with PKs 3-4 against the club, 1<1 fails, 3<4 holds, so it is
    // a loss.
    return item.getClubScore() < item.getOpponentScore() || !item.hasNoPkScores() && item.getClubPkScore() < item.getOpponentPkScore()
}
/**
 * Mirrors lostMatch, so a draw without PK scores is neither a win nor a loss.
 */
private fun wonMatch(item: FixturesEntry): Boolean {
    return item.getClubScore() > item.getOpponentScore() || !item.hasNoPkScores() && item.getClubPkScore() > item.getOpponentPkScore()
}

fun showTicketDialog(
    context: Context,
    window: Window,
    view: View,
    requestPermission: () -> Unit
) {
    val dialog = Dialog(context, ThemeIds.DialogAnimation).apply {
        requestWindowFeature(Window.FEATURE_NO_TITLE)
    }
    // The flag is cleared on the host window only while the dialog is up; the dismiss listener
    // adds it back.
    window.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    dialog.setOnDismissListener { window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) }

    val bitmap = captureView(view)
    val binding = ScalableImageBinding.inflate(LayoutInflater.from(context), null, false)
    binding.scalableImage.setImageBitmap(bitmap)
    dialog.setContentView(binding.root)
    // Touches outside do not close it; the close button dismisses it.
    dialog.setCanceledOnTouchOutside(false)
    dialog.window?.attributes?.apply {
        width = context.resources.displayMetrics.widthPixels
        height = context.resources.displayMetrics.heightPixels
    }
    dialog.show()
    binding.close.setOnClickListener { dialog.dismiss() }
    // While a pinch is under way or the image stays zoomed, the close and download buttons are
    // hidden; they come back once scale returns to 1.
    binding.scalableImage.photoChangeListener = ScaleAbleImageView.PhotoChangeListener { viewVisible ->
        binding.close.visibility = if (viewVisible) View.GONE else View.VISIBLE
        binding.download.visibility = if (viewVisible) View.GONE else View.VISIBLE
    }
    // Sets the divider to the image's on-screen height at the view's measured width, keeping the
    // bitmap's aspect. A 1080 px wide view with a 600x900 bitmap gives 1080 * 900 / 600 = 1620.
    fun fitImageHeight() {
        bitmap ?: return
        binding.dividerView.layoutParams = binding.dividerView.layoutParams?.apply {
            height = (binding.scalableImage.measuredWidth.toFloat() * bitmap.height / bitmap.width).toInt()
        }
    }
    // Posted so it runs after layout, once measuredWidth is known.
    binding.scalableImage.post(::fitImageHeight)
    // Without storage permission this only calls requestPermission, so the user has to tap again
    // to save.
    binding.download.setOnClickListener {
        if (hasStoragePermission(context)) {
            saveBitmap(context, bitmap, "ticket")
        } else {
            requestPermission()
        }
    }
}
