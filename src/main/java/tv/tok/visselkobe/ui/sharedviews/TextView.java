/*
 * An AppCompatTextView with the two constructors that code and layout inflation use; views in this
 * package hold their texts through this type.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * The app's text view, usable in layouts and from code.
 */
public class TextView extends AppCompatTextView {

    public TextView(Context context) {
        super(context);
    }

    public TextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
