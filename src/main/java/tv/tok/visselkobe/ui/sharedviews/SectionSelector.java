/*
 * A HorizontalScrollView holding one horizontal row of labels. setSections rebuilds the row,
 * giving each label a click handler that knows its index. setSelectedSection recolours the labels
 * and scrolls the chosen one into view. A tap selects first and then notifies the listener.
 * showSections runs both steps in order.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import tv.tok.visselkobe.ColorIds;
import tv.tok.visselkobe.utils.ResourceUtils;

/**
 * A scrollable row of section labels, one selected at a time; a tap reports the section's index.
 */
public class SectionSelector extends HorizontalScrollView {

    public interface Listener {
        void onSectionSelected(int section);
    }

    /**
     * The single child a HorizontalScrollView allows; every label lives in it, and
     * setSelectedSection casts each child to TextView.
     */
    private final LinearLayout row;
    private Listener listener;

    public SectionSelector(Context context) {
        this(context, null);
    }

    public SectionSelector(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        addView(row);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /** Shows these sections (none for null) without selecting one. */
    public void setSections(String[] sections) {
        row.removeAllViews();
        if (sections == null) {
            return;
        }
        // 12dp in pixels, truncated by the cast; for example, 36 at density 3.0.
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < sections.length; i++) {
            final int index = i;
            TextView label = new TextView(getContext());
            label.setText(sections[i]);
            label.setGravity(Gravity.CENTER);
            label.setPadding(padding, padding, padding, padding);
            label.setOnClickListener(v -> {
                // Colours first and reports second, so the listener finds the tapped label already
                // selected.
                setSelectedSection(index);
                if (listener != null) {
                    listener.onSectionSelected(index);
                }
            });
            row.addView(label);
        }
    }

    public void showSections(String[] sections, int selectedSection) {
        setSections(sections);
        setSelectedSection(selectedSection);
    }

    public void setSelectedSection(int section) {
        // An index outside 0 to count−1, such as −1, paints every label normal and skips the
        // scroll.
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView label = (TextView) row.getChildAt(i);
            label.setTextColor(ResourceUtils.getColor(getContext(),
                    i == section ? ColorIds.sectionSelected : ColorIds.sectionNormal));
        }
        if (section >= 0 && section < row.getChildCount()) {
            // Posted so the scroll runs after layout; a label that has just been added reports a
            // left edge of 0 until the row is laid out.
            post(() -> smoothScrollTo(row.getChildAt(section).getLeft(), 0));
        }
    }
}
