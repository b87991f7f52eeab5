package tv.tok.visselkobe.utils;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.Collections;

/**
 * Barcode images of the member and ticket screens, encoded by ZXing: black bars on white.
 */
public final class BarcodeGenerator {
    private BarcodeGenerator() {
    }

    /** A Code 39 barcode of the given width, a third as high; null when the text can't be encoded. */
    public static Bitmap createCode39Bitmap(String text, int width) {
        return create(text, BarcodeFormat.CODE_39, width, Math.max(1, width / 3));
    }

    public static Bitmap createQrBitmap(String text, int width, int height) {
        return create(text, BarcodeFormat.QR_CODE, width, height);
    }

    private static Bitmap create(String text, BarcodeFormat format, int width, int height) {
        try {
            BitMatrix matrix = new MultiFormatWriter().encode(text, format, width, height,
                    Collections.singletonMap(EncodeHintType.MARGIN, 0));
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            return Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(), Bitmap.Config.ARGB_8888);
        } catch (WriterException | IllegalArgumentException e) {
            return null;
        }
    }
}
