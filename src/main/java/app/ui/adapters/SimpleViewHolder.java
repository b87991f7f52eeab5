package app.ui.adapters;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Simple ViewHolder wrapping an inflated view.
 */
public class SimpleViewHolder extends RecyclerView.ViewHolder {
    /**
     * Holds the view as itemView; callers look up its children with findViewById on each bind.
     */
    public SimpleViewHolder(View view) {
        super(view);
    }
}
