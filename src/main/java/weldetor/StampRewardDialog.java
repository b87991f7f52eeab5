/*
 * Shows a bottom sheet with one reward's image, threshold, type, name, description, period and a
 * use button. setRewardState replaces an immutable RewardDialogState and rebinds every view;
 * onWeldeTorUpdated first finds the same reward by id in fresh data. The use button opens a
 * confirmation alert whose positive button hands the current reward to onRewardSelected.
 * onWeldeTorUpdated reads the current state, so setRewardState must have run first.
 */
package weldetor;

import common.AppStringIds;

import databinding.StampRewardBinding;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.core.util.Consumer;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;

import java.util.Date;

import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.StyleIds;
import tv.tok.visselkobe.model.RewardModel;
import tv.tok.visselkobe.utils.DateUtils;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.CollectionUtils;

public class StampRewardDialog {

  private final Context context;
  private RewardDialogState state;

  private final StampRewardBinding binding;
  private final BottomSheetDialog dialog;
  private final BottomSheetBehavior<FrameLayout> behavior;

  private final Consumer<RewardModel> onRewardSelected;

  public StampRewardDialog(Context context, Consumer<RewardModel> onRewardSelected) {
    this.context = context;
    this.onRewardSelected = onRewardSelected;

    dialog = new BottomSheetDialog(context, StyleIds.bottomSheetDialog);
    binding = StampRewardBinding.inflate(LayoutInflater.from(context));
    dialog.setContentView(binding.getRoot());

    behavior = dialog.getBehavior();

    View bottomSheet = dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
    if (bottomSheet != null) {
      // The sheet is fixed at four fifths of the screen height, so a 2000 px screen gives 1600 px;
      // without the design_bottom_sheet view the default height stays.
      float height = DimenUtils.screenHeight(context) * 4f / 5f;
      bottomSheet.getLayoutParams().height = (int) height;
    }
  }


  private String getString(int resId) {
    return context.getString(resId);
  }

  private boolean isSameReward(RewardModel reward) {
    RewardModel shownReward = RewardDialogState.getReward(this.state);
    // Rewards are matched only by stamp mission reward id; other fields may differ in the updated
    // data.
    return reward.getStampMissionRewardId() == shownReward.getStampMissionRewardId();
  }

  private void onCloseClick(View view) {
    dialog.dismiss();
  }

  private void onUseClick(View view) {

    // The tracking event is sent before the confirmation opens, so it records the tap even when
    // the user cancels.
    PageViewTracker
        .forElement("Stamp", "GoodsUse")
        .addParam("id", RewardDialogState.getReward(this.state).getStampMissionRewardId() + "")
        .send();

    this.showUseConfirmDialog(RewardDialogState.getReward(this.state).getType());
  }

  private void onConfirmClick(DialogInterface dialog, int which) {
    // The reward is read from state at click time, so an update between opening the alert and
    // confirming passes the newer reward.
    this.onRewardSelected.accept(RewardDialogState.getReward(this.state));
  }

  private void bindViews() {
    Glide.with(this.context)
        .load(RewardDialogState.getReward(this.state).getImageUrl())
        .into(this.binding.rewardImage);

    // Listeners are set on every bind; each call replaces the previous listener instead of adding
    // one.
    this.binding.closeButton.setOnClickListener(this::onCloseClick);

    String text = String.valueOf(RewardDialogState.getReward(this.state).getThreshold());
    this.binding.thresholdText.setText(text);

    this.binding.typeText.setText(RewardDialogState.getReward(this.state).getType() == RewardModel.Type.Goods
        ? StringIds.rewardTypeGoods
        : StringIds.rewardTypeOther);

    this.binding.rewardNameText.setText(RewardDialogState.getReward(this.state).getRewardName());

    this.binding.descriptionText.setText(RewardDialogState.getReward(this.state).getDescription());

    // Exactly one of the two period views is visible, chosen by the window test made when the
    // state was built.
    this.binding.outOfPeriodView.setVisibility(RewardDialogState.isInPeriod(this.state) ? View.GONE : View.VISIBLE);
    this.binding.periodView.setVisibility(RewardDialogState.isInPeriod(this.state) ? View.VISIBLE : View.GONE);

    String pattern = "yyyy-MM-dd'T'HH:mm:ss.SSSZZZ";
    Date date = DateUtils.parseDate(RewardDialogState.getEndDate(this.state), pattern);

    // The end label is rewritten only when in period and the end date parsed; otherwise text from
    // an earlier bind stays.
    if (RewardDialogState.isInPeriod(this.state) && date != null) {
      pattern = "yyyy\u5e74MM\u6708dd\u65e5\u307e\u3067";
      text = DateUtils.formatDate(date, pattern);
      this.binding.periodEndText.setText(text);
    }

    // With attendance 3 and threshold 5 the button is disabled; with attendance 5, in period and
    // not yet exchanged, it is enabled.
    boolean thresholdReached = RewardDialogState.getAttendanceCount(this.state) >= RewardDialogState.getReward(this.state).getThreshold();
    this.binding.useButton.setEnabled(thresholdReached && RewardDialogState.isInPeriod(this.state) && !RewardDialogState.getReward(this.state).isExchanged());

    int resId = RewardDialogState.getReward(this.state).getType() == RewardModel.Type.Goods
        ? StringIds.exchangedGoods
        : StringIds.exchangedOther;
    String exchangedLabel = this.getString(resId);

    resId = RewardDialogState.getReward(this.state).getType() == RewardModel.Type.Goods
        ? StringIds.useGoods
        : StringIds.useOther;
    String useLabel = this.getString(resId);

    resId = StringIds.notReached;
    String notReachedLabel = this.getString(resId);

    // An exchanged reward always shows the exchanged label; otherwise count against threshold
    // picks use or not-reached. Out of period, the label can read use while the button stays
    // disabled.
    text = !RewardDialogState.getReward(this.state).isExchanged()
        ? thresholdReached
            ? useLabel
            : notReachedLabel
        : exchangedLabel;

    this.binding.useButton.setText(text);
    this.binding.useButton.setOnClickListener(this::onUseClick);
  }

  private void showUseConfirmDialog(RewardModel.Type rewardType) {
    // Title and message both depend on whether the reward is Goods; the negative button has no
    // listener and only closes the alert.
    AlertDialog.Builder builder = new AlertDialog.Builder(this.context, StyleIds.alertDialog).setTitle(this.getString(rewardType == RewardModel.Type.Goods
        ? StringIds.confirmTitleGoods
        : StringIds.confirmTitleOther)).setMessage(rewardType == RewardModel.Type.Goods
        ? StringIds.confirmMessageGoods
        : StringIds.confirmMessageOther).
        setPositiveButton(AppStringIds.confirmPositiveLabel, this::onConfirmClick);

    builder.setNegativeButton(AppStringIds.confirmNegativeLabel, null).
        show();
  }

  public void onWeldeTorUpdated(WeldeTorData weldeTor) {
    // If the shown reward is absent from the new list, the dialog keeps its old state.
    RewardModel targetReward = CollectionUtils.findFirst(weldeTor.getRewards(), this::isSameReward);

    if (targetReward == null) {
      return;
    }

    String endDatetime = weldeTor.getEndDatetime();
    int threshold = weldeTor.getAttendanceCount();

    this.setRewardState(targetReward, weldeTor.getStartDatetime(), endDatetime, threshold);
  }

  public void setRewardState(RewardModel reward, String startDatetime, String endDatetime, int attendanceCount) {
    state = new RewardDialogState(reward, startDatetime, endDatetime, attendanceCount);

    this.bindViews();
  }

  public void show() {
    this.dialog.show();
    this.behavior.setState(3);
  }

  private static class RewardDialogState {

    private final boolean inPeriod;
    private final RewardModel reward;
    private final String endDate;
    private final int threshold;

    public RewardDialogState(RewardModel reward, String startDate, String endDate, int threshold) {
      this.reward = reward;
      this.endDate = endDate;
      this.threshold = threshold;
      // The in-period flag is computed once here, so an open dialog does not change as time passes
      // until its state is rebuilt.
      this.inPeriod = RewardDialogController.isInPeriod(startDate, endDate);
    }

    static boolean isInPeriod(RewardDialogState s) {
      return s.inPeriod;
    }

    static String getEndDate(RewardDialogState s) {
      return s.endDate;
    }

    static RewardModel getReward(RewardDialogState s) {
      return s.reward;
    }

    static int getAttendanceCount(RewardDialogState s) {
      return s.threshold;
    }
  }
}
