/*
 * A frame layout that paints a bitmap behind its children, scaled to cover the whole view and
 * cropped by vertical and horizontal anchors. The constructor reads the image and the anchors from
 * XML attributes. onLayout recomputes the source crop and destination rectangles whenever the
 * bounds change, and draw paints the bitmap before the children. Nothing is painted until a
 * changed layout has filled both rectangles.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import tv.tok.visselkobe.AttrIds;

public class BackgroundImageLayout extends FrameLayout {

    /**
     * Decoded once from the resource attribute; it stays null when the attribute is absent, and
     * then no rectangles are computed.
     */
    private Bitmap image;
    private VerticalAnchor verticalAnchor = VerticalAnchor.CENTER;
    private HorizontalAnchor horizontalAnchor = HorizontalAnchor.CENTER;
    private Rect imageRect;
    private Rect viewRect;

    private void readAttributes(Context context, AttributeSet attributeSet) {
        TypedArray arr = getContext().obtainStyledAttributes(attributeSet, AttrIds.styleableValues);
        if(arr.hasValue(AttrIds.background_image)) {
            int imageId = arr.getResourceId(AttrIds.background_image, 0);
            image = BitmapFactory.decodeResource(context.getResources(), imageId);
        }
        if(arr.hasValue(AttrIds.vertical_anchor)) {
            // Attribute values 1, 2 and 3 map to top, center and bottom; any other value keeps the
            // default center.
            int verticalAnchorValue = arr.getInt(AttrIds.vertical_anchor, 2);
            if(verticalAnchorValue == 1) {
                verticalAnchor = VerticalAnchor.TOP;
            } else if(verticalAnchorValue == 2) {
                verticalAnchor = VerticalAnchor.CENTER;
            } else if(verticalAnchorValue == 3) {
                verticalAnchor = VerticalAnchor.BOTTOM;
            }
        }
        if(arr.hasValue(AttrIds.horizontal_anchor)) {
            int horizontalAnchorValue = arr.getInt(AttrIds.horizontal_anchor, 2);
            if(horizontalAnchorValue == 1) {
                horizontalAnchor = HorizontalAnchor.LEFT;
            } else if(horizontalAnchorValue == 2) {
                horizontalAnchor = HorizontalAnchor.CENTER;
            } else if(horizontalAnchorValue == 3) {
                horizontalAnchor = HorizontalAnchor.RIGHT;
            }
        }
        arr.recycle();
    }

    /**
     * The scale rises above 1 only when the view is larger than the image in some dimension, and
     * it takes the larger ratio so the image covers both axes; a smaller view is cropped 1:1.
     * Example: image 400x300, view 800x300 gives scale max(2, 1) = 2 and a crop of 400x150;
     * centered, the Y offset is round(150/2) = 75, so source (0,75,400,225) is stretched over
     * (0,0,800,300).
     */
    private void updateRects(int viewWidth, int viewHeight) {
        if(image != null) {
            int imageWidth = image.getWidth();
            int imageHeight = image.getHeight();

            float scale = 1;
            if(viewWidth > imageWidth || viewHeight > imageHeight) {
                scale = Math.max((float)viewWidth/imageWidth, (float)viewHeight/imageHeight);
            }

            int finalWidth = Math.round(viewWidth / scale);
            int finalHeight = Math.round(viewHeight / scale);
            int imageXOffset = 0;
            int imageYOffset = 0;

            // LEFT and TOP keep offset 0, so the crop starts at the image edge; RIGHT and BOTTOM
            // line up the crop's far edge with the image's.
            if(horizontalAnchor == HorizontalAnchor.CENTER) {
                imageXOffset = Math.round((imageWidth - finalWidth) / 2f);
            } else if(horizontalAnchor == HorizontalAnchor.RIGHT) {
                imageXOffset = imageWidth - finalWidth;
            }

            if(verticalAnchor == VerticalAnchor.CENTER) {
                imageYOffset = Math.round((imageHeight - finalHeight) / 2f);
            } else if(verticalAnchor == VerticalAnchor.BOTTOM) {
                imageYOffset = imageHeight - finalHeight;
            }

            imageRect = new Rect(imageXOffset, imageYOffset, finalWidth + imageXOffset, finalHeight + imageYOffset);
            viewRect = new Rect(0, 0, viewWidth, viewHeight);
        }
    }

    public BackgroundImageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
        // A layout is flagged as not drawing by default, which would skip draw() and the bitmap.
        setWillNotDraw(false);
    }

    @Override
    public void draw(Canvas canvas) {
        // The rectangles stay null until the first layout with changed bounds, so earlier draws
        // skip the bitmap.
        if(image != null && imageRect != null && viewRect != null) {
            canvas.drawBitmap(image, imageRect, viewRect, null);
        }
        // The bitmap is drawn before super.draw, so the view's own background and children paint
        // over it.
        super.draw(canvas);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Rectangles are recomputed only when the bounds actually change, not on every layout
        // pass.
        if(changed) {
            updateRects(right - left, bottom - top);
        }
    }

    private enum VerticalAnchor {
        TOP,
        CENTER,
        BOTTOM
    }

    private enum HorizontalAnchor {
        LEFT,
        CENTER,
        RIGHT
    }
}
