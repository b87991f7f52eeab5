/*
 * Binds stamp_number_item, whose one required child is titleText, under a root of any View type.
 * inflate inflates without attaching, adds the root to parent only when asked, and hands it to
 * bind. bind throws a NullPointerException naming the missing id when titleText is absent.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

/**
 * Binds stamp_number_item: a row header of the stamp card grid.
 */
public final class StampNumberItemBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final TextView titleText;

  private StampNumberItemBinding(@NonNull View root, @NonNull TextView titleText) {
    this.root = root;
    this.titleText = titleText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static StampNumberItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.stamp_number_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StampNumberItemBinding bind(@NonNull View rootView) {
    // With a single lookup, no labeled block is needed: a missing view throws at once, with the
    // resource name of R.id.titleText.
    int id = R.id.titleText;
    TextView titleText = ViewBindings.findChildViewById(rootView, id);
    if (titleText == null) {
      throw new NullPointerException("Missing required view with ID: "
          .concat(rootView.getResources().getResourceName(id)));
    }
    return new StampNumberItemBinding(rootView, titleText);
  }
}
