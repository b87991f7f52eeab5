/*
 * Binds the image_list layout's CoordinatorLayout root, an image view and a RecyclerView to final
 * fields. inflate builds the tree and hands it to bind, which throws a NullPointerException naming
 * the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.ImageView;

public final class ImageListBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Filled from R.id.image_view2, the same id the detail and image banner bindings use.
   */
  @NonNull
  public final ImageView imageView;

  /**
   * Filled from R.id.image_list_item_list.
   */
  @NonNull
  public final RecyclerView itemList;

  private ImageListBinding(@NonNull CoordinatorLayout rootView, @NonNull ImageView imageView,
      @NonNull RecyclerView itemList) {
    this.rootView = rootView;
    this.imageView = imageView;
    this.itemList = itemList;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ImageListBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so the new root, not the parent, is bound; attaching is done by
    // hand and needs a non-null parent.
    View root = inflater.inflate(R.layout.image_list, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ImageListBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // Checked before image_list_item_list, so this order decides which id the exception names
      // when both are missing.
      id = R.id.image_view2;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.image_list_item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the root is not a CoordinatorLayout.
      return new ImageListBinding((CoordinatorLayout) rootView, imageView, itemList);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
