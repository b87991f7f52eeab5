/*
 * Turns a view into a bitmap and saves it as a timestamped PNG under a DCIM subfolder, then
 * reports the outcome with a toast. On Android Q and later the image goes through MediaStore: it
 * is inserted as pending and made visible after writing. On older versions it is written straight
 * to the public DCIM folder and a media scan broadcast follows. Both paths return a path or null,
 * and saveBitmap looks only at null to pick the message.
 */
package tv.tok.visselkobe.utils

import android.Manifest
import android.annotation.SuppressLint
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.BitmapDrawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.provider.MediaStore
import android.view.View
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.core.content.ContextCompat
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.util.Calendar
import resources.AppStringIds
import tv.tok.visselkobe.ui.sharedviews.ImageView

/**
 * For the shared ImageView type holding a BitmapDrawable, its existing bitmap is returned as is.
 * Any other view is drawn into a new ARGB_8888 bitmap of its current size, giving null when it has
 * zero width or height or when allocation or drawing throws.
 */
fun captureView(view: View): Bitmap? {
    // Handle ImageView instances
    if (view is ImageView) {
        val drawable = view.drawable
        if (drawable is BitmapDrawable) {
            return drawable.bitmap
        }
    }

    // Handle generic View objects
    view.clearFocus()
    val width = view.width
    val height = view.height
    var bitmap: Bitmap?

    if (width == 0 || height == 0) {
        return null
    }
    bitmap = try {
        val bitmap1 = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888)
        val c = Canvas(bitmap1)
        view.draw(c)
        // Detaches the bitmap from the canvas before the bitmap is returned.
        c.setBitmap(null)
        bitmap1
    } catch (e: Exception) {
        null
    }

    return bitmap
}

private fun generateFileName(): String {
    return formatFileName(System.currentTimeMillis())
}

/**
 * The pattern adds .png as a quoted literal suffix; if DateUtils.formatDate returns null, the raw
 * millisecond value plus .png is used instead.
 */
private fun formatFileName(timeMs: Long): String {
    val date = Calendar.getInstance()
    date.timeInMillis = timeMs
    return DateUtils.formatDate(
        date.time,
        "yyyyMMddHHmmss'.png'"
    ) ?: "$timeMs.png"
}

/**
 * Always true on Q and later, where MediaStore inserts need no write permission; below Q the
 * WRITE_EXTERNAL_STORAGE grant decides.
 */
fun hasStoragePermission(context: Context): Boolean {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || ContextCompat.checkSelfPermission(
        context,
        Manifest.permission.WRITE_EXTERNAL_STORAGE
    ) == PackageManager.PERMISSION_GRANTED
}

/**
 * Does nothing for a null bitmap.
 */
@SuppressLint("Toast")
fun saveBitmap(context: Context, bitmap: Bitmap?, dir: String) {
    if (bitmap == null) return
    val result = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        saveToPublicDirectory(context, bitmap, dir)
    } else {
        saveToMediaStore(context, bitmap, dir)
    }
    // Saving runs on a worker thread; a toast can only be shown from the main thread.
    Handler(Looper.getMainLooper()).post {
        Toast.makeText(
            context, if (result != null) AppStringIds.imageSaved else AppStringIds.imageSaveFailed, Toast.LENGTH_SHORT
        ).show()
    }
}

/**
 * Returns uri.path on success, or null when the insert or opening the output stream fails.
 */
@RequiresApi(Build.VERSION_CODES.Q)
private fun saveToMediaStore(context: Context, bitmap: Bitmap, directory: String): String? {
    val now = System.currentTimeMillis()
    val displayName = generateFileName()
    val relativePath = Environment.DIRECTORY_DCIM + File.separator + directory
    val contentValues = ContentValues().apply {
        put(MediaStore.Images.Media.RELATIVE_PATH, relativePath)
        put(MediaStore.Images.Media.DISPLAY_NAME, displayName)
        put(MediaStore.Images.Media.MIME_TYPE, "image/png")
        // seconds
        put(MediaStore.Images.Media.DATE_ADDED, now / 1000)
        put(MediaStore.Images.Media.DATE_MODIFIED, now / 1000)
        put(MediaStore.Images.Media.DATE_TAKEN, now / 1000)
        // Keeps the new item hidden from other apps until writing finishes.
        put(MediaStore.MediaColumns.IS_PENDING, 1)
    }
    // Falls back to the internal volume when external storage is not mounted.
    val externalUri = if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
        MediaStore.Images.Media.EXTERNAL_CONTENT_URI
    } else {
        MediaStore.Images.Media.INTERNAL_CONTENT_URI
    }
    val resolver = context.contentResolver
    val uri = resolver.insert(externalUri, contentValues) ?: return null

    // The quality argument of 0 has no effect for PNG, which is lossless.
    try {
        (resolver.openOutputStream(uri) ?: return null).use { outputStream ->
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
            // end IS_PENDING state for the file to be accessible
            contentValues.clear()
            contentValues.put(MediaStore.MediaColumns.IS_PENDING, 0)
            resolver.update(uri, contentValues, null, null)
            return uri.path
        }
    } catch (e: IOException) {
        // Removes the half-written row so no pending entry is left behind.
        resolver.delete(uri, null, null)
        return null
    }
}

/**
 * The folder is created with mkdir, so only DCIM/dir itself is made and not any missing parents. A
 * false compress result or any exception yields null.
 */
@Suppress("DEPRECATION")
private fun saveToPublicDirectory(context: Context, bitmap: Bitmap, dir: String): String? {
    val externalStoragePublicDirectory =
        Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM)
    val file = File(externalStoragePublicDirectory, dir)
    if (!file.exists()) {
        if (!file.mkdir()) return null
    }
    val fileName = generateFileName()
    val imagePath = File(file, fileName)
    try {
        FileOutputStream(imagePath).use { outputStream ->
            val compress = bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream)
            if (!compress) return null
            val uri = Uri.fromFile(imagePath)
            // The scan broadcast lets the media index and gallery list the new file.
            val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
            context.sendBroadcast(intent)
            return imagePath.path
        }
    } catch (e: Exception) {
        return null
    }
}
