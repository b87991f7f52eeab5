/*
 * An AppCompat edit text that applies a custom font from a path attribute and retries measuring
 * and gravity changes after an IndexOutOfBoundsException. Fonts are loaded from assets once per
 * path and cached in a static map that all instances share, guarded by synchronizing on that map.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

import java.util.HashMap;
import java.util.Map;

import tv.tok.visselkobe.AttrIds;

public class EditText extends AppCompatEditText {
    /**
     * Entries are never removed, so each loaded typeface lives as long as the class; a path whose
     * load fails is not cached and is tried again by the next view that names it.
     */
    private static final Map<String, Typeface> typefaceCache = new HashMap<>();

    public EditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyTypeface(attrs);
    }

    private void applyTypeface(AttributeSet attrs) {
        String fontPath = null;
        Typeface typeface = null;
        TypedArray a = getContext().obtainStyledAttributes(attrs, AttrIds.toolbarValues);
        fontPath = a.getString(AttrIds.fontPath);
        if (fontPath != null) {
            synchronized (typefaceCache) {
                typeface = typefaceCache.get(fontPath);
                if (typeface == null) {
                    try {
                        typeface = Typeface.createFromAsset(getContext().getAssets(), fontPath);
                        typefaceCache.put(fontPath, typeface);
                    } catch (Exception e) {
                        // On a failed load the error is printed and the view keeps its default
                        // font.
                        e.printStackTrace();
                    }
                }
            }
        }
        a.recycle();
        if (typeface != null) {
            Typeface oldTypeface = getTypeface();
            // Keeps the current typeface's style, such as bold or italic, and falls back to NORMAL
            // when there is none.
            setTypeface(typeface, oldTypeface != null ? oldTypeface.getStyle() : Typeface.NORMAL);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        try {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        } catch (IndexOutOfBoundsException e) {
            // テキストを再設定して再試行する
            if (getText() != null) {
                // Replacing the text with its plain string drops any spans before the second
                // attempt.
                setText(getText().toString());
            }
            // The retry has no catch, so a second exception reaches the caller.
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    public void setGravity(int gravity) {
        try {
            super.setGravity(gravity);
        } catch (IndexOutOfBoundsException e) {
            // テキストを再設定して再試行する
            if (getText() != null) {
                setText(getText().toString());
            }
            // As in onMeasure, the text is reset as a plain string and a second failure
            // propagates.
            super.setGravity(gravity);
        }
    }
}
