/*
 * Shifts each ViewPager2 page sideways in proportion to its position, so pages move at a different
 * rate from the swipe. create converts twice the card width minus an offset into pixels through
 * DimenUtils.
 */
package app.ui.adapters;

import android.content.Context;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

import org.jetbrains.annotations.Contract;

import tv.tok.visselkobe.utils.DimenUtils;

/**
 * PageTransformer for the ViewPager2.
 * Translates pages by a fixed offset
 */
public class ParallaxTransformer implements ViewPager2.PageTransformer {
    private final float offset;


    public ParallaxTransformer(float offset) {
        this.offset = offset;
    }

    /**
     * Create the instance
     */
    @Contract("_, _, _ -> new")
    public static ParallaxTransformer create(Context context, int cardWidth, int offset) {
        // With cardWidth 100 and offset 40, 160 is converted.
        float pixels = DimenUtils.toPixels(context, (cardWidth + cardWidth) - offset);
        return new ParallaxTransformer(pixels);
    }

    /**
     * Update the view for position
     */
    @Override
    public void transformPage(@NonNull View view, float position) {
        // The centred page (position 0) stays put; the page at 1 moves left by offset and the page
        // at -1 moves right by offset.
        view.setTranslationX(-position * offset);
    }
}
