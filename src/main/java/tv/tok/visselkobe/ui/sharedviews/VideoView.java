/*
 * Extends the platform VideoView so it keeps the video's aspect ratio. setVideoURI reads the
 * video's pixel size on a new background thread with MediaMetadataRetriever, then posts back to
 * the main looper to invalidate and hand the URI to the platform implementation. onMeasure fits
 * that size inside the space offered by the parent. The videoUri field is checked before reading
 * and again before applying, so an URI replaced in the meantime is dropped.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;

import java.util.HashMap;

public class VideoView extends android.widget.VideoView {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private Uri videoUri;
    private int videoWidth;
    private int videoHeight;

    public VideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Calculate dimensions
        int measuredWidth = getDefaultSize(videoWidth, widthMeasureSpec);
        int measuredHeight = getDefaultSize(videoHeight, heightMeasureSpec);

        if (videoWidth > 0 && videoHeight > 0) {
            int desiredWidth = measuredWidth;
            int desiredHeight = measuredHeight;

            // Compares the aspect ratios by cross-multiplying. For example, a 1920×1080 video in a
            // 1000×1000 space gives a height of 1080 × 1000 / 1920 = 562 and a width of 1000.
            if (videoWidth * measuredHeight > measuredWidth * videoHeight) {
                desiredHeight = videoHeight * measuredWidth / videoWidth;
            } else if (videoWidth * measuredHeight < measuredWidth * videoHeight) {
                desiredWidth = videoWidth * measuredHeight / videoHeight;
            }

            setMeasuredDimension(desiredWidth, desiredHeight);
        } else {
            setMeasuredDimension(measuredWidth, measuredHeight);
        }
    }

    @Override
    public void setVideoURI(Uri uri) {
        // Setting the same URI again does nothing, so no second metadata read or reload happens.
        if (videoUri != null && videoUri.equals(uri)) {
            return;
        }
        videoUri = uri;

        new Thread() {
            @Override
            public void run() {
                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                // Skips the metadata read if a newer URI was set before this thread started
                // running.
                if (uri.equals(videoUri)) {
                    try {
                        retriever.setDataSource(uri.toString(), new HashMap<>());
                        // extractMetadata can return null, which makes parseInt throw; that case
                        // lands in the catch below.
                        videoWidth = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
                        videoHeight = Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
                    } catch (Throwable th) {
                        Log.e("VK.VideoView", "unable to detect video size", th);
                        // When the source can't be opened or parsing fails, the size is reset to
                        // 0, so onMeasure falls back to the default size.
                        videoWidth = videoHeight = 0;
                    }
                }
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
                // invalidate and the platform setVideoURI run on the main thread, so they are
                // posted there rather than called from this worker.
                mainHandler.post(() -> {
                    if (uri.equals(videoUri)) {
                        invalidate();
                        // Inside the anonymous Thread, super refers to Thread, so this helper is
                        // what reaches android.widget.VideoView.setVideoURI.
                        superSetVideoURI(uri);
                    }
                });
            }
        }.start();
    }

    private void superSetVideoURI(Uri uri) {
        super.setVideoURI(uri);
    }
}
