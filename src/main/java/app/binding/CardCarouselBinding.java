/*
 * Binds the card carousel layout to typed fields. inflate builds the view tree from
 * LayoutRes.cardCarousel and hands the root to bind. bind looks up a ViewPager2 and a
 * CircleIndicator under that root and wraps them, with the CardView root, in an object whose
 * references never change. A missing child stops binding with a NullPointerException that names
 * the absent id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.CircleIndicator;

public final class CardCarouselBinding implements ViewBinding {
  @NonNull
  private final CardView rootView;

  @NonNull
  public final CircleIndicator indicator;

  @NonNull
  public final ViewPager2 pager;

  private CardCarouselBinding(@NonNull CardView rootView, @NonNull CircleIndicator indicator,
      @NonNull ViewPager2 pager) {
    this.rootView = rootView;
    this.indicator = indicator;
    this.pager = pager;
  }

  @Override
  @NonNull
  public CardView getRoot() {
    return rootView;
  }

  @NonNull
  public static CardCarouselBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the inflater size the root from the parent's
    // layout params without adding it to the parent. If attachToParent is true, parent must not be
    // null, or the addView call below fails.
    View root = inflater.inflate(LayoutRes.cardCarousel, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static CardCarouselBinding bind(@NonNull View rootView) {
    // id is set before each lookup, so after a break it names the first child that was not found.
    int id;
    missingId: {
      id = ViewIds.content;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = ViewIds.indicator;
      CircleIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      return new CardCarouselBinding((CardView) rootView, indicator, pager);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
