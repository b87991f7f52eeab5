/*
 * View binding for one barcode row. inflate() builds the item layout, optionally attaching it to a
 * parent. The constructor then resolves the header, barcode image and code views by id, so
 * adapters read them as fields.
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import tv.tok.visselkobe.R;

/**
 * Binds layout/item_barcode: one course's barcode row on my page.
 */
public final class ItemBarcodeBinding implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final TextView headerView;

    @NonNull
    public final ImageView barcodeView;

    @NonNull
    public final TextView codeView;

    private ItemBarcodeBinding(@NonNull View root) {
        this.root = root;
        this.headerView = root.findViewById(R.id.header_view);
        this.barcodeView = root.findViewById(R.id.barcode_view);
        this.codeView = root.findViewById(R.id.code_view);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    /**
     * Passing a parent with attachToParent false gives the root layout params from that parent
     * without adding it. With true, LayoutInflater returns the parent itself, so the constructor
     * would receive the parent as root.
     */
    @NonNull
    public static ItemBarcodeBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                             boolean attachToParent) {
        return new ItemBarcodeBinding(inflater.inflate(R.layout.item_barcode, parent, attachToParent));
    }
}
