/*
 * Binds the frame image layout: a FrameLayout root with a single image child found under the
 * picture id. inflate builds LayoutRes.frameImage and defers to bind, which either returns the
 * holder or throws a NullPointerException naming picture.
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

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;

public final class FrameImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final tv.tok.visselkobe.ui.sharedviews.ImageView imageView;

  private FrameImageBinding(@NonNull FrameLayout rootView,
      @NonNull tv.tok.visselkobe.ui.sharedviews.ImageView imageView) {
    this.rootView = rootView;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FrameImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.frameImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FrameImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Unlike the constraint image binding, this layout's image sits under picture rather than
      // image; both are typed as the shared-views ImageView.
      id = ViewIds.picture;
      tv.tok.visselkobe.ui.sharedviews.ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // If the root is not a FrameLayout, this cast throws ClassCastException.
      return new FrameImageBinding((FrameLayout) rootView, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
