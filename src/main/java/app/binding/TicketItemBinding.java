/*
 * Gives typed access to a ticket item view tree: a TicketItemLayout root with a barrier, images,
 * team logos and text views. bind looks up each child one by one in a fixed order, keeping the
 * current id so that the first missing child can be named in the NullPointerException it throws.
 * When all are found, the root is cast and every child is passed to the private constructor, whose
 * argument order must match the lookups.
 */
package app.binding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Barrier;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.ImageView;
import tv.tok.visselkobe.ui.sharedviews.TextView;
import tv.tok.visselkobe.ui.sharedviews.TicketItemLayout;

/**
 * Binds a TicketItemLayout root with sixteen required children. There is no inflate, so callers
 * must pass a view already inflated from the matching layout.
 */
public final class TicketItemBinding implements ViewBinding {
  /**
   * Typed as TicketItemLayout, so getRoot returns that subclass without a cast at the caller.
   */
  @NonNull
  private final TicketItemLayout root;

  /**
   * Read from ticket_image, not from image_view as in the other image bindings here.
   */
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final Barrier barrier;

  @NonNull
  public final TextView firstText;

  @NonNull
  public final TextView secondText;

  /**
   * Found under second_image, distinct from imageView, which comes from ticket_image.
   */
  @NonNull
  public final ImageView secondImage;

  @NonNull
  public final TextView thirdText;

  @NonNull
  public final TextView fourthText;

  /**
   * Found under text_view, not a numbered id like its neighbours.
   */
  @NonNull
  public final TextView fifthText;

  @NonNull
  public final TextView sixthText;

  @NonNull
  public final TextView seventhText;

  @NonNull
  public final TextView eighthText;

  @NonNull
  public final TextView ninthText;

  @NonNull
  public final ImageView homeTeamLogo;

  @NonNull
  public final ImageView awayTeamLogo;

  @NonNull
  public final TextView matchTeams;

  @NonNull
  public final TextView vs;

  /**
   * Arguments are positional and follow the same sequence as the lookups in bind; two adjacent
   * arguments of the same type, such as two TextViews, could be swapped without a compile error.
   */
  private TicketItemBinding(@NonNull TicketItemLayout root, @NonNull ImageView imageView,
      @NonNull Barrier barrier, @NonNull TextView firstText, @NonNull TextView secondText,
      @NonNull ImageView secondImage, @NonNull TextView thirdText, @NonNull TextView fourthText,
      @NonNull TextView fifthText, @NonNull TextView sixthText, @NonNull TextView seventhText,
      @NonNull TextView eighthText, @NonNull TextView ninthText, @NonNull ImageView homeTeamLogo,
      @NonNull ImageView awayTeamLogo, @NonNull TextView matchTeams, @NonNull TextView vs) {
    this.root = root;
    this.imageView = imageView;
    this.barrier = barrier;
    this.firstText = firstText;
    this.secondText = secondText;
    this.secondImage = secondImage;
    this.thirdText = thirdText;
    this.fourthText = fourthText;
    this.fifthText = fifthText;
    this.sixthText = sixthText;
    this.seventhText = seventhText;
    this.eighthText = eighthText;
    this.ninthText = ninthText;
    this.homeTeamLogo = homeTeamLogo;
    this.awayTeamLogo = awayTeamLogo;
    this.matchTeams = matchTeams;
    this.vs = vs;
  }

  @Override
  @NonNull
  public TicketItemLayout getRoot() {
    return root;
  }

  @NonNull
  public static TicketItemBinding bind(@NonNull View rootView) {
    // Leaving the block early reports the id of the missing view.
    int id;
    // Lookups run ticket_image, barrier, first_text, second_text, second_image, third_text,
    // fourth_text, text_view, sixth_text through ninth_text, home_team_logo, away_team_logo,
    // match_teams, then vs. With several views absent, only the first in this order is named; for
    // example, if both second_image and vs are missing, the message names second_image.
    missingId: {
      id = R.id.ticket_image;
      ImageView imageView = ViewBindings.findChildViewById(rootView, id);
      if (imageView == null) {
        break missingId;
      }

      id = R.id.barrier;
      Barrier barrier = ViewBindings.findChildViewById(rootView, id);
      if (barrier == null) {
        break missingId;
      }

      id = R.id.first_text;
      TextView firstText = ViewBindings.findChildViewById(rootView, id);
      if (firstText == null) {
        break missingId;
      }

      id = R.id.second_text;
      TextView secondText = ViewBindings.findChildViewById(rootView, id);
      if (secondText == null) {
        break missingId;
      }

      id = R.id.second_image;
      ImageView secondImage = ViewBindings.findChildViewById(rootView, id);
      if (secondImage == null) {
        break missingId;
      }

      id = R.id.third_text;
      TextView thirdText = ViewBindings.findChildViewById(rootView, id);
      if (thirdText == null) {
        break missingId;
      }

      id = R.id.fourth_text;
      TextView fourthText = ViewBindings.findChildViewById(rootView, id);
      if (fourthText == null) {
        break missingId;
      }

      // fifthText is taken from text_view, so the layout must give that id to the fifth text child
      // for this lookup to pass.
      id = R.id.text_view;
      TextView fifthText = ViewBindings.findChildViewById(rootView, id);
      if (fifthText == null) {
        break missingId;
      }

      id = R.id.sixth_text;
      TextView sixthText = ViewBindings.findChildViewById(rootView, id);
      if (sixthText == null) {
        break missingId;
      }

      id = R.id.seventh_text;
      TextView seventhText = ViewBindings.findChildViewById(rootView, id);
      if (seventhText == null) {
        break missingId;
      }

      id = R.id.eighth_text;
      TextView eighthText = ViewBindings.findChildViewById(rootView, id);
      if (eighthText == null) {
        break missingId;
      }

      id = R.id.ninth_text;
      TextView ninthText = ViewBindings.findChildViewById(rootView, id);
      if (ninthText == null) {
        break missingId;
      }

      id = R.id.home_team_logo;
      ImageView homeTeamLogo = ViewBindings.findChildViewById(rootView, id);
      if (homeTeamLogo == null) {
        break missingId;
      }

      id = R.id.away_team_logo;
      ImageView awayTeamLogo = ViewBindings.findChildViewById(rootView, id);
      if (awayTeamLogo == null) {
        break missingId;
      }

      id = R.id.match_teams;
      TextView matchTeams = ViewBindings.findChildViewById(rootView, id);
      if (matchTeams == null) {
        break missingId;
      }

      id = R.id.vs;
      TextView vs = ViewBindings.findChildViewById(rootView, id);
      if (vs == null) {
        break missingId;
      }

      // The root must be a TicketItemLayout; otherwise ClassCastException is thrown, but only
      // after all sixteen lookups succeed.
      return new TicketItemBinding((TicketItemLayout) rootView, imageView, barrier, firstText,
          secondText, secondImage, thirdText, fourthText, fifthText, sixthText, seventhText,
          eighthText, ninthText, homeTeamLogo, awayTeamLogo, matchTeams, vs);
    }
    // getResourceName turns the numeric id into its package:type/name form for the message, and
    // throws Resources.NotFoundException if the id is not found in resources.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
