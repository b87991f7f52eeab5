/*
 * Checks the wallpaper list and its download. The tests start the servers, host WallpaperFragment
 * in a bare activity and read what its list and dialog do. Months the shipped files lack are
 * published on the content server by PUT.
 */
package tv.tok.visselkobe.ui.fragments.wallpager

import android.content.ContentUris
import android.graphics.BitmapFactory
import android.provider.MediaStore
import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import java.net.URL
import java.util.Calendar
import javax.net.ssl.HttpsURLConnection
import org.junit.Assert.assertEquals
import org.junit.Assert.fail
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.ConscryptMode
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import stubs.Phone
import stubs.StubServer
import tv.tok.visselkobe.R

@RunWith(RobolectricTestRunner::class)
@ConscryptMode(ConscryptMode.Mode.OFF)
class WallpaperFragmentTest {
    private val app get() = RuntimeEnvironment.getApplication()

    private fun runUntil(check: () -> Boolean) {
        val end = System.currentTimeMillis() + 30_000
        while (!check()) {
            if (System.currentTimeMillis() > end) fail("timed out")
            Phone().runUntilIdle()
        }
    }

    /** Publishes a month's wallpaper on the content stand-in, as the club does each month. */
    private fun publish(year: Int, month: Int) {
        // The one shipped image is used for every month published.
        val image = java.io.File(WALLPAPERS, "202612.png").readBytes()
        // The file name is the four-digit year followed by the zero-padded month, so month 3
        // becomes 03.
        val url = URL("https://app.club.example/media/club/wallpaper/%d%02d.png".format(year, month))
        (url.openConnection() as HttpsURLConnection).run {
            requestMethod = "PUT"
            doOutput = true
            outputStream.use { it.write(image) }
            // Reading responseCode completes the upload, and the server must answer 204.
            assertEquals(204, responseCode)
        }
    }

    @Test
    fun listsTheMonthsTheContentServerHasAndDropsTheMissingOne() {
        StubServer.start()
        val now = Calendar.getInstance()
        val year = now.get(Calendar.YEAR)
        val current = now.get(Calendar.MONTH) + 1
        // Every month of the year so far is published but one the stand-in lacks, which the list
        // must drop.
        val shipped = java.io.File(WALLPAPERS).list()!!.toSet()
        // Worked through: with the current month 5 and files shipped for months 5, 4, 2 and 1,
        // missing is 3, expected is 5, 4, 2, 1, and nothing is published. With every month
        // shipped, missing is 0, which matches no month, so all months are expected.
        val missing = (current downTo 1).firstOrNull { "%d%02d.png".format(year, it) !in shipped } ?: 0
        val expected = (current downTo 1).filter { it != missing }
        // Any other unshipped month, older than missing, is published, so the one dropped month is
        // the only gap.
        expected.filter { "%d%02d.png".format(year, it) !in shipped }.forEach { publish(year, it) }

        assertEquals(expected.size, showWallpapers().adapter!!.itemCount)
    }

    @Test
    fun downloadSavesTheMonthsImageInTheGallery() {
        StubServer.start()
        val list = showWallpapers()
        // Waits until the first row's image takes clicks before tapping it.
        runUntil { list.getChildAt(0)?.findViewById<View>(R.id.image_view)?.hasOnClickListeners() == true }
        list.getChildAt(0).findViewById<View>(R.id.image_view)!!.performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.download)!!.performClick()
        runUntil { ShadowToast.getTextOfLatestToast() != null }

        assertEquals(app.getString(R.string.image_saved), ShadowToast.getTextOfLatestToast())
        // Takes the last row the MediaStore query returns as the saved image, then reads it back
        // through the content resolver.
        val id = app.contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, arrayOf(MediaStore.Images.Media._ID), null, null, null)!!
            .use { it.moveToLast(); it.getLong(0) }
        val saved = app.contentResolver.openInputStream(ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id))!!.use { it.readBytes() }
        val image = BitmapFactory.decodeByteArray(saved, 0, saved.size)
        val month = BitmapFactory.decodeFile("$WALLPAPERS/202612.png") // each month is published in this size
        // The saved picture must keep the published size, so the download is not scaled.
        assertEquals(month.width to month.height, image.width to image.height)
    }

    /** The wallpaper screen as the app shows it, once its list is filled. */
    private fun showWallpapers(): RecyclerView {
        val activity = Robolectric.buildActivity(FragmentActivity::class.java).setup().get()
        val fragment = WallpaperFragment.newInstance("Wallpapers")
        activity.supportFragmentManager.beginTransaction().add(android.R.id.content, fragment).commitNow()
        val list = fragment.requireView().findViewById<RecyclerView>(R.id.itemList)!!
        // Returns as soon as the list has an adapter, so callers that need rows wait again.
        runUntil { list.adapter != null }
        return list
    }

    private companion object {
        /**
         * A relative path, resolved against the working directory of the test run.
         */
        const val WALLPAPERS = "stubs/data/content/app.club.example/media/club/wallpaper"
    }
}
