/*
 * Shows a mixed list in one RecyclerView by mapping each item's class to a registered entry
 * holding a view-holder factory and a binder; the entry's index in registration order is the view
 * type. registerBinding, registerBinder and registerTypedBinder all feed registerType, which wraps
 * the typed callbacks into untyped ones through unchecked casts. A type must be registered before
 * items of that type are shown. updateItems diffs the old and new lists with BindingDiffCallback,
 * swaps the list, dispatches the changes and then runs an optional completion.
 */
package app.ui.adapters;

import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.DiffUtil;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.Contract;

/**
 * Generic multi-type RecyclerView.Adapter
 */
public class MultiTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface ViewHolderCreator<VH extends RecyclerView.ViewHolder> {
        VH create(@NonNull ViewGroup parent);
    }

    @FunctionalInterface
    private interface ViewHolderFactory {
        RecyclerView.ViewHolder create(@NonNull ViewGroup parent);
    }

    @FunctionalInterface
    public interface ItemBinder<VH extends RecyclerView.ViewHolder, T> {
        void bind(@NonNull VH holder, @NonNull  T data);
    }

    public interface ItemInflater<VB extends ViewBinding> {
        VB inflate2(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent, boolean attachToParent);
    }

    public interface TypedItemBinder<VB extends ViewBinding, T> {
        void bind(@NonNull VB binding, @NonNull T data);
    }

    @FunctionalInterface
    public interface TypedViewBinder<VH extends RecyclerView.ViewHolder, T> {
        void bind(@NonNull VH holder, @NonNull T data, int position);
    }

    @FunctionalInterface
    private interface ViewBinder {
        void bind(@NonNull RecyclerView.ViewHolder holder, @NonNull Object data, int position);
    }


    /**
     * Starts empty so the first diff compares against zero old items.
     */
    private List<Object> items = Collections.emptyList();
    /**
     * The index of an entry is its view type; entries are replaced in place and never removed, so
     * indices stay stable.
     */
    private final List<ItemType> itemTypes = new ArrayList<>();


    private static class ItemType {
        private final Type type;
        private ViewHolderFactory factory;
        private ViewBinder binder;

        public ItemType(Type type, ViewHolderFactory factory, ViewBinder binder) {
            this.type = type;
            this.factory = factory;
            this.binder = binder;
        }
    }

    /**
     * The first entry in registration order that matches wins, either the exact class or a
     * supertype, since asSubclass throws when the class is not assignable; with Number registered
     * before Integer, an Integer item resolves to Number's index 0.
     */
    private int findTypeIndex(Type type) {
        for (int viewType = 0; viewType < itemTypes.size(); viewType++) {
            Type itemType = itemTypes.get(viewType).type;
            if (itemType == type) return viewType;

            try {
                ((Class<?>) type).asSubclass((Class<?>) itemType);
                return viewType;
            } catch (Exception ignored) {
                // continue
            }
        }
        // Returned when no registered type covers the class.
        return -1;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The lookup runs again on every call, scanning the entries in order.
        return findTypeIndex(items.get(position).getClass());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        int itemViewType = getItemViewType(position);
        // An item of an unregistered class gets -1 here and is left unbound.
        if (itemViewType < 0 || itemViewType > itemTypes.size()) return;

        Object item = items.get(position);
        ViewBinder viewBinder = itemTypes.get(itemViewType).binder;
        viewBinder.bind(holder, item, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType < 0 || viewType > itemTypes.size()) return null;
        return itemTypes.get(viewType).factory.create(parent);
    }

    public void setItems(List<Object> items) {
        updateItems(items, null);
    }

    @SuppressWarnings("unchecked")
    public void updateItems(List<Object> items, Runnable completion) {
        // The diff is computed while this.items still holds the old list.
        DiffUtil.Callback diffCallback = new BindingDiffCallback<>(this.items, items);
        DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(diffCallback);
        this.items = items;
        // Dispatching after the swap lets RecyclerView read the new size and items while it
        // applies the changes.
        diffResult.dispatchUpdatesTo(this);

        if (completion != null) {
            // The completion runs synchronously, after the changes have been dispatched.
            completion.run();
        }
    }

    /**
     * Views come from the given binding inflater, never attached to the parent; the binder
     * receives the binding and the item but not the position.
     */
    public <VB extends ViewBinding, T> void registerBinding(Class<T> type, ItemInflater<VB> inflater, TypedItemBinder<VB, T> binder) {
        registerType(
            type,
            parent -> inflateBinding(inflater, parent),
            (holder, item, position) -> bindBinding(binder, holder, item, position)
        );
    }

    public <T> void registerBinder(Class<T> type, int layoutId, ItemBinder<SimpleViewHolder, T> binder) {
        registerTypedBinder(type, layoutId, (holder, item, position) -> {
            // Drops the position for binders that do not need it.
            binder.bind(holder, item);
        });
    }

    public <T> void registerTypedBinder(Class<T> type, int layoutId, TypedViewBinder<SimpleViewHolder, T> binder) {
        registerType(
            type,
            parent -> createViewHolder(layoutId, parent),
            (holder, item, position) -> {
                binder.bind(holder, item, position);
            }
        );
    }

    @SuppressWarnings("unchecked")
    public <VH extends RecyclerView.ViewHolder, T> void registerType(Class<T> type, ViewHolderCreator<VH> creator, TypedViewBinder<VH, T> binder) {
        // Only an exact type match replaces an existing entry; a subclass of an already
        // registered type gets an entry of its own.
        int viewType = -1;
        for (int i = 0; i < itemTypes.size(); i++) {
            if (itemTypes.get(i).type == type) viewType = i;
        }

        if (viewType >= 0 && viewType < itemTypes.size()) {
            ItemType itemType = itemTypes.get(viewType);
            // Replacing the callbacks in place keeps the entry's index, so the view type of this
            // class does not change.
            itemType.factory = creator::create;
            itemType.binder = (holder, item, position) -> {
                // The cast is unchecked: the holder must be of the class the creator produced, or
                // a ClassCastException is thrown at bind time.
                binder.bind((VH) holder, (T) item, position);
            };
        } else {
            itemTypes.add(new ItemType(type, creator::create, (holder, item, position) -> {
                binder.bind((VH) holder, (T) item, position);
            }));
        }
    }

    @Contract("_, _ -> new")
    private SimpleViewHolder inflateView(ViewGroup parent, int layoutId) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent only
        // supplies layout parameters.
        return new SimpleViewHolder(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    @SuppressWarnings("all")
    private SimpleViewHolder createViewHolder(int layoutId, ViewGroup parent) {
        return inflateView(parent, layoutId);
    }

    private static<VB extends ViewBinding, T> void bindBinding(TypedItemBinder<VB, T> binder, BindingViewHolder<VB> holder, T item, int position) {
        // Only the binding reaches the binder; the holder and position stop here.
        binder.bind(holder.binding, item);
    }

    @Contract("_, _ -> new")
    @SuppressWarnings("unchecked")
    private static <VB extends ViewBinding> BindingViewHolder inflateBinding(ItemInflater<VB> inflater, ViewGroup parent) {
        // Passes false so RecyclerView, not the inflater, adds the root view to the parent.
        return new BindingViewHolder<>(inflater.inflate2(LayoutInflater.from(parent.getContext()), parent, false));
    }
}
