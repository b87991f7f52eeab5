/*
 * A view that draws one large gradient-filled circle whose lowest point touches the view's bottom,
 * with colors picked by membership type. The radius is fixed at 512dp in the constructor.
 * setSkuType picks a start and end color, builds a linear gradient from the current measured size
 * and invalidates, so onDraw repaints with it. The gradient uses the size at the moment setSkuType
 * is called, not later resizes.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;

import tv.tok.visselkobe.ui.activities.mypage.ViewSku;
import tv.tok.visselkobe.utils.DimenUtils;

public class CrewBackground extends View {
    private final Paint paint;
    /**
     * 512dp, converted to pixels once.
     */
    private final float radius;

    public CrewBackground(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CrewBackground(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public CrewBackground(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        radius = DimenUtils.dpToPx(context, 512);

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
    }

    private void setGradientColors(@ColorInt int colorStart, @ColorInt int colorEnd) {
        float x0 = DimenUtils.dpToPx(getContext(), 333);
        // The gradient runs from a point 333dp from the left and 251dp above the bottom to the
        // bottom edge right of the horizontal center; CLAMP holds the end colors beyond those
        // points.
        float y0 = getMeasuredHeight() - DimenUtils.dpToPx(getContext(), 251);
        float x1 = getMeasuredWidth() / 2f + 182;
        float y1 = getMeasuredHeight();
        LinearGradient gradient = new LinearGradient(x0, y0, x1, y1, colorStart, colorEnd, Shader.TileMode.CLAMP);
        paint.setShader(gradient);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawColor(0);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();
        // The center sits one radius above the bottom, so only the circle's lower cap shows: with
        // height 600px and radius 1536px the center is at y = -936.
        canvas.drawCircle(width / 2f, height - radius, radius, paint);
    }

    /**
     * A type not listed keeps the previous shader; before the first call the paint has no shader
     * and fills with its default color.
     */
    public void setSkuType(@NonNull ViewSku skuType) {
        switch (skuType) {
            case REGULAR:
                setGradientColors(0xFFA7002E, 0xFF810014);
                break;
            case GOLD:
                setGradientColors(0xFFB2A000, 0xFF7E6600);
                break;
            case PREMIUM:
                setGradientColors(0xFF2A2A29, 0xFF1A1919);
                break;
            case KIDS:
                setGradientColors(0xFF008B00, 0xFF005300);
                break;
            case VISSEL_PLUS:
                setGradientColors(0xFF010089, 0xFF01003C);
                break;
            case ADVANCE:
                setGradientColors(0xFF01C1CD, 0xFF018E98);
                break;
        }
        invalidate();
    }
}
