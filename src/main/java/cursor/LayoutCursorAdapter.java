/*
 * Base cursor adapter that inflates list rows and drop-down rows from a layout resource given to
 * the constructor. Subclasses bind cursor data into the inflated views.
 */
package cursor;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public abstract class LayoutCursorAdapter extends androidx.cursoradapter.widget.CursorAdapter {
    private int dropDownLayoutResource;
    private LayoutInflater inflater;
    private int layoutResource;

    @Deprecated
    public LayoutCursorAdapter(Context context, int layout, Cursor cursor, boolean autoRequery) {
        super(context, cursor, autoRequery);
        this.layoutResource = layout;
        // Drop-down rows start out with the same layout as list rows.
        this.dropDownLayoutResource = layout;
        // "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
        this.inflater = (LayoutInflater) context.getSystemService("layout_inflater");
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        // attachToRoot is false because the parent only supplies layout params; the adapter view
        // adds the row itself.
        return this.inflater.inflate(this.layoutResource, viewGroup, false);
    }

    @Override
    public View newDropDownView(Context context, Cursor cursor, ViewGroup viewGroup) {
        return this.inflater.inflate(this.dropDownLayoutResource, viewGroup, false);
    }
}
