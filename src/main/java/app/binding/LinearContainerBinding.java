/*
 * Binds the linear_container layout, a LinearLayout root, to an inner LinearLayout and a nested
 * ContentBinding. bind finds layout_id, then the content view, hands that view to
 * ContentBinding.bind and keeps the result. The first missing id ends in a NullPointerException
 * that names it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

public final class LinearContainerBinding implements ViewBinding {
  @NonNull
  private final LinearLayout root;

  @NonNull
  public final LinearLayout layout;

  /**
   * Holds a nested binding, not a view; its own bind runs on the content child.
   */
  @NonNull
  public final ContentBinding content;

  private LinearContainerBinding(@NonNull LinearLayout root, @NonNull LinearLayout layout,
      @NonNull ContentBinding content) {
    this.root = root;
    this.layout = layout;
    this.content = content;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return root;
  }

  @NonNull
  public static LinearContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(R.layout.linear_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static LinearContainerBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the missing view.
    int id;
    missingId: {
      id = R.id.layout_id;
      LinearLayout layout = ViewBindings.findChildViewById(rootView, id);
      if (layout == null) {
        break missingId;
      }

      id = R.id.content;
      View content = ViewBindings.findChildViewById(rootView, id);
      if (content == null) {
        break missingId;
      }
      // Runs only after the content view is found, so any failure inside ContentBinding.bind comes
      // from that binding, not from this method's missing-view path.
      ContentBinding binding_content = ContentBinding.bind(content);

      return new LinearContainerBinding((LinearLayout) rootView, layout, binding_content);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
