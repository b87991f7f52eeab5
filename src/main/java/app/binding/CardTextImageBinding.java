/*
 * Binds a CardView that already exists, with a title text and an image child, to typed fields;
 * with no inflate, a caller such as CardContainerBinding passes an included view. Lookups run in
 * order card_text then image_view, and the first one missing is reported by resource name in a
 * NullPointerException.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;

public final class CardTextImageBinding implements ViewBinding {
  @NonNull
  private final CardView root;

  @NonNull
  public final TextView titleText;

  @NonNull
  public final ImageView imageView;

  private CardTextImageBinding(@NonNull CardView root, @NonNull TextView titleText,
      @NonNull ImageView imageView) {
    this.root = root;
    this.titleText = titleText;
    this.imageView = imageView;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static CardTextImageBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the missing view.
    int id;
    missingId: {
      id = R.id.card_text;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      // The cast runs after both lookups, so a root that is not a CardView throws
      // ClassCastException instead of the missing-view error.
      return new CardTextImageBinding((CardView) rootView, titleText, imageView);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
