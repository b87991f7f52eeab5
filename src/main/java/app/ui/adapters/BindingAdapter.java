/*
 * Generic RecyclerView adapter that leaves inflating a ViewBinding to a BindingInflater and
 * filling it to a BindingBinder, one item per position. setItems diffs the current list against
 * the new one with BindingDiffCallback and dispatches only the changes instead of rebinding
 * everything.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import java.util.List;

/**
 * Generic Binding Adapter
 */
public class BindingAdapter<VB extends ViewBinding, T> extends RecyclerView.Adapter<BindingViewHolder<VB>> {

    @FunctionalInterface
    public interface BindingInflater<VB extends ViewBinding> {
        VB inflate(LayoutInflater layoutInflater, ViewGroup viewGroup);
    }
    private final BindingInflater<VB> inflater;

    @FunctionalInterface
    public interface BindingBinder<VB extends ViewBinding, T> {
        /**
         * Receives the holder, its binding, the item and its position, so one lambda can both fill
         * views and use the position.
         */
        void bind(BindingViewHolder<VB> holder, VB binding, T item, int pos);
    }
    private final BindingBinder<VB, T> binder;

    private List<T> items;

    public BindingAdapter(List<T> items, BindingInflater<VB> inflater, BindingBinder<VB, T> binder) {
        this.items = items;
        this.inflater = inflater;
        this.binder = binder;
    }

    @Override
    public BindingViewHolder<VB> onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BindingViewHolder<>(inflater.inflate(
             LayoutInflater.from(parent.getContext()), parent
        ));
    }

    @Override
    public void onBindViewHolder(BindingViewHolder<VB> holder, int position) {
        VB binding = holder.binding;
        // Positions index the list directly, so the item count equals the list size.
        T item = items.get(position);
        binder.bind(holder, binding, item, position);
    }

    public void setItems(List<T> items) {
        // The current list is passed as the old side before updateItems replaces the field.
        updateItems(items, new BindingDiffCallback<>(this.items, items));
    }

    public void updateItems(List<T> newItems, DiffUtil.Callback diffCallback) {
        // The list is swapped before dispatchUpdatesTo, because RecyclerView may call getItemCount
        // and onBindViewHolder while applying the changes; a custom callback must hold its own
        // references to both lists.
        this.items = newItems;
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        diffResult.dispatchUpdatesTo(this);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
