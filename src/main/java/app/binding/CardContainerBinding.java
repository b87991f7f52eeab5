/*
 * Ties the card_container layout, a FrameLayout root, to a nested card binding. inflate builds the
 * view tree and hands it to bind, which finds the included child by id and binds it through
 * CardTextImageBinding. A missing child ends in a NullPointerException that names the absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

public final class CardContainerBinding implements ViewBinding {
  @NonNull
  private final FrameLayout root;

  @NonNull
  public final CardTextImageBinding includedBinding;

  private CardContainerBinding(@NonNull FrameLayout root,
      @NonNull CardTextImageBinding includedBinding) {
    this.root = root;
    this.includedBinding = includedBinding;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return root;
  }

  @NonNull
  public static CardContainerBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating with attachToRoot false still lets parent supply layout params, and attaching is
    // done by hand below, so a null parent with attachToParent true fails at addView.
    View root = inflater.inflate(R.layout.card_container, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardContainerBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the missing view.
    int id;
    missingId: {
      id = R.id.included_binding;
      View includedBinding = ViewBindings.findChildViewById(rootView, id);
      if (includedBinding == null) {
        break missingId;
      }
      // The nested lookups run inside the included view, so card_text and image_view resolve
      // within that subtree, and the included view itself must be a CardView for the nested cast
      // to pass.
      CardTextImageBinding binding_includedBinding = CardTextImageBinding.bind(includedBinding);

      return new CardContainerBinding((FrameLayout) rootView, binding_includedBinding);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
