/*
 * A bottom navigation view with two helpers: one passes the selection listener through, and one
 * sets the checked tab directly on the menu.
 */
package tv.tok.visselkobe.ui.sharedviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Menu;

import com.google.android.material.bottomnavigation.BottomNavigationView;

/**
 * The bottom tab bar (home, matches, stadium, goods, tickets) of the main and web screens.
 */
public class NavigationBar extends BottomNavigationView {

    public NavigationBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The listener's result tells whether the tapped tab becomes the selected one. */
    public void setListener(OnItemSelectedListener listener) {
        setOnItemSelectedListener(listener);
    }

    /** Marks a tab selected without running the listener; an id no tab has (-1) clears it. */
    public void setSelectedId(int id) {
        Menu menu = getMenu();
        // Group 0 is Menu.NONE, the group of items declared without one; making it non-exclusive
        // lets every item, even all of them, be unchecked.
        menu.setGroupCheckable(0, true, false);
        for (int i = 0; i < menu.size(); i++) {
            menu.getItem(i).setChecked(menu.getItem(i).getItemId() == id);
        }
        // Back to exclusive, so taps again check one tab at a time.
        menu.setGroupCheckable(0, true, true);
    }
}
