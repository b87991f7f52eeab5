/*
 * Gives typed, final references to every required view of the detail_screen layout, so callers do
 * not repeat id lookups. A binding always comes from bind. Callers either call bind on an existing
 * view tree or use one of the two inflate methods, which inflate the layout and then call bind.
 * bind finds each child by id in a fixed order and only then calls the private constructor, which
 * copies the views into fields; most field names differ from the lookup names. The view under
 * crew_info is wrapped in its own TicketItemBinding. If any lookup returns null, no binding is
 * made and a NullPointerException names the first missing id.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.Barrier;
import androidx.constraintlayout.widget.Group;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.CrewBackground;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.MemoryView;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.ui.sharedviews.ViewPagerIndicator;

/**
 * Binding for detail_screen with a CoordinatorLayout root. Besides plain views it holds
 * ConstraintLayout Barrier and Group helpers, which are looked up by id like any view. todayTicket is
 * a nested TicketItemBinding for an included layout.
 */
public final class DetailScreenBinding implements ViewBinding {
  /**
   * The same view bind received, cast to CoordinatorLayout; reachable from outside only through
   * getRoot.
   */
  @NonNull
  private final CoordinatorLayout rootView;

  /**
   * Found under R.id.detail_app_bar.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Filled from the CardView under R.id.avatar_card, which bind and the constructor call
   * avatarCard.
   */
  @NonNull
  public final CardView belveTixButton;

  /**
   * A ConstraintLayout Barrier from R.id.bottom_barrier; it draws nothing and only sets a position
   * that other views can be constrained to.
   */
  @NonNull
  public final Barrier bottomBarrier;

  /**
   * Filled from the FrameLayout under R.id.badge_container.
   */
  @NonNull
  public final FrameLayout errorLayout;

  /**
   * Filled from R.id.action_row.
   */
  @NonNull
  public final LinearLayout pageIndicatorContainer;

  /**
   * Filled from R.id.play_card.
   */
  @NonNull
  public final CardView matchDayBanner;

  /**
   * Filled from R.id.play_icon.
   */
  @NonNull
  public final ImageView closeButton;

  /**
   * Filled from R.id.loading_bar.
   */
  @NonNull
  public final ProgressBar loadingView;

  /**
   * Filled from R.id.overlay_container.
   */
  @NonNull
  public final FrameLayout nonMemberLayout;

  /**
   * Filled from R.id.view_pager.
   */
  @NonNull
  public final ViewPager2 courseViewPager;

  /**
   * Barrier from R.id.content_barrier, looked up like any view even though it is a layout helper.
   */
  @NonNull
  public final Barrier contentBarrier;

  /**
   * Filled from R.id.summary_card.
   */
  @NonNull
  public final CardView enrollmentButton;

  /**
   * Filled from R.id.summary_icon.
   */
  @NonNull
  public final ImageView skuIcon;

  /**
   * A TextView filled from R.id.count_text.
   */
  @NonNull
  public final TextView newsEmptyView;

  /**
   * Group from R.id.detail_group; setting its visibility also applies to every view it references.
   */
  @NonNull
  public final Group detailGroup;

  /**
   * Filled from R.id.date_text.
   */
  @NonNull
  public final TextView matchResultEmptyView;

  /**
   * Group from R.id.footer_group, with the same visibility rule as detailGroup.
   */
  @NonNull
  public final Group footerGroup;

  /**
   * The custom CrewBackground view under R.id.crew_background.
   */
  @NonNull
  public final CrewBackground skuHeader;

  /**
   * A Group, not a text view, filled from R.id.header_group.
   */
  @NonNull
  public final Group todayTicketTitle;

  /**
   * Filled from R.id.image_view2, the same id the image banner and image list bindings look up.
   */
  @NonNull
  public final ImageView bannerImage;

  /**
   * Filled from R.id.detail_item_list.
   */
  @NonNull
  public final RecyclerView newsRecyclerView;

  /**
   * Filled from R.id.info_row.
   */
  @NonNull
  public final LinearLayout memberLayout;

  /**
   * Filled from R.id.left_icon.
   */
  @NonNull
  public final ImageView belveTixImage;

  /**
   * The MemoryView under R.id.memory_view.
   */
  @NonNull
  public final MemoryView matchResultView;

  /**
   * Filled from R.id.menu_row.
   */
  @NonNull
  public final LinearLayout newsListContainer;

  /**
   * A TextView filled from R.id.name_text.
   */
  @NonNull
  public final TextView newsMoreButton;

  @NonNull
  public final ViewPagerIndicator pageIndicator;

  /**
   * Filled from R.id.right_icon.
   */
  @NonNull
  public final ImageView matchDayBannerImage;

  /**
   * A TextView filled from R.id.rank_text.
   */
  @NonNull
  public final TextView subscriptionButton;

  /**
   * A TextView filled from R.id.role_text.
   */
  @NonNull
  public final TextView retryButton;

  @NonNull
  public final NestedScrollView scrollView;

  /**
   * A LinearLayout filled from R.id.share_row.
   */
  @NonNull
  public final LinearLayout myMemoryButton;

  /**
   * Filled from R.id.stats_row.
   */
  @NonNull
  public final LinearLayout newsSection;

  /**
   * Filled from R.id.tabs.
   */
  @NonNull
  public final TabLayout skuTabs;

  @NonNull
  public final Barrier topBarrier;

  /**
   * Filled from R.id.detail_title.
   */
  @NonNull
  public final TextView enrollmentButtonText;

  /**
   * Built by TicketItemBinding.bind from the view found under R.id.crew_info.
   */
  @NonNull
  public final TicketItemBinding todayTicket;

  /**
   * Private, so instances come only from bind. It stores each argument as given, and many
   * parameters share a type, so a call that swaps two of them still compiles but fills the wrong
   * fields.
   */
  private DetailScreenBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull CardView avatarCard, @NonNull Barrier bottomBarrier,
      @NonNull FrameLayout badgeContainer, @NonNull LinearLayout actionRow,
      @NonNull CardView playCard, @NonNull ImageView playIcon, @NonNull ProgressBar loadingBar,
      @NonNull FrameLayout overlayContainer, @NonNull ViewPager2 viewPager,
      @NonNull Barrier contentBarrier, @NonNull CardView summaryCard,
      @NonNull ImageView summaryIcon, @NonNull TextView countText, @NonNull Group detailGroup,
      @NonNull TextView dateText, @NonNull Group footerGroup, @NonNull CrewBackground crewBackground,
      @NonNull Group headerGroup, @NonNull ImageView imageView2, @NonNull RecyclerView itemList,
      @NonNull LinearLayout infoRow, @NonNull ImageView leftIcon, @NonNull MemoryView memoryView,
      @NonNull LinearLayout menuRow, @NonNull TextView nameText,
      @NonNull ViewPagerIndicator pageIndicator, @NonNull ImageView rightIcon,
      @NonNull TextView rankText, @NonNull TextView roleText,
      @NonNull NestedScrollView scrollView, @NonNull LinearLayout shareRow,
      @NonNull LinearLayout statsRow, @NonNull TabLayout tabs, @NonNull Barrier topBarrier,
      @NonNull TextView titleText, @NonNull TicketItemBinding crewInfo) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.belveTixButton = avatarCard;
    this.bottomBarrier = bottomBarrier;
    this.errorLayout = badgeContainer;
    this.pageIndicatorContainer = actionRow;
    this.matchDayBanner = playCard;
    this.closeButton = playIcon;
    this.loadingView = loadingBar;
    this.nonMemberLayout = overlayContainer;
    this.courseViewPager = viewPager;
    this.contentBarrier = contentBarrier;
    this.enrollmentButton = summaryCard;
    this.skuIcon = summaryIcon;
    this.newsEmptyView = countText;
    this.detailGroup = detailGroup;
    this.matchResultEmptyView = dateText;
    this.footerGroup = footerGroup;
    this.skuHeader = crewBackground;
    this.todayTicketTitle = headerGroup;
    this.bannerImage = imageView2;
    this.newsRecyclerView = itemList;
    this.memberLayout = infoRow;
    this.belveTixImage = leftIcon;
    this.matchResultView = memoryView;
    this.newsListContainer = menuRow;
    this.newsMoreButton = nameText;
    this.pageIndicator = pageIndicator;
    this.matchDayBannerImage = rightIcon;
    this.subscriptionButton = rankText;
    this.retryButton = roleText;
    this.scrollView = scrollView;
    this.myMemoryButton = shareRow;
    this.newsSection = statsRow;
    this.skuTabs = tabs;
    this.topBarrier = topBarrier;
    this.enrollmentButtonText = titleText;
    this.todayTicket = crewInfo;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    // Returns the view bind received; after inflate with attachToParent true, it is already a
    // child of the parent.
    return rootView;
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes a null parent, so the root's layout_ attributes produce no layout params and the root
    // is attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DetailScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is always false, so inflate returns the new root instead of the parent; a
    // non-null parent still supplies the layout params for it.
    View root = inflater.inflate(R.layout.detail_screen, parent, false);
    // Attaching is done by hand here; with attachToParent true the parent must not be null, or
    // addView throws.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after the root is attached, so a missing view throws with the root already inside
    // the parent.
    return bind(root);
  }

  /**
   * Collects every required view before constructing anything, so a caller gets either a full
   * binding or an exception. Each lookup's generic type is checked at its assignment, so a view of
   * another class under an id throws ClassCastException instead of counting as missing.
   */
  @NonNull
  public static DetailScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id that failed. Lookups run
      // in this fixed order: with both detail_app_bar and tabs missing, the message names
      // detail_app_bar.
      id = R.id.detail_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.image_view2;
      ImageView imageView2 = ViewBindings.findChildViewById(rootView, id);
      if (imageView2 == null) {
        break missingId;
      }

      id = R.id.top_barrier;
      Barrier topBarrier = ViewBindings.findChildViewById(rootView, id);
      if (topBarrier == null) {
        break missingId;
      }

      id = R.id.crew_background;
      CrewBackground crewBackground = ViewBindings.findChildViewById(rootView, id);
      if (crewBackground == null) {
        break missingId;
      }

      id = R.id.bottom_barrier;
      Barrier bottomBarrier = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarrier == null) {
        break missingId;
      }

      id = R.id.scroll_view;
      NestedScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.header_group;
      Group headerGroup = ViewBindings.findChildViewById(rootView, id);
      if (headerGroup == null) {
        break missingId;
      }

      id = R.id.view_pager;
      ViewPager2 viewPager = ViewBindings.findChildViewById(rootView, id);
      if (viewPager == null) {
        break missingId;
      }

      id = R.id.info_row;
      LinearLayout infoRow = ViewBindings.findChildViewById(rootView, id);
      if (infoRow == null) {
        break missingId;
      }

      id = R.id.badge_container;
      FrameLayout badgeContainer = ViewBindings.findChildViewById(rootView, id);
      if (badgeContainer == null) {
        break missingId;
      }

      id = R.id.detail_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.avatar_card;
      CardView avatarCard = ViewBindings.findChildViewById(rootView, id);
      if (avatarCard == null) {
        break missingId;
      }

      id = R.id.left_icon;
      ImageView leftIcon = ViewBindings.findChildViewById(rootView, id);
      if (leftIcon == null) {
        break missingId;
      }

      id = R.id.right_icon;
      ImageView rightIcon = ViewBindings.findChildViewById(rootView, id);
      if (rightIcon == null) {
        break missingId;
      }

      id = R.id.page_indicator;
      ViewPagerIndicator pageIndicator = ViewBindings.findChildViewById(rootView, id);
      if (pageIndicator == null) {
        break missingId;
      }

      id = R.id.overlay_container;
      FrameLayout overlayContainer = ViewBindings.findChildViewById(rootView, id);
      if (overlayContainer == null) {
        break missingId;
      }

      id = R.id.summary_card;
      CardView summaryCard = ViewBindings.findChildViewById(rootView, id);
      if (summaryCard == null) {
        break missingId;
      }

      id = R.id.summary_icon;
      ImageView summaryIcon = ViewBindings.findChildViewById(rootView, id);
      if (summaryIcon == null) {
        break missingId;
      }

      id = R.id.stats_row;
      LinearLayout statsRow = ViewBindings.findChildViewById(rootView, id);
      if (statsRow == null) {
        break missingId;
      }

      id = R.id.count_text;
      TextView countText = ViewBindings.findChildViewById(rootView, id);
      if (countText == null) {
        break missingId;
      }

      id = R.id.memory_view;
      MemoryView memoryView = ViewBindings.findChildViewById(rootView, id);
      if (memoryView == null) {
        break missingId;
      }

      id = R.id.name_text;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.crew_info;
      // Fetched as a plain View because its contents are resolved by TicketItemBinding.bind.
      View crewInfo = ViewBindings.findChildViewById(rootView, id);
      if (crewInfo == null) {
        break missingId;
      }
      // This nested bind runs before date_text and the later ids are checked, so an exception from
      // it is raised first even if those views are missing too.
      TicketItemBinding binding_crewInfo = TicketItemBinding.bind(crewInfo);

      id = R.id.date_text;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.content_barrier;
      Barrier contentBarrier = ViewBindings.findChildViewById(rootView, id);
      if (contentBarrier == null) {
        break missingId;
      }

      id = R.id.detail_group;
      Group detailGroup = ViewBindings.findChildViewById(rootView, id);
      if (detailGroup == null) {
        break missingId;
      }

      id = R.id.detail_item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.role_text;
      TextView roleText = ViewBindings.findChildViewById(rootView, id);
      if (roleText == null) {
        break missingId;
      }

      id = R.id.rank_text;
      TextView rankText = ViewBindings.findChildViewById(rootView, id);
      if (rankText == null) {
        break missingId;
      }

      id = R.id.footer_group;
      Group footerGroup = ViewBindings.findChildViewById(rootView, id);
      if (footerGroup == null) {
        break missingId;
      }

      id = R.id.loading_bar;
      ProgressBar loadingBar = ViewBindings.findChildViewById(rootView, id);
      if (loadingBar == null) {
        break missingId;
      }

      id = R.id.action_row;
      LinearLayout actionRow = ViewBindings.findChildViewById(rootView, id);
      if (actionRow == null) {
        break missingId;
      }

      id = R.id.share_row;
      LinearLayout shareRow = ViewBindings.findChildViewById(rootView, id);
      if (shareRow == null) {
        break missingId;
      }

      id = R.id.menu_row;
      LinearLayout menuRow = ViewBindings.findChildViewById(rootView, id);
      if (menuRow == null) {
        break missingId;
      }

      id = R.id.play_card;
      CardView playCard = ViewBindings.findChildViewById(rootView, id);
      if (playCard == null) {
        break missingId;
      }

      id = R.id.play_icon;
      ImageView playIcon = ViewBindings.findChildViewById(rootView, id);
      if (playIcon == null) {
        break missingId;
      }

      id = R.id.tabs;
      TabLayout tabs = ViewBindings.findChildViewById(rootView, id);
      if (tabs == null) {
        break missingId;
      }

      // The cast throws ClassCastException when the root is not a CoordinatorLayout. Arguments
      // must follow the constructor's parameter list, not the order of the lookups above.
      return new DetailScreenBinding((CoordinatorLayout) rootView, appBar, avatarCard, bottomBarrier, badgeContainer, actionRow, playCard, playIcon, loadingBar, overlayContainer, viewPager, contentBarrier, summaryCard, summaryIcon, countText, detailGroup, dateText, footerGroup, crewBackground, headerGroup, imageView2, itemList, infoRow, leftIcon, memoryView, menuRow, nameText, pageIndicator, rightIcon, rankText, roleText, scrollView, shareRow, statsRow, tabs, topBarrier, titleText, binding_crewInfo);
    }
    // Reached only through a break, with id still holding the failed lookup; getResourceName turns
    // it into the resource's full name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
