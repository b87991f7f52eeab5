package app.ui.adapters;

import android.view.View;

import androidx.annotation.NonNull;

/**
 * Callback for clicks on list items.
 */
public interface ItemClickHandler<T> {
    /**
     * Handles a click.
     *
     * @param v       The view that was clicked
     * @param payload Value associated to the clicked view
     */
    void onItemClick(@NonNull View v, @NonNull T payload);
}
