/*
 * Shapes a linear layout as a ticket: a rounded rectangle with semicircular notches cut into its
 * top and bottom edges where the first child ends. onSizeChanged rebuilds the inherited shadow
 * path and divider path from the new size, and drawContent fills that shape with the background
 * paint. Below Android P it also pre-renders the path's shadow into five ALPHA_8 bitmap strips.
 * Each strip is paired with its placement rect and stored in the inherited bitmapPieces list.
 * Every rebuild needs at least one child, because the first child's measured width positions the
 * notches.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;

public class TicketItemLayout extends ShadowLinearLayout {

    public TicketItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void drawContent(Canvas canvas) {
        canvas.drawPath(shadowPath, backgroundPaint);
    }


    /**
     * Splits the shadow along x into corner, straight, notch, straight and corner pieces. With
     * shadowRadius 8, topInset 12, edgePadding 10, a child width of 100 and a view width of 300,
     * the offsets are −8, 20, 82, 118 and 280, and the right edges are 20, 82, 118, 280 and the
     * full span. The second and fourth pieces render a single column of width 1, while their rect
     * spans the whole straight run.
     */
    private void rebuildCutouts() {

        bitmapPieces.clear();

        int offset;
        int rightOffset = getChildAt(0).getMeasuredWidth();

        offset = -shadowRadius;
        int cutoutLeft = topInset + shadowRadius;
        int cutoutRight = cutoutLeft + shadowRadius;
        addCutoutSegment(offset, cutoutLeft, cutoutRight);

        offset = cutoutLeft;
        cutoutLeft = (rightOffset - edgePadding) - shadowRadius;
        addCutoutSegment(offset, cutoutLeft, 1);

        offset = cutoutLeft;
        cutoutRight = rightOffset + edgePadding + shadowRadius;
        int total = edgePadding * 2 + shadowRadius * 2;
        addCutoutSegment(offset, cutoutRight, total);

        offset = cutoutRight;
        cutoutLeft = getWidth() - topInset - shadowRadius;
        addCutoutSegment(offset, cutoutLeft, 1);

        offset = cutoutLeft;
        cutoutRight = topInset + shadowRadius + shadowRadius * 2;
        addCutoutSegment(offset, -1, cutoutRight);
    }

    /**
     * Despite its name, width is the right edge x of the placement rect; total is the bitmap
     * width. The bitmap is 2 × shadowRadius taller than the view so the blur above and below fits.
     */
    private void addCutoutSegment(int offset, int width, int total) {
        int height = getHeight() + shadowRadius * 2;
        Bitmap bitmap = Bitmap.createBitmap(total, height, Bitmap.Config.ALPHA_8);
        Canvas canvas = new Canvas(bitmap);
        canvas.translate(-shadowDx, -shadowDy);

        // Shifts the path so that x = offset lands at bitmap column 0, and moves it down by
        // shadowRadius so the top blur is not clipped.
        canvas.translate(-offset, shadowRadius);

        canvas.drawPath(shadowPath, shadowPaint);

        // -1 means the segment spans the whole bitmap width
        int widthCutout = width;
        if (widthCutout == -1)
            widthCutout = offset + total;
        int top = shadowDy - shadowRadius;
        // The rect is offset by the shadow displacement. For the last piece in the example above,
        // −1 becomes 280 + 36 = 316.
        Rect hard = new Rect(offset + shadowDx, top, widthCutout + shadowDx, top + height);
        bitmapPieces.add(new BitmapPiece(bitmap, hard));
    }

    @Override
    protected void onSizeChanged(int width, int height, int oldWidth, int oldHeight) {
        super.onSizeChanged(width, height, oldWidth, oldHeight);

        // Throws if the layout has no children, since getChildAt(0) is dereferenced directly.
        int rightOffset = getChildAt(0).getMeasuredWidth();
        shadowPath.rewind();
        shadowPath.addRoundRect(0, 0, width, height, topInset, topInset, Path.Direction.CW);
        outlinePath.rewind();
        outlinePath.addCircle(rightOffset, 0, edgePadding, Path.Direction.CW);
        // Subtracts circles of radius edgePadding centred on the top edge and then the bottom edge
        // at the child's right side. This leaves two half-circle notches.
        shadowPath.op(outlinePath, Path.Op.DIFFERENCE);

        outlinePath.rewind();
        outlinePath.addCircle(rightOffset, height, edgePadding, Path.Direction.CW);
        shadowPath.op(outlinePath, Path.Op.DIFFERENCE);

        dividerPath.rewind();
        dividerPath.moveTo(rightOffset, edgePadding);
        dividerPath.lineTo(rightOffset, (height - edgePadding));

        // The cutout bitmaps are built from shadowPath, so they must be rebuilt only after the
        // path above is complete.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            rebuildCutouts();
        }
    }
}
