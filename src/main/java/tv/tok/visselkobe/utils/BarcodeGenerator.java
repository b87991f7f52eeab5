/*
 * Three static entry points all give ARGB bitmaps. The QR and Code 39 methods share encode, which
 * asks ZXing for a bit matrix with no margin and paints each module black or white.
 * createBorderBitmap instead draws a drawable resource to the requested size. Any ZXing failure,
 * or input it refuses, gives null rather than an exception.
 */
package tv.tok.visselkobe.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * Draws codes as black-on-white bitmaps: the ticket QR code, the member Code 39 barcode, and a
 * drawable in the QR code's place while no code may be shown. Encoding is done by ZXing; an
 * encoding failure gives null.
 */
public class BarcodeGenerator {

    public static Bitmap createQrBitmap(String content, int width, int height) {
        return encode(content, BarcodeFormat.QR_CODE, width, height);
    }

    /** Code 39 at the given width, a quarter as high. */
    public static Bitmap createCode39Bitmap(String content, int width) {
        // Integer division: width 400 gives height 100, and width 7 gives 1.
        return encode(content, BarcodeFormat.CODE_39, width, width / 4);
    }

    /** The drawable drawn to fill a bitmap of the QR code's size. */
    public static Bitmap createBorderBitmap(Context context, int drawableRes, int width, int height) {
        // Created first, so a missing drawable still gives a bitmap of the requested size, left
        // transparent.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Drawable drawable = ContextCompat.getDrawable(context, drawableRes);
        if (drawable != null) {
            drawable.setBounds(0, 0, width, height);
            drawable.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    private static Bitmap encode(String content, BarcodeFormat format, int width, int height) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(content, format, width, height,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    // Row-major index: in a matrix 100 wide, pixel (3, 2) lands at 2×100+3 = 203.
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
