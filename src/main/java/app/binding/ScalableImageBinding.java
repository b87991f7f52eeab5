/*
 * Binds the scalable image layout: a FrameLayout root with a background image, a LinearLayout
 * content area, a divider, a ScaleAbleImageView, and close and download buttons. inflate builds
 * LayoutRes.scalableImage and hands its root to bind. bind resolves the six children in a fixed
 * order and stops at the first missing one with a NullPointerException naming its id. The holder's
 * references are final and set once in the private constructor.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.ScaleAbleImageView;

public final class ScalableImageBinding implements ViewBinding {
  @NonNull
  private final FrameLayout rootView;

  @NonNull
  public final LinearLayout contentLayout;

  @NonNull
  public final View dividerView;

  @NonNull
  public final tv.tok.visselkobe.ui.sharedviews.ImageView imageView;

  @NonNull
  public final ScaleAbleImageView scalableImage;

  @NonNull
  public final Button close;

  @NonNull
  public final Button download;

  /**
   * The constructor lists contentLayout before imageView, while bind looks up imageView first. The
   * new call reorders the arguments to fit this signature, so a new view must be placed by
   * parameter position, not by lookup order.
   */
  private ScalableImageBinding(@NonNull FrameLayout rootView, @NonNull LinearLayout contentLayout,
      @NonNull View dividerView,
      @NonNull tv.tok.visselkobe.ui.sharedviews.ImageView imageView,
      @NonNull ScaleAbleImageView scalableImage, @NonNull Button close, @NonNull Button download) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.dividerView = dividerView;
    this.imageView = imageView;
    this.scalableImage = scalableImage;
    this.close = close;
    this.download = download;
  }

  @Override
  @NonNull
  public FrameLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScalableImageBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    View root = inflater.inflate(LayoutRes.scalableImage, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScalableImageBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // Here the background id is read as the shared-views ImageView, whereas the section list
      // layout reads the same id as a CardView.
      id = ViewIds.background;
      tv.tok.visselkobe.ui.sharedviews.ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = ViewIds.contentLayout;
      LinearLayout contentLayout = ViewBindings.findChildViewById(rootView, id);
      if (contentLayout == null) {
        break missingId;
      }

      id = ViewIds.divider;
      View dividerView = ViewBindings.findChildViewById(rootView, id);
      if (dividerView == null) {
        break missingId;
      }

      // The view at scalableImage must be a ScaleAbleImageView, or the assignment throws
      // ClassCastException before the null check runs.
      id = ViewIds.scalableImage;
      ScaleAbleImageView scalableImage = ViewBindings.findChildViewById(rootView, id);
      if (scalableImage == null) {
        break missingId;
      }

      id = ViewIds.close;
      Button close = ViewBindings.findChildViewById(rootView, id);
      if (close == null) {
        break missingId;
      }

      id = ViewIds.download;
      Button download = ViewBindings.findChildViewById(rootView, id);
      if (download == null) {
        break missingId;
      }

      return new ScalableImageBinding((FrameLayout) rootView, contentLayout, dividerView, imageView,
          scalableImage, close, download);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
