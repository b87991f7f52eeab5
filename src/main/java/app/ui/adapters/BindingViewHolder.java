/*
 * Pairs a ViewBinding with a RecyclerView.ViewHolder whose item view is that binding's root, so
 * binders reach views through the binding's fields.
 */
package app.ui.adapters;

import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

/**
 * ViewHolder class for VB ViewBinding
 */
public class BindingViewHolder<VB extends ViewBinding> extends RecyclerView.ViewHolder {
    public final VB binding;

    public BindingViewHolder(VB binding) {
        super(binding.getRoot());
        this.binding = binding;
    }
}
