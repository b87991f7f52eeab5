/*
 * Draws a LinearLayout with a soft drop shadow that can spill past its bounds, plus a dashed
 * divider over the subclass's content. The constructor reads the colours and shadow geometry from
 * styled attributes and sets up the paints. onAttachedToWindow turns off child clipping on
 * ancestors so the overflow stays visible. onDraw paints the shadow, then drawContent from the
 * subclass, then dividerPath. Below API 28 the shadow comes from the BitmapPiece entries in
 * bitmapPieces; otherwise shadowPath is drawn with a shadow layer, and since this class never
 * fills either, subclasses must.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

import tv.tok.visselkobe.AttrIds;
import tv.tok.visselkobe.ViewIds;

public abstract class ShadowLinearLayout extends LinearLayout {
	/**
	 * Shadow geometry in pixels, truncated from the attribute dimensions and 0 when unset; the
	 * same values go into shadowPaint's shadow layer.
	 */
	protected final int shadowRadius;
	protected final int shadowDx;
	protected final int shadowDy;
	protected final int topInset;
	protected final int edgePadding;

	/**
	 * Created only below API 28 and null otherwise, so any code that reads it must use the same
	 * version check as onDraw.
	 */
	protected List<BitmapPiece> bitmapPieces;
	private Paint pieceCachePaint;

	/**
	 * Drawn only on API 28 and above; nothing in this class adds to it.
	 */
	protected final Path shadowPath = new Path();
	protected final Paint backgroundPaint = new Paint();
	protected final Path outlinePath = new Path();
	protected final Paint dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected final Path dividerPath = new Path();
	/**
	 * Its fill colour is set to transparent in the constructor, so drawing shadowPath paints no
	 * shape, only the shadow layer in 0x33000000.
	 */
	protected final Paint shadowPaint = new Paint();

	protected ShadowLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		// LinearLayout normally skips onDraw; without this call the shadow and divider would never
		// appear.
		setWillNotDraw(false);

		// The finally block recycles the TypedArray even when a lookup throws.
		TypedArray a = context.getTheme().obtainStyledAttributes(attrs, AttrIds.headerValues, 0, 0);
		try {
			backgroundPaint.setColor(a.getColor(AttrIds.backgroundColorAttr, Color.WHITE));
			topInset = (int)a.getDimension(AttrIds.topInsetAttr, 0F);
			shadowRadius = (int)a.getDimension(AttrIds.shadowRadiusAttr, 0F);
			shadowDx = (int)a.getDimension(AttrIds.shadowDxAttr, 0F);
			shadowDy = (int)a.getDimension(AttrIds.shadowDyAttr, 0F);
			shadowPaint.setShadowLayer(shadowRadius, shadowDx, shadowDy, 0x33000000);
			dividerPaint.setColor(a.getColor(AttrIds.dividerColorAttr, 0xFFE6E6E6));
		} finally {
			a.recycle();
		}
		shadowPaint.setColor(Color.TRANSPARENT);

		if (Build.VERSION.SDK_INT < 28) {
			bitmapPieces = new ArrayList<>();
			pieceCachePaint = new Paint();
			pieceCachePaint.setStyle(Paint.Style.FILL);
			pieceCachePaint.setColor(Color.BLACK);
		}

		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// 8dp in pixels, truncated; at a density of 2.0 this is 16.
		edgePadding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8, metrics);

		backgroundPaint.setStyle(Paint.Style.FILL);
		backgroundPaint.setAntiAlias(true);
		dividerPaint.setStyle(Paint.Style.STROKE);
		dividerPaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, metrics));
		// Dash pattern of 4dp drawn then 2dp skipped, starting at phase 0; at density 2.0 that is
		// 8px on and 4px off.
		float[] intervals = {
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, metrics),
				TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2, metrics)};
		dividerPaint.setPathEffect(new DashPathEffect(intervals, 0F));
	}

	public static void markClipContainer(ViewGroup viewGroup) {
		// Only the tag's presence matters: a non-null tag stops the ancestor walk in
		// onAttachedToWindow after this group.
		viewGroup.setTag(ViewIds.clipContainerTag, true);
	}

	/*
	 * Turn off clipping on the parent views up to and including the first one marked with markClipContainer(),
	 * so that the shadow drawn outside this view's bounds stays visible.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();

		ViewParent parent = this;
		// The loop also stops at the first parent that is not a ViewGroup, so with no marked
		// container every ViewGroup up to the root loses clipping.
		while ((parent = parent.getParent()) != null) {
			if (!(parent instanceof ViewGroup))
				break;
			ViewGroup viewGroup = (ViewGroup)parent;
			viewGroup.setClipChildren(false);
			if (viewGroup.getTag(ViewIds.clipContainerTag) != null)
				break;
		}
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		// Below API 28 the shadow is drawn from prepared bitmap pieces; otherwise the shadow path is drawn
		// with a shadow layer.
		if (Build.VERSION.SDK_INT < 28) {
			for (BitmapPiece p: bitmapPieces)
				p.draw(canvas, pieceCachePaint);
		} else
			canvas.drawPath(shadowPath, shadowPaint);

		// Draw the content, then the dashed divider on top
		drawContent(canvas);
		canvas.drawPath(dividerPath, dividerPaint);
	}

	protected abstract void drawContent(Canvas canvas);

	public void setAppBackgroundColor(int backgroundColor) {
		// The new colour shows on the next onDraw; no redraw is requested here.
		backgroundPaint.setColor(backgroundColor);
	}

	public void setDividerColor(int color) {
		dividerPaint.setColor(color);
	}

	protected static class BitmapPiece {
		private final Bitmap bitmap;
		private final Rect source;
		private final Rect dest;

		public BitmapPiece(Bitmap bitmap, Rect dest) {
			this.bitmap = bitmap;
			// The source always covers the whole bitmap, so the bitmap is scaled to fit dest when
			// drawn.
			source = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
			this.dest = dest;
		}

		void draw(Canvas canvas, Paint pieceCachePaint) {
			canvas.drawBitmap(bitmap, source, dest, pieceCachePaint);
		}
	}
}
