/*
 * Gives typed, final references to every required view of the drawer_screen layout, whose root
 * must be a DrawerLayout. The inflate methods build the view tree and hand it to bind, which can
 * also be called on an existing tree. bind fetches each child by id in a fixed order and casts the
 * root once partway through. Only when every view is found does it call the private constructor,
 * which copies the views into fields. The first lookup that returns null ends the search, and its
 * id becomes the message of a NullPointerException.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.appbar.AppBarLayout;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.CustomAppBarView;
import tv.tok.visselkobe.ui.sharedviews.NavigationBar;
import tv.tok.visselkobe.ui.sharedviews.TextView;

/**
 * Instances come only from bind, since the constructor is private; every field is set once and
 * never changed.
 */
public final class DrawerScreenBinding implements ViewBinding {
  /**
   * The view bind received, cast to DrawerLayout; drawerLayout holds the same object.
   */
  @NonNull
  private final DrawerLayout rootView;

  /**
   * Found under R.id.drawer_app_bar.
   */
  @NonNull
  public final AppBarLayout appBar;

  /**
   * Each TextView field from here down to titleText is filled from drawer_ plus the first word of
   * its name, such as R.id.drawer_caption for captionText.
   */
  @NonNull
  public final TextView captionText;

  @NonNull
  public final TextView counterText;

  /**
   * Filled from R.id.drawer_content_container.
   */
  @NonNull
  public final FrameLayout contentContainer;

  @NonNull
  public final TextView detailText;

  @NonNull
  public final TextView footerText;

  /**
   * The custom app bar view under R.id.custom_app_bar, held alongside appBar.
   */
  @NonNull
  public final CustomAppBarView customAppBar;

  /**
   * Not found by id: bind casts the root itself into it, so this field and getRoot() return the
   * same view.
   */
  @NonNull
  public final DrawerLayout drawerLayout;

  @NonNull
  public final TextView infoText;

  /**
   * Found under R.id.navigationBar, the one id here written in camel case.
   */
  @NonNull
  public final NavigationBar navigationBar;

  /**
   * Filled from R.id.drawer_progress_bar.
   */
  @NonNull
  public final ProgressBar progressBar;

  @NonNull
  public final TextView quaternaryText;

  /**
   * Filled from R.id.drawer_item_list.
   */
  @NonNull
  public final RecyclerView itemList;

  @NonNull
  public final TextView rightText;

  @NonNull
  public final TextView secondaryText;

  @NonNull
  public final TextView statusText;

  /**
   * Declared as a plain View, so any class under R.id.drawer_divider is accepted. The
   * TextView-typed lookups throw ClassCastException for a view that is not the custom TextView
   * type.
   */
  @NonNull
  public final View divider;

  @NonNull
  public final TextView subtitleText;

  @NonNull
  public final TextView tertiaryText;

  @NonNull
  public final TextView titleText;

  /**
   * This field and those down to helpButton are the custom TextView type, each filled from the
   * drawer_ id that matches its name, such as R.id.drawer_official_site.
   */
  @NonNull
  public final TextView officialSiteButton;

  @NonNull
  public final TextView goodsShopButton;

  @NonNull
  public final TextView fanClubButton;

  @NonNull
  public final TextView closeButton;

  @NonNull
  public final TextView shareButton;

  @NonNull
  public final TextView groupServicesButton;

  @NonNull
  public final TextView settingsButton;

  @NonNull
  public final TextView accountButton;

  @NonNull
  public final TextView loginButton;

  @NonNull
  public final TextView privacyPolicyButton;

  @NonNull
  public final TextView appAgreementButton;

  @NonNull
  public final TextView helpButton;

  /**
   * Filled from R.id.drawer_version.
   */
  @NonNull
  public final TextView versionText;

  /**
   * Receives the root twice, as rootView and as drawerLayout; bind passes the same object in both
   * places. Parameter order differs from the lookup order in bind, so the call must follow this
   * list.
   */
  private DrawerScreenBinding(@NonNull DrawerLayout rootView, @NonNull AppBarLayout appBar,
      @NonNull TextView captionText, @NonNull TextView counterText,
      @NonNull FrameLayout contentContainer, @NonNull TextView detailText,
      @NonNull TextView footerText, @NonNull CustomAppBarView customAppBar,
      @NonNull DrawerLayout drawerLayout, @NonNull TextView infoText,
      @NonNull NavigationBar navigationBar,
      @NonNull ProgressBar progressBar, @NonNull TextView quaternaryText,
      @NonNull RecyclerView itemList, @NonNull TextView rightText, @NonNull TextView secondaryText,
      @NonNull TextView statusText, @NonNull View divider, @NonNull TextView subtitleText,
      @NonNull TextView tertiaryText, @NonNull TextView titleText,
      @NonNull TextView officialSiteButton,
      @NonNull TextView goodsShopButton,
      @NonNull TextView fanClubButton,
      @NonNull TextView closeButton,
      @NonNull TextView shareButton,
      @NonNull TextView groupServicesButton,
      @NonNull TextView settingsButton,
      @NonNull TextView accountButton,
      @NonNull TextView loginButton,
      @NonNull TextView privacyPolicyButton,
      @NonNull TextView appAgreementButton,
      @NonNull TextView helpButton,
      @NonNull TextView versionText) {
    this.rootView = rootView;
    this.appBar = appBar;
    this.captionText = captionText;
    this.counterText = counterText;
    this.contentContainer = contentContainer;
    this.detailText = detailText;
    this.footerText = footerText;
    this.customAppBar = customAppBar;
    this.drawerLayout = drawerLayout;
    this.infoText = infoText;
    this.navigationBar = navigationBar;
    this.progressBar = progressBar;
    this.quaternaryText = quaternaryText;
    this.itemList = itemList;
    this.rightText = rightText;
    this.secondaryText = secondaryText;
    this.statusText = statusText;
    this.divider = divider;
    this.subtitleText = subtitleText;
    this.tertiaryText = tertiaryText;
    this.titleText = titleText;
    this.officialSiteButton = officialSiteButton;
    this.goodsShopButton = goodsShopButton;
    this.fanClubButton = fanClubButton;
    this.closeButton = closeButton;
    this.shareButton = shareButton;
    this.groupServicesButton = groupServicesButton;
    this.settingsButton = settingsButton;
    this.accountButton = accountButton;
    this.loginButton = loginButton;
    this.privacyPolicyButton = privacyPolicyButton;
    this.appAgreementButton = appAgreementButton;
    this.helpButton = helpButton;
    this.versionText = versionText;
  }

  @Override
  @NonNull
  public DrawerLayout getRoot() {
    // Returns the DrawerLayout bind received, the same object as drawerLayout.
    return rootView;
  }

  @NonNull
  public static DrawerScreenBinding inflate(@NonNull LayoutInflater inflater) {
    // A null parent means the root's layout_ attributes produce no layout params and the root is
    // attached nowhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static DrawerScreenBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot stays false, so inflate returns the new root rather than the parent, while a
    // non-null parent still supplies its layout params.
    View root = inflater.inflate(R.layout.drawer_screen, parent, false);
    // With attachToParent true the parent must be non-null, or addView throws a
    // NullPointerException.
    if (attachToParent) {
      parent.addView(root);
    }
    // bind runs after attaching, so a missing view throws with the root already inside the parent.
    return bind(root);
  }

  /**
   * Collects all required views before building the binding, so a caller gets a complete instance
   * or an exception, never a partly filled one.
   */
  @NonNull
  public static DrawerScreenBinding bind(@NonNull View rootView) {
    // Leaves the block with the id of the first required view that is missing.
    int id;
    missingId: {
      // id is set before each lookup, so a break leaves it holding the id that failed. With
      // drawer_title and drawer_version both missing, the message names drawer_title because it is
      // checked first.
      id = R.id.drawer_app_bar;
      AppBarLayout appBar = ViewBindings.findChildViewById(rootView, id);
      if (appBar == null) {
        break missingId;
      }

      id = R.id.drawer_title;
      TextView titleText = ViewBindings.findChildViewById(rootView, id);
      if (titleText == null) {
        break missingId;
      }

      id = R.id.custom_app_bar;
      CustomAppBarView customAppBar = ViewBindings.findChildViewById(rootView, id);
      if (customAppBar == null) {
        break missingId;
      }

      id = R.id.drawer_subtitle;
      TextView subtitleText = ViewBindings.findChildViewById(rootView, id);
      if (subtitleText == null) {
        break missingId;
      }

      id = R.id.drawer_info;
      TextView infoText = ViewBindings.findChildViewById(rootView, id);
      if (infoText == null) {
        break missingId;
      }

      id = R.id.drawer_caption;
      TextView captionText = ViewBindings.findChildViewById(rootView, id);
      if (captionText == null) {
        break missingId;
      }

      id = R.id.drawer_status;
      TextView statusText = ViewBindings.findChildViewById(rootView, id);
      if (statusText == null) {
        break missingId;
      }

      // The root is cast here, between drawer_status and drawer_counter. A root that is not a
      // DrawerLayout therefore throws ClassCastException before the later ids are checked, though
      // a missing view from drawer_app_bar through drawer_status is still reported first.
      DrawerLayout drawerLayout = (DrawerLayout) rootView;

      id = R.id.drawer_counter;
      TextView counterText = ViewBindings.findChildViewById(rootView, id);
      if (counterText == null) {
        break missingId;
      }

      id = R.id.drawer_secondary;
      TextView secondaryText = ViewBindings.findChildViewById(rootView, id);
      if (secondaryText == null) {
        break missingId;
      }

      id = R.id.drawer_tertiary;
      TextView tertiaryText = ViewBindings.findChildViewById(rootView, id);
      if (tertiaryText == null) {
        break missingId;
      }

      id = R.id.drawer_quaternary;
      TextView quaternaryText = ViewBindings.findChildViewById(rootView, id);
      if (quaternaryText == null) {
        break missingId;
      }

      id = R.id.drawer_footer;
      TextView footerText = ViewBindings.findChildViewById(rootView, id);
      if (footerText == null) {
        break missingId;
      }

      id = R.id.drawer_detail;
      TextView detailText = ViewBindings.findChildViewById(rootView, id);
      if (detailText == null) {
        break missingId;
      }

      id = R.id.drawer_right;
      TextView rightText = ViewBindings.findChildViewById(rootView, id);
      if (rightText == null) {
        break missingId;
      }

      id = R.id.drawer_content_container;
      FrameLayout contentContainer = ViewBindings.findChildViewById(rootView, id);
      if (contentContainer == null) {
        break missingId;
      }

      id = R.id.navigationBar;
      NavigationBar navigationBar = ViewBindings.findChildViewById(rootView, id);
      if (navigationBar == null) {
        break missingId;
      }

      id = R.id.drawer_progress_bar;
      ProgressBar progressBar = ViewBindings.findChildViewById(rootView, id);
      if (progressBar == null) {
        break missingId;
      }

      id = R.id.drawer_item_list;
      RecyclerView itemList = ViewBindings.findChildViewById(rootView, id);
      if (itemList == null) {
        break missingId;
      }

      id = R.id.drawer_divider;
      View divider = ViewBindings.findChildViewById(rootView, id);
      if (divider == null) {
        break missingId;
      }

      id = R.id.drawer_official_site;
      TextView officialSiteButton = ViewBindings.findChildViewById(rootView, id);
      if (officialSiteButton == null) {
        break missingId;
      }

      id = R.id.drawer_goods_shop;
      TextView goodsShopButton = ViewBindings.findChildViewById(rootView, id);
      if (goodsShopButton == null) {
        break missingId;
      }

      id = R.id.drawer_fan_club;
      TextView fanClubButton = ViewBindings.findChildViewById(rootView, id);
      if (fanClubButton == null) {
        break missingId;
      }

      id = R.id.drawer_close;
      TextView closeButton = ViewBindings.findChildViewById(rootView, id);
      if (closeButton == null) {
        break missingId;
      }

      id = R.id.drawer_share;
      TextView shareButton = ViewBindings.findChildViewById(rootView, id);
      if (shareButton == null) {
        break missingId;
      }

      id = R.id.drawer_group_services;
      TextView groupServicesButton = ViewBindings.findChildViewById(rootView, id);
      if (groupServicesButton == null) {
        break missingId;
      }

      id = R.id.drawer_settings;
      TextView settingsButton = ViewBindings.findChildViewById(rootView, id);
      if (settingsButton == null) {
        break missingId;
      }

      id = R.id.drawer_account;
      TextView accountButton = ViewBindings.findChildViewById(rootView, id);
      if (accountButton == null) {
        break missingId;
      }

      id = R.id.drawer_login;
      TextView loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.drawer_privacy_policy;
      TextView privacyPolicyButton = ViewBindings.findChildViewById(rootView, id);
      if (privacyPolicyButton == null) {
        break missingId;
      }

      id = R.id.drawer_app_agreement;
      TextView appAgreementButton = ViewBindings.findChildViewById(rootView, id);
      if (appAgreementButton == null) {
        break missingId;
      }

      id = R.id.drawer_help;
      TextView helpButton = ViewBindings.findChildViewById(rootView, id);
      if (helpButton == null) {
        break missingId;
      }

      id = R.id.drawer_version;
      TextView versionText = ViewBindings.findChildViewById(rootView, id);
      if (versionText == null) {
        break missingId;
      }

      // The same root is passed twice, once cast again and once as drawerLayout; argument order
      // follows the constructor, not the lookups above.
      return new DrawerScreenBinding((DrawerLayout) rootView, appBar, captionText, counterText,
          contentContainer, detailText, footerText, customAppBar, drawerLayout, infoText,
          navigationBar, progressBar, quaternaryText, itemList, rightText, secondaryText,
          statusText, divider, subtitleText, tertiaryText, titleText, officialSiteButton, goodsShopButton, fanClubButton, closeButton, shareButton, groupServicesButton, settingsButton, accountButton, loginButton, privacyPolicyButton, appAgreementButton, helpButton, versionText);
    }
    // Reached only through a break; getResourceName turns the failed id into the resource's full
    // name for the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
