/*
 * Holds the match-ticket views of a season memory, found once under a given root so callers can
 * fill them without repeated lookups. bind is the only factory: it looks up seven ids in a fixed
 * order, stops at the first one missing and throws naming it, and otherwise casts the root to
 * LinearLayout for the private constructor. There is no inflate method, so this layout is always
 * inflated elsewhere; MemoryViewBinding binds it from its ticket view.
 */
package app.binding;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;
import tv.tok.visselkobe.ui.sharedviews.ImageView;

/**
 * Binds the match-ticket content of a season memory: date, match picture, team logos, score,
 * penalty score and ticket text.
 */
public final class ContentBinding implements ViewBinding {
  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final TextView dateText;

  /**
   * matchImage and both logos use the app's own sharedviews ImageView class. The layout must
   * declare that class for these ids, or the assignment from findChildViewById throws
   * ClassCastException.
   */
  @NonNull
  public final ImageView matchImage;

  @NonNull
  public final ImageView homeLogo;

  @NonNull
  public final ImageView awayLogo;

  @NonNull
  public final TextView scoreText;

  @NonNull
  public final TextView pkScore;

  @NonNull
  public final TextView ticketText;

  private ContentBinding(@NonNull LinearLayout rootView, @NonNull TextView dateText,
      @NonNull ImageView matchImage, @NonNull ImageView homeLogo, @NonNull ImageView awayLogo,
      @NonNull TextView scoreText, @NonNull TextView pkScore, @NonNull TextView ticketText) {
    this.rootView = rootView;
    this.dateText = dateText;
    this.matchImage = matchImage;
    this.homeLogo = homeLogo;
    this.awayLogo = awayLogo;
    this.scoreText = scoreText;
    this.pkScore = pkScore;
    this.ticketText = ticketText;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ContentBinding bind(@NonNull View rootView) {
    // id always holds the id currently being looked up. After a break, the error therefore names
    // the first missing one, such as "Missing required view with ID: <package>:id/matchImage".
    int id;
    missingId: {
      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      id = R.id.matchImage;
      ImageView matchImage = ViewBindings.findChildViewById(rootView, id);
      if (matchImage == null) {
        break missingId;
      }

      id = R.id.homeLogo;
      ImageView homeLogo = ViewBindings.findChildViewById(rootView, id);
      if (homeLogo == null) {
        break missingId;
      }

      id = R.id.awayLogo;
      ImageView awayLogo = ViewBindings.findChildViewById(rootView, id);
      if (awayLogo == null) {
        break missingId;
      }

      id = R.id.scoreText;
      TextView scoreText = ViewBindings.findChildViewById(rootView, id);
      if (scoreText == null) {
        break missingId;
      }

      id = R.id.pkScore;
      TextView pkScore = ViewBindings.findChildViewById(rootView, id);
      if (pkScore == null) {
        break missingId;
      }

      id = R.id.ticketText;
      TextView ticketText = ViewBindings.findChildViewById(rootView, id);
      if (ticketText == null) {
        break missingId;
      }

      // Even with every id present, a root that isn't a LinearLayout throws ClassCastException
      // here.
      return new ContentBinding((LinearLayout) rootView, dateText, matchImage, homeLogo, awayLogo,
          scoreText, pkScore, ticketText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
