/*
 * Draws a single dashed line across the middle of the view, either horizontal or vertical, pulled
 * in from both ends by an inset. The constructor reads the dash length, gap, thickness, colour,
 * inset and orientation from styled attributes, using dp defaults, and stores them in one Paint.
 * onMeasure makes the view exactly one stroke thick across the line and lets the layout decide its
 * length. onDraw then places the line using the measured size.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.utils.DimenUtils;

public class TicketDivider extends View {

    /**
     * Compared only with LinearLayout.HORIZONTAL; any other attribute value is drawn and measured
     * as vertical.
     */
    private final int orientation;
    private final float strokeWidth;
    private final Paint dividerPaint = new Paint();
    private final float edgeInset;

    public TicketDivider(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TicketDivider(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        // The attribute array must be recycled once all values are read, so every read happens
        // before recycle().
        TypedArray typedArray = context.obtainStyledAttributes(attrs, AttrIds.cardValues);
        float spaceHeight = typedArray.getDimension(AttrIds.ticketDividerDashGap, DimenUtils.dpToPxInt(context, 2));
        float dashHeight = typedArray.getDimension(AttrIds.ticketDividerDashLength, DimenUtils.dpToPxInt(context, 4));
        strokeWidth = typedArray.getDimension(AttrIds.ticketDividerThickness, DimenUtils.dpToPx(context, 2.0f));
        int color = typedArray.getColor(AttrIds.ticketDividerColor, 0xffe6e6e6);
        edgeInset = typedArray.getDimension(AttrIds.ticketDividerInset, DimenUtils.dpToPxInt(context, 12));
        orientation = typedArray.getInt(AttrIds.ticketDividerOrientation, LinearLayout.HORIZONTAL);
        typedArray.recycle();
        dividerPaint.setColor(color);
        dividerPaint.setStrokeWidth(strokeWidth);
        // The intervals are {on, off}, so the default pattern is 4dp of dash followed by a 2dp
        // gap, starting at phase 0.
        dividerPaint.setPathEffect(new DashPathEffect(new float[]{dashHeight, spaceHeight}, 0));
        // Renders this view in a software layer, so the dash path effect on the line goes through
        // the software canvas.
        setLayerType(View.LAYER_TYPE_SOFTWARE, null);
    }

    private void drawDivider(Canvas canvas) {
        float startX;
        float startY;
        float stopX;
        float stopY;

        if (orientation == LinearLayout.HORIZONTAL) {
            startX = edgeInset;
            // Centres the stroke in the measured height. For example, with a height of 20px and a
            // 2px stroke, the line runs at y = 9, from x = inset to width − inset.
            startY = (getMeasuredHeight() - strokeWidth) / 2.0f;
            stopX = getMeasuredWidth() - edgeInset;
            stopY = startY;
        } else {
            startX = (getMeasuredWidth() - strokeWidth) / 2.0f;
            startY = edgeInset;
            stopX = startX;
            stopY = getMeasuredHeight() - edgeInset;
        }

        // drawLine strokes a straight segment, and the paint's DashPathEffect is what breaks it
        // into dashes.
        canvas.drawLine(startX, startY, stopX, stopY, dividerPaint);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawDivider(canvas);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth;
        int measuredHeight;
        if (orientation == LinearLayout.HORIZONTAL) {
            measuredWidth = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
            // The thickness is truncated to whole pixels, so a 2.6px stroke gives a 2px tall view.
            measuredHeight = (int) strokeWidth;
        } else {
            measuredWidth = (int) strokeWidth;
            measuredHeight = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        }
        setMeasuredDimension(measuredWidth, measuredHeight);
    }

    /**
     * Only changes the paint and does not invalidate, so the new colour appears on the next
     * redraw.
     */
    public void setDividerColor(int color) {
        dividerPaint.setColor(color);
    }
}
