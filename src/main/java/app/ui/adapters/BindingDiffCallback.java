package app.ui.adapters;

import androidx.recyclerview.widget.DiffUtil;

import java.util.Arrays;
import java.util.List;
import java.util.Objects;

/**
 * Compares two lists for DiffUtil: an item counts as the same only when it is the same instance,
 * and its contents as the same when Objects.equals holds, with two object arrays compared element
 * by element.
 */
public class BindingDiffCallback<T> extends DiffUtil.Callback {
    private final List<T> oldItems;
    private final List<T> newItems;

    public BindingDiffCallback(List<T> oldItems, List<T> newItems) {
        this.oldItems = oldItems;
        this.newItems = newItems;
    }

    // same instance
    @Override
    public boolean areItemsTheSame(int oldPos, int newPos) {
        // Identity only, so an equal but newly created object counts as one removal plus one
        // insertion.
        return oldItems.get(oldPos) == newItems.get(newPos);
    }

    // equal contents, arrays compared element by element
    @Override
    public boolean areContentsTheSame(int oldPos, int newPos) {
        T oldItem = oldItems.get(oldPos);
        T newItem = newItems.get(newPos);
        // Two distinct arrays holding the same elements, such as two new String arrays with "a",
        // count as equal here, though their equals method would say otherwise.
        if (oldItem != null && newItem != null &&
                oldItem.getClass().isArray() &&
                newItem.getClass().isArray()) {
            return Arrays.equals((Object[]) oldItem, (Object[]) newItem);
        }
        return Objects.equals(oldItem, newItem);
    }

    @Override
    public int getNewListSize() {
        // getNewListSize() reports the new list size and getOldListSize() the old one.
        return newItems.size();
    }

    @Override
    public int getOldListSize() {
        return oldItems.size();
    }
}
