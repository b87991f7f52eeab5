/*
 * Binds the detail screen: a CoordinatorLayout root with an app bar, a cover image, two cards,
 * text views, a pager with its indicator, a list, spacers, and the ConstraintLayout barriers and
 * groups that arrange them. inflate builds LayoutRes.screenDetail, either standalone through the
 * one-argument overload or against a parent, and both overloads finish in bind. bind resolves
 * twenty-one children one by one in a fixed order and returns a holder only when all are present.
 * The first absent id ends the search with a NullPointerException naming it.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Space;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;

import tv.tok.visselkobe.LayoutRes;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.ui.sharedviews.ViewPagerIndicator;

public final class ScreenDetailBinding implements ViewBinding {
  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final AppBarLayout appBar;

  @NonNull
  public final tv.tok.visselkobe.ui.sharedviews.ImageView coverImage;

  /**
   * Barriers and groups are ConstraintLayout helpers, but they are looked up like ordinary views,
   * so their ids must exist in the layout for bind to succeed.
   */
  @NonNull
  public final Barrier barrierBottom;

  @NonNull
  public final Barrier barrierTop;

  @NonNull
  public final CardView cardBottom;

  @NonNull
  public final CardView cardTop;

  @NonNull
  public final tv.tok.visselkobe.ui.sharedviews.ImageView iconImage;

  /**
   * This is a ViewPagerIndicator, whereas the carousel layouts read the same indicator id as a
   * CircleIndicator; each layout must keep its own class at that id.
   */
  @NonNull
  public final ViewPagerIndicator indicator;

  @NonNull
  public final TextView infoText;

  @NonNull
  public final TextView label;

  @NonNull
  public final Group mainGroup;

  /**
   * Found under the pager id, unlike the carousel layouts, which keep their ViewPager2 under
   * content.
   */
  @NonNull
  public final ViewPager2 pager;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final Group secondaryGroup;

  @NonNull
  public final Space spacer;

  @NonNull
  public final Space spacerBottom;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView textOne;

  @NonNull
  public final TextView textThree;

  @NonNull
  public final TextView textTwo;

  @NonNull
  public final TextView titleText;

  /**
   * Parameters follow bind's lookup order, not the alphabetical field order. Many share a type
   * (seven TextViews, and two each of ImageView, CardView, Barrier, Group and Space), so a swapped
   * argument still compiles but binds the wrong view.
   */
  private ScreenDetailBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull tv.tok.visselkobe.ui.sharedviews.ImageView coverImage,
      @NonNull CardView cardTop, @NonNull TextView titleText, @NonNull TextView subtitleText,
      @NonNull ViewPagerIndicator indicator, @NonNull CardView cardBottom,
      @NonNull Barrier barrierTop, @NonNull Space spacer, @NonNull TextView infoText,
      @NonNull RecyclerView recyclerView, @NonNull TextView label, @NonNull Group mainGroup,
      @NonNull Space spacerBottom, @NonNull ViewPager2 pager, @NonNull Barrier barrierBottom,
      @NonNull Group secondaryGroup, @NonNull TextView textOne, @NonNull TextView textTwo,
      @NonNull TextView textThree,
      @NonNull tv.tok.visselkobe.ui.sharedviews.ImageView iconImage) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.coverImage = coverImage;
    this.cardTop = cardTop;
    this.titleText = titleText;
    this.subtitleText = subtitleText;
    this.indicator = indicator;
    this.cardBottom = cardBottom;
    this.barrierTop = barrierTop;
    this.spacer = spacer;
    this.infoText = infoText;
    this.recyclerView = recyclerView;
    this.label = label;
    this.mainGroup = mainGroup;
    this.spacerBottom = spacerBottom;
    this.pager = pager;
    this.barrierBottom = barrierBottom;
    this.secondaryGroup = secondaryGroup;
    this.textOne = textOne;
    this.textTwo = textTwo;
    this.textThree = textThree;
    this.iconImage = iconImage;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ScreenDetailBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root gets no parent-derived layout params and is returned detached, for
    // whoever adds it later.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ScreenDetailBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false so that the returned view is the layout root. If the inflater
    // attached it, parent would be returned and bind would receive the parent instead.
    View root = inflater.inflate(LayoutRes.screenDetail, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ScreenDetailBinding bind(@NonNull View rootView) {
    int id;
    // Each step stores the id before searching, so the code after this block knows which view was
    // missing. For example, with cardTop absent, appBar and coverImage pass and the message names
    // the cardTop resource.
    missingId: {
      id = ViewIds.appBar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = ViewIds.coverImage;
      tv.tok.visselkobe.ui.sharedviews.ImageView coverImage = ViewBindings.findChildViewById(rootView, id);
      if (coverImage == null) {
        break missingId;
      }

      id = ViewIds.cardTop;
      CardView cardTop = ViewBindings.findChildViewById(rootView, id);
      if (cardTop == null) {
        break missingId;
      }

      id = ViewIds.titleText;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = ViewIds.subtitleText;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = ViewIds.indicator;
      ViewPagerIndicator indicator = ViewBindings.findChildViewById(rootView, id);
      if (indicator == null) {
        break missingId;
      }

      id = ViewIds.cardBottom;
      CardView cardBottom = ViewBindings.findChildViewById(rootView, id);
      if (cardBottom == null) {
        break missingId;
      }

      id = ViewIds.barrierTop;
      Barrier barrierTop = ViewBindings.findChildViewById(rootView, id);
      if (barrierTop == null) {
        break missingId;
      }

      id = ViewIds.spacer;
      // Space views only fill layout gaps, yet each still has to be present or binding fails.
      Space spacer = ViewBindings.findChildViewById(rootView, id);
      if (spacer == null) {
        break missingId;
      }

      id = ViewIds.infoText;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = ViewIds.recyclerView;
      RecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
      if (recyclerView == null) {
        break missingId;
      }

      // label, like the other text fields, is the shared-views TextView imported above, not
      // android.widget.TextView.
      id = ViewIds.label;
      TextView label = ViewBindings.findChildViewById(rootView, id);
      if (label == null) {
        break missingId;
      }

      id = ViewIds.mainGroup;
      Group mainGroup = ViewBindings.findChildViewById(rootView, id);
      if (mainGroup == null) {
        break missingId;
      }

      id = ViewIds.spacerBottom;
      Space spacerBottom = ViewBindings.findChildViewById(rootView, id);
      if (spacerBottom == null) {
        break missingId;
      }

      id = ViewIds.pager;
      ViewPager2 pager = ViewBindings.findChildViewById(rootView, id);
      if (pager == null) {
        break missingId;
      }

      id = ViewIds.barrierBottom;
      Barrier barrierBottom = ViewBindings.findChildViewById(rootView, id);
      if (barrierBottom == null) {
        break missingId;
      }

      id = ViewIds.secondaryGroup;
      Group secondaryGroup = ViewBindings.findChildViewById(rootView, id);
      if (secondaryGroup == null) {
        break missingId;
      }

      id = ViewIds.textOne;
      TextView textOne = ViewBindings.findChildViewById(rootView, id);
      if (textOne == null) {
        break missingId;
      }

      id = ViewIds.textTwo;
      TextView textTwo = ViewBindings.findChildViewById(rootView, id);
      if (textTwo == null) {
        break missingId;
      }

      id = ViewIds.textThree;
      TextView textThree = ViewBindings.findChildViewById(rootView, id);
      if (textThree == null) {
        break missingId;
      }

      // iconImage is checked last, so it is reported only when all twenty other views were found.
      id = ViewIds.iconImage;
      tv.tok.visselkobe.ui.sharedviews.ImageView iconImage = ViewBindings.findChildViewById(rootView, id);
      if (iconImage == null) {
        break missingId;
      }

      // The CoordinatorLayout cast throws ClassCastException if the layout root changes type, and
      // the argument list must stay aligned with the constructor's positions.
      return new ScreenDetailBinding((CoordinatorLayout) rootView, appBar, coverImage, cardTop,
          titleText, subtitleText, indicator, cardBottom, barrierTop, spacer, infoText, recyclerView,
          label, mainGroup, spacerBottom, pager, barrierBottom, secondaryGroup, textOne, textTwo,
          textThree, iconImage);
    }
    // getResourceName gives the full package:type/name string, so the message identifies the id
    // even though only its integer was kept.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
