/*
 * Binds the constraint image layout. inflate builds LayoutRes.constraintImage, and bind finds one
 * image view and exposes the ConstraintLayout root both through getRoot and as contentLayout. Only
 * the image id is searched, so its absence is the only case that raises the missing-view
 * NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;

public final class ConstraintImageBinding implements ViewBinding {
  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final ConstraintLayout contentLayout;

  /**
   * This field uses the shared-views ImageView, a class distinct from android.widget.ImageView, so
   * the view at the image id must be that class.
   */
  @NonNull
  public final tv.tok.visselkobe.ui.sharedviews.ImageView imageView;

  private ConstraintImageBinding(@NonNull ConstraintLayout rootView,
      @NonNull ConstraintLayout contentLayout,
      @NonNull tv.tok.visselkobe.ui.sharedviews.ImageView imageView) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ConstraintImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // The layout is inflated against parent but not attached, so the returned view is the layout
    // root that bind expects.
    View root = inflater.inflate(LayoutRes.constraintImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ConstraintImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      id = ViewIds.image;
      tv.tok.visselkobe.ui.sharedviews.ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The root layout doubles as the content layout.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      // rootView and contentLayout are the same object, so changes made through either reference
      // affect one view.
      return new ConstraintImageBinding((ConstraintLayout) rootView, contentLayout, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
