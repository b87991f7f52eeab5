/*
 * Decides how a tapped reward is shown. Goods and PresentApply rewards open a reusable
 * StampRewardDialog, RPoint and RaCoupon rewards show a plain alert, and other types show nothing.
 * The dialog is created on first use and kept, and onWeldeTorLoaded refreshes it only if it
 * exists. isInPeriod is shared with the dialog's state to test a start and end window.
 */
package weldetor;

import common.AppStringIds;

import android.content.Context;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import java.util.Date;

import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.model.RewardModel;
import tv.tok.visselkobe.utils.NullSafeUtils;
import tv.tok.visselkobe.utils.DateUtils;

public class RewardDialogController {
  private final Context context;

  private final Consumer<RewardModel> onRewardSelected;

  private StampRewardDialog dialog;

  public RewardDialogController(
          Context context,
          Consumer<RewardModel> onRewardSelected) {
    this.context = context;
    this.onRewardSelected = onRewardSelected;
  }

  public static boolean isInPeriod(String startTextTime, String endTextTime) {
    // Both ends use the timestamp pattern found throughout this package; null or unparsable text
    // is left to DateUtils.
    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
    Date startTime = DateUtils.parseDate(startTextTime, pattern);
    Date endTime = DateUtils.parseDate(endTextTime, pattern);

    return DateUtils.isNowBetween(startTime, endTime);
  }

  private static void updateDialog(WeldeTorData data, StampRewardDialog dialog) {
    dialog.onWeldeTorUpdated(data);
  }

  private void showRewardDialog(WeldeTorData data, RewardModel reward) {
    // The dialog is built once and reused, so later taps only replace its state and show it again.
    if (this.dialog == null) {
      this.dialog = new StampRewardDialog(this.context, this.onRewardSelected);
    }

    this.dialog.setRewardState(reward, data.getStartDatetime(), data.getEndDatetime(), data.getAttendanceCount());
    this.dialog.show();
  }

  private void showRewardAlert(RewardModel reward) {
    int resId;
    if (reward.getType() == RewardModel.Type.RPoint) {
      resId = StringIds.rPointMessage;
    } else {
      RewardModel.Type type = reward.getType();
      RewardModel.Type couponType = RewardModel.Type.RaCoupon;
      // Any type other than RPoint and RaCoupon returns here without an alert.
      if (type != couponType) {
        return;
      }

      resId = StringIds.raCouponMessage;
    }

    // The message resource takes the threshold and the reward name as format arguments.
    new AlertDialog.Builder(this.context).setMessage(this.context.getString(resId, reward.getThreshold(), reward.getRewardName())).setPositiveButton(AppStringIds.alertPositiveLabel, null).show();
  }


  public void onRewardClick(WeldeTorData data, RewardModel reward) {
    boolean pType = reward.getType() == RewardModel.Type.Goods
        || reward.getType() == RewardModel.Type.PresentApply;

    if (pType) {
      this.showRewardDialog(data, reward);
    } else {
      this.showRewardAlert(reward);
    }
  }

  public void onWeldeTorLoaded(WeldeTorData data) {
    NullSafeUtils.ifPresent(dialog, v -> updateDialog(data, v));
  }
}
