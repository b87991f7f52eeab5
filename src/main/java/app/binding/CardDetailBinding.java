/*
 * Binds the card_detail layout, whose root is a CardView, to typed fields for a barrier, an image,
 * a divider and four text views. inflate builds the tree and delegates to bind. bind looks up each
 * child in a fixed order and stops at the first one absent, throwing a NullPointerException with
 * that id's resource name. Every field is final and set once, so a binding reflects the tree it
 * was built from.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;

public final class CardDetailBinding implements ViewBinding {
  @NonNull
  private final CardView root;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final ImageView imageView;

  @NonNull
  public final View divider;

  /**
   * Holds the same CardView object as root, because bind fills both from rootView.
   */
  @NonNull
  public final CardView cardContent;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  private CardDetailBinding(@NonNull CardView root, @NonNull Barrier barrier,
      @NonNull ImageView imageView, @NonNull View divider, @NonNull CardView cardContent,
      @NonNull TextView firstText, @NonNull TextView secondText, @NonNull TextView thirdText,
      @NonNull TextView fourthText) {
    this.root = root;
    this.barrier = barrier;
    this.imageView = imageView;
    this.divider = divider;
    this.cardContent = cardContent;
    this.firstText = firstText;
    this.secondText = secondText;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return root;
  }

  @NonNull
  public static CardDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // parent is passed only for layout params, and attachment happens afterwards, so a non-null
    // parent is needed when attachToParent is true.
    View root = inflater.inflate(R.layout.card_detail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardDetailBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the missing view.
    int id;
    // id always holds the last id tried, so if barrier is found but image_view is not, the message
    // names image_view.
    missingId: {
      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.image_view;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      // The root itself serves as cardContent with no lookup, so this field cannot take the
      // missing-view path. The cast throws ClassCastException if the root is not a CardView, after
      // barrier, image_view and divider are found and before any text view is checked.
      CardView cardContent = (CardView) rootView;

      id = R.id.detail_first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.detail_second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.detail_third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.detail_fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      return new CardDetailBinding((CardView) rootView, barrier, imageView, divider, cardContent,
          firstText, secondText, thirdText, fourthText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
