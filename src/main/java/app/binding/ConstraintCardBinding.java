/*
 * Binds the constraint card layout, whose ConstraintLayout root holds a banner image, a card, a
 * divider and two Group helpers. inflate creates the tree from LayoutRes.constraintCard. bind then
 * collects the five children in a fixed order and throws a NullPointerException naming the first
 * id it cannot find. The Group fields let callers set visibility on sets of referenced views
 * together.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;

public final class ConstraintCardBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final CardView cardView;

  @NonNull
  public final View dividerView;

  @NonNull
  public final ImageView bannerImage;

  @NonNull
  public final Group bannerGroup;

  @NonNull
  public final Group emptyGroup;

  /**
   * Parameters arrive in lookup order, not field order, and imageView is stored as bannerImage.
   * When adding views, keep the argument order in bind matching this signature.
   */
  private ConstraintCardBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView imageView,
      @NonNull CardView cardView, @NonNull View dividerView, @NonNull Group bannerGroup,
      @NonNull Group emptyGroup) {
    this.rootView = rootView;
    this.bannerImage = imageView;
    this.bannerGroup = bannerGroup;
    this.emptyGroup = emptyGroup;
    this.cardView = cardView;
    this.dividerView = dividerView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintCardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.constraintCard, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintCardBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The banner image is found under the id named content and the divider under separator, so
      // these field names differ from their ids.
      id = ViewIds.content;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.card;
      CardView cardView = ViewBindings.findChildViewById(rootView, id);
      if (cardView == null) {
        break missingId;
      }

      id = ViewIds.separator;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // Groups are found like any other child, so each group id must exist in the layout or
      // binding fails.
      id = ViewIds.bannerGroup;
      Group bannerGroup = ViewBindings.findChildViewById(rootView, id);
      if (bannerGroup == null) {
        break missingId;
      }

      id = ViewIds.emptyGroup;
      Group emptyGroup = ViewBindings.findChildViewById(rootView, id);
      if (emptyGroup == null) {
        break missingId;
      }

      // Casting to ConstraintLayout fails with ClassCastException if the layout's root changes
      // type.
      return new ConstraintCardBinding((ConstraintLayout) rootView, imageView, cardView, dividerView, bannerGroup, emptyGroup);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
