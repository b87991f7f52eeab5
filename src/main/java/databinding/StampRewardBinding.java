/*
 * Inflates or wraps the stamp_reward layout and finds its ten required views by id, failing fast
 * if any is missing. inflate always leads to bind, which looks up each id under the root, checks
 * for null, then casts and stores the views in final fields. Callers then reach the views through
 * these fields and getRoot.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import tv.tok.visselkobe.R;

/**
 * Binds stamp_reward: the bottom sheet of one stamp reward.
 */
public final class StampRewardBinding implements ViewBinding {
  @NonNull
  private final View root;

  @NonNull
  public final ImageView rewardImage;

  @NonNull
  public final View closeButton;

  @NonNull
  public final TextView thresholdText;

  @NonNull
  public final TextView typeText;

  @NonNull
  public final TextView rewardNameText;

  @NonNull
  public final TextView descriptionText;

  @NonNull
  public final View outOfPeriodView;

  @NonNull
  public final View periodView;

  @NonNull
  public final TextView periodEndText;

  @NonNull
  public final Button useButton;

  private StampRewardBinding(@NonNull View root, @NonNull ImageView rewardImage,
      @NonNull View closeButton, @NonNull TextView thresholdText, @NonNull TextView typeText,
      @NonNull TextView rewardNameText, @NonNull TextView descriptionText,
      @NonNull View outOfPeriodView, @NonNull View periodView, @NonNull TextView periodEndText,
      @NonNull Button useButton) {
    this.root = root;
    this.rewardImage = rewardImage;
    this.closeButton = closeButton;
    this.thresholdText = thresholdText;
    this.typeText = typeText;
    this.rewardNameText = rewardNameText;
    this.descriptionText = descriptionText;
    this.outOfPeriodView = outOfPeriodView;
    this.periodView = periodView;
    this.periodEndText = periodEndText;
    this.useButton = useButton;
  }

  @Override
  @NonNull
  public View getRoot() {
    return root;
  }

  @NonNull
  public static StampRewardBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static StampRewardBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflated unattached even when attachToParent is true: the parent still supplies layout
    // params, and the view is added below so that bind receives the layout's own root.
    View root = inflater.inflate(R.layout.stamp_reward, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent throws NullPointerException here.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static StampRewardBinding bind(@NonNull View rootView) {
    // The order of these ids fixes the indices the constructor call below reads, so adding or
    // moving a view means changing both in step.
    int[] ids = {R.id.rewardImage, R.id.closeButton, R.id.thresholdText, R.id.typeText,
        R.id.rewardNameText, R.id.descriptionText, R.id.outOfPeriodView, R.id.periodView,
        R.id.periodEndText, R.id.useButton};
    View[] views = new View[ids.length];
    for (int i = 0; i < ids.length; i++) {
      // Searches the root's descendants; a root that is not a ViewGroup finds nothing.
      views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
      if (views[i] == null) {
        // The message names the full resource, e.g. the package, "id/" and "useButton", so a
        // layout lacking that view is easy to spot.
        String missingId = rootView.getResources().getResourceName(ids[i]);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
      }
    }
    // The casts follow the id order: a view of the wrong class under one of these ids throws
    // ClassCastException.
    return new StampRewardBinding(rootView, (ImageView) views[0], views[1],
        (TextView) views[2], (TextView) views[3], (TextView) views[4], (TextView) views[5],
        views[6], views[7], (TextView) views[8], (Button) views[9]);
  }
}
