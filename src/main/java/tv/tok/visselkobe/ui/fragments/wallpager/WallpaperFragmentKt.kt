/*
 * Shows a full-screen dialog that previews a wallpaper from a URL and lets the user save it. While
 * the dialog is open, the host window stops drawing the system bar backgrounds, and the flag is
 * restored on dismiss. The image loads into the scalable view, and a divider is resized to match
 * the image's aspect ratio. Zooming hides the close and download buttons. Download runs saveImage
 * on an IO coroutine, which asks for permission when needed, fetches the image again and hands the
 * bitmap to saveBitmap.
 */
package tv.tok.visselkobe.ui.fragments.wallpager

import android.app.Dialog
import android.content.Context
import android.graphics.drawable.BitmapDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.view.WindowManager
import app.binding.ScalableImageBinding
import coil.imageLoader
import coil.request.CachePolicy
import coil.request.ErrorResult
import coil.request.ImageRequest
import coil.request.SuccessResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import tv.tok.visselkobe.AnimIds
import tv.tok.visselkobe.ui.sharedviews.ScaleAbleImageView
import tv.tok.visselkobe.utils.hasStoragePermission
import tv.tok.visselkobe.utils.saveBitmap

internal fun popupSaveImageDialog(
    context: Context,
    window: Window?,
    url: String,
    requestPermission: suspend () -> Boolean
) {
    val dialog = Dialog(context, AnimIds.dialogTheme)
    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
    // The host window stops drawing the system bar backgrounds while the dialog is shown
    window?.clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
    dialog.setOnDismissListener { window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS) }

    val binding = ScalableImageBinding.inflate(LayoutInflater.from(context), null, false)

    // This ARGB value is black with alpha 0x66, so the content behind the dialog shows through
    // dimmed.
    binding.root.setBackgroundColor(0x66000000)

    // Disabling the network cache policy means the HTTP cache is neither read nor written. Coil's
    // memory and disk caches keep their default policies.
    binding.scalableImage.context.imageLoader.enqueue(
        ImageRequest.Builder(binding.scalableImage.context)
            .data(url)
            .target(binding.scalableImage)
            .networkCachePolicy(CachePolicy.DISABLED)
            .listener(object : ImageRequest.Listener {
                override fun onStart(request: ImageRequest) {}
                override fun onSuccess(request: ImageRequest, result: SuccessResult) {
                    // Posting defers the work until the view has been laid out, so measuredWidth
                    // is set. For example, a width of 1080 and a 1200x1600 bitmap give a divider
                    // height of 1080*1600/1200 = 1440.
                    binding.scalableImage.post {
                        // A drawable that is not a BitmapDrawable leaves the divider unchanged.
                        val bitmap = (result.drawable as? BitmapDrawable)?.bitmap ?: return@post
                        binding.dividerView.apply {
                            layoutParams = layoutParams?.apply {
                                height =
                                    (binding.scalableImage.measuredWidth.toFloat() * bitmap.height / bitmap.width).toInt()
                            }
                        }
                    }
                }

                override fun onError(request: ImageRequest, result: ErrorResult) {}
                override fun onCancel(request: ImageRequest) {}
            })
            .build()
    )

    dialog.setContentView(binding.root)
    dialog.setCanceledOnTouchOutside(false)
    // The window attributes are set before show(), so the dialog opens at the display's full pixel
    // width and height.
    dialog.window?.attributes?.apply {
        width = context.resources.displayMetrics.widthPixels
        height = context.resources.displayMetrics.heightPixels
    }
    dialog.show()

    binding.close.setOnClickListener { dialog.dismiss() }
    binding.scalableImage.photoChangeListener = ScaleAbleImageView.PhotoChangeListener { scaled ->
        binding.close.visibility = if (scaled) View.GONE else View.VISIBLE
        binding.download.visibility = if (scaled) View.GONE else View.VISIBLE
    }
    binding.download.setOnClickListener {
        // Each tap creates a new scope that nothing cancels. A save therefore keeps running after
        // the dialog is dismissed, and repeated taps start saves in parallel.
        CoroutineScope(Dispatchers.IO).launch { saveImage(context, requestPermission, url) }
    }
}

private suspend fun saveImage(
    context: Context,
    requestPermission: suspend () -> Boolean,
    url: String
) {
    // The permission request runs only when storage permission is missing. A false result ends the
    // save silently.
    if (!hasStoragePermission(context)) {
        if (!requestPermission()) return
    }
    val loader = context.imageLoader
    val request = ImageRequest.Builder(context).data(url).networkCachePolicy(CachePolicy.DISABLED).build()
    val resp = loader.execute(request)
    // bitmap is null when the load fails or yields a non-bitmap drawable. It is still passed to
    // saveBitmap in that case.
    val bitmap = (resp.drawable as? BitmapDrawable)?.bitmap

    saveBitmap(context, bitmap, "wallpaper")
}
