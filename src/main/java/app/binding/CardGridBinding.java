/*
 * Binds the card grid layout. inflate builds LayoutRes.cardGrid under an optional parent, and bind
 * resolves seven CardView children, cardOne to cardSeven, beneath a NestedScrollView root. bind
 * checks the ids one at a time in the fixed order of its body, so only the first missing card is
 * reported, as a NullPointerException carrying that id's resource name. The resulting object
 * exposes those references and the root and holds no other state.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;

public final class CardGridBinding implements ViewBinding {
  @NonNull
  private final NestedScrollView rootView;

  @NonNull
  public final CardView cardFive;

  @NonNull
  public final CardView cardFour;

  @NonNull
  public final CardView cardOne;

  @NonNull
  public final CardView cardSeven;

  @NonNull
  public final CardView cardSix;

  @NonNull
  public final CardView cardThree;

  @NonNull
  public final CardView cardTwo;

  private CardGridBinding(@NonNull NestedScrollView rootView, @NonNull CardView cardFive,
      @NonNull CardView cardFour, @NonNull CardView cardOne, @NonNull CardView cardSeven,
      @NonNull CardView cardSix, @NonNull CardView cardThree, @NonNull CardView cardTwo) {
    this.rootView = rootView;
    this.cardFive = cardFive;
    this.cardFour = cardFour;
    this.cardOne = cardOne;
    this.cardSeven = cardSeven;
    this.cardSix = cardSix;
    this.cardThree = cardThree;
    this.cardTwo = cardTwo;
  }

  @Override
  @NonNull
  public NestedScrollView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardGridBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that inflate returns the layout root; letting the inflater
    // attach would return the parent instead, and the parent is not what bind expects.
    View root = inflater.inflate(LayoutRes.cardGrid, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardGridBinding bind(@NonNull View rootView) {
    // Each lookup writes id before searching, so when a card is null the code after the labeled
    // block reads exactly that card's id. For example, with cardSeven absent, cardFive, cardFour
    // and cardOne pass and the message names the cardSeven resource.
    int id;
    missingId: {
      id = ViewIds.cardFive;
      CardView cardFive = ViewBindings.findChildViewById(rootView, id);
      if (cardFive == null) {
        break missingId;
      }

      id = ViewIds.cardFour;
      CardView cardFour = ViewBindings.findChildViewById(rootView, id);
      if (cardFour == null) {
        break missingId;
      }

      id = ViewIds.cardOne;
      CardView cardOne = ViewBindings.findChildViewById(rootView, id);
      if (cardOne == null) {
        break missingId;
      }

      id = ViewIds.cardSeven;
      CardView cardSeven = ViewBindings.findChildViewById(rootView, id);
      if (cardSeven == null) {
        break missingId;
      }

      id = ViewIds.cardSix;
      CardView cardSix = ViewBindings.findChildViewById(rootView, id);
      if (cardSix == null) {
        break missingId;
      }

      id = ViewIds.cardThree;
      CardView cardThree = ViewBindings.findChildViewById(rootView, id);
      if (cardThree == null) {
        break missingId;
      }

      id = ViewIds.cardTwo;
      CardView cardTwo = ViewBindings.findChildViewById(rootView, id);
      if (cardTwo == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the layout's root is not a NestedScrollView.
      return new CardGridBinding((NestedScrollView) rootView, cardFive, cardFour, cardOne,
          cardSeven, cardSix, cardThree, cardTwo);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
