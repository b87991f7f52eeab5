/*
 * View binding for the full-screen barcode layout. inflate() creates the view tree, and the
 * private constructor looks up the container, barcode image and code text once, exposing them as
 * final fields alongside getRoot().
 */
package binding;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;

import tv.tok.visselkobe.R;

/**
 * Binds layout/activity_full_screen_barcode: the barcode at screen width with its code below.
 */
public final class ActivityFullScreenBarcodeBinding implements ViewBinding {
    @NonNull
    private final View root;

    @NonNull
    public final View container;

    @NonNull
    public final ImageView barcodeImage;

    @NonNull
    public final TextView codeText;

    private ActivityFullScreenBarcodeBinding(@NonNull View root) {
        this.root = root;
        // The lookups are not checked; the @NonNull fields rely on the layout holding these ids.
        this.container = root.findViewById(R.id.container);
        this.barcodeImage = root.findViewById(R.id.barcode_image);
        this.codeText = root.findViewById(R.id.code_text);
    }

    @Override
    @NonNull
    public View getRoot() {
        return root;
    }

    @NonNull
    public static ActivityFullScreenBarcodeBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates with no parent and without attaching, so layout parameters declared on the XML
        // root are not applied until the view is placed in a container.
        return new ActivityFullScreenBarcodeBinding(inflater.inflate(R.layout.activity_full_screen_barcode, null, false));
    }
}
