/*
 * Binds stamp_day_item's frame, team logo and date text under a root of any View type, which is
 * never cast. inflate inflates without attaching, adds the root to parent only when asked, then
 * calls bind. bind looks up stampFrame, teamLogo and dateText in that order and throws at the
 * first missing one, naming its resource. teamLogo here is android.widget.ImageView, not the
 * sharedviews type used by ContentBinding.
 */
package app.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

/**
 * Binds stamp_day_item: one day cell of the stamp card (its frame, the opponent's logo once
 * stamped, else the date).
 */
public final class StampDayItemBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final View stampFrame;

  @NonNull
  public final ImageView teamLogo;

  @NonNull
  public final TextView dateText;

  private StampDayItemBinding(@NonNull View root, @NonNull View stampFrame,
      @NonNull ImageView teamLogo, @NonNull TextView dateText) {
    this.root = root;
    this.stampFrame = stampFrame;
    this.teamLogo = teamLogo;
    this.dateText = dateText;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static StampDayItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // When attachToParent is true, parent must be non-null, because addView is called on it.
    // Otherwise the root stays detached.
    View root = inflater.inflate(R.layout.stamp_day_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StampDayItemBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // stampFrame is found as a plain View, so any view class with this id satisfies the check.
      id = R.id.stampFrame;
      View stampFrame = ViewBindings.findChildViewById(rootView, id);
      if (stampFrame == null) {
        break missingId;
      }

      id = R.id.teamLogo;
      ImageView teamLogo = ViewBindings.findChildViewById(rootView, id);
      if (teamLogo == null) {
        break missingId;
      }

      id = R.id.dateText;
      TextView dateText = ViewBindings.findChildViewById(rootView, id);
      if (dateText == null) {
        break missingId;
      }

      // The root is passed uncast, so this binding accepts any root type as long as the three ids
      // are present.
      return new StampDayItemBinding(rootView, stampFrame, teamLogo, dateText);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
