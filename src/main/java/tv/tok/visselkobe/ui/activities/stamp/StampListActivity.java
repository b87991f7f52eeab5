/*
 * Lists the stamp rewards and lets the user claim one. On creation it loads stamp data from
 * StampRepository into its own WeldeTorData, and each reward card is drawn from that state. A
 * card's badge shows only when the attendance count reaches the reward's threshold, and the badge
 * is marked selected once the reward is exchanged. A card tap goes through a
 * RewardDialogController, created on the first tap, which calls claimReward back; a successful
 * redemption reloads the data with force=true so the cards show the new state.
 */
package tv.tok.visselkobe.ui.activities.stamp;

import app.binding.CardDetailBinding;
import app.binding.LoadingScreenBinding;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.Collections;

import app.ui.adapters.BindingAdapter;
import app.ui.adapters.BindingViewHolder;

import weldetor.RewardDialogController;
import weldetor.WeldeTorData;

import belvetix.StampRepository;

import org.jetbrains.annotations.Contract;

import tv.tok.visselkobe.DrawableIds;
import tv.tok.visselkobe.PageViewTracker;
import tv.tok.visselkobe.core.idsdk.ErrorDialogHelper;
import tv.tok.visselkobe.model.RewardModel;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.remote.ticket.RequestErrorDialog;
import tv.tok.visselkobe.utils.DimenUtils;
import tv.tok.visselkobe.utils.NullSafeUtils;

public class StampListActivity extends AppCompatActivity {
    private BindingAdapter<CardDetailBinding, RewardModel> adapter;
    private LoadingScreenBinding binding;
    private RewardDialogController exchanger = null;
    /**
     * Kept apart from StampActivity's state and filled only by this screen's own loads.
     */
    private final WeldeTorData state = new WeldeTorData();

    /**
     * Builds the explicit intent that StampActivity and StampSpan use to open this screen.
     */
    @Contract("_ -> new")
    public static Intent createIntent(Context context) {
        return new Intent(context, StampListActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        binding = LoadingScreenBinding.inflate(getLayoutInflater());
        setContentView(binding.getRoot());
        setupRecycler();
        loadStamps(false);
    }

    private void setupRecycler() {
        binding.coverImage.setOnClickListener(this::onBackClicked);

        adapter = new BindingAdapter<>(
                Collections.emptyList(),
                this::inflateRewardItem,
                this::bindRewardItem);
        binding.recyclerView.setAdapter(adapter);
        // Every card gets 12dp of space above it, and the last card also gets 70dp below it; with
        // 4 rewards, for example, only position 3 gets the bottom gap.
        binding.recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                // The adapter is read during layout, and this check covers a recycler that has
                // none.
                if (parent.getAdapter() == null) {
                    return;
                }
                final int pos = parent.getChildAdapterPosition(view);
                final int count = parent.getAdapter().getItemCount();

                outRect.top = DimenUtils.dpToPx(parent.getContext(), 12);
                if (pos == count - 1) {
                    outRect.bottom = DimenUtils.dpToPx(parent.getContext(), 70);
                }
            }
        });
    }

    private void setLoading(boolean isLoading) {
        binding.progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
    }

    private void retryClaim(RewardModel reward) {
        claimReward(reward);
    }

    /**
     * Unlike load errors, claim errors always go to the request-error dialog: any other throwable
     * is wrapped as an Unknown RequestError, and the retry repeats the claim for the same reward.
     */
    private void handleClaimError(RewardModel reward, Throwable err) {
        setLoading(false);
        final RequestError reqErr = (err instanceof RequestError) ?
                (RequestError) err : new RequestError(RequestError.State.Unknown);
        RequestErrorDialog.show(this, reqErr, () -> retryClaim(reward));
    }

    /**
     * After a successful redemption the data is reloaded with force=true.
     */
    private void reloadAfterClaim() {
        setLoading(false);
        loadStamps(true);
    }

    /**
     * Passes the reward's mission reward id to the repository, and the progress bar stays visible
     * until reloadAfterClaim or handleClaimError runs.
     */
    private void claimReward(RewardModel reward) {
        setLoading(true);

        StampRepository.getInstance().redeemStampReward(
                getLifecycle(),
                reward.getStampMissionRewardId(),
                this::reloadAfterClaim,
                err -> handleClaimError(reward, err));
    }

    private void onBackClicked(View view) {
        finish();
    }

    /**
     * Logs the tap with the reward id, then hands the current state and the reward to the
     * controller field.
     */
    private void exchangeReward(RewardModel reward, RewardDialogController exchanger) {
        PageViewTracker.forElement("Stamp", "PrivilegeList_Privilege")
                .addParam("id", "" + reward.getStampMissionRewardId())
                .send();

        this.exchanger.onRewardClick(state, reward);
    }

    /**
     * The controller is created once and reused, with claimReward as its callback, so every
     * confirmed claim takes the same path.
     */
    private void onRewardClicked(RewardModel reward, View view) {
        if (exchanger == null) {
            exchanger = new RewardDialogController(this, this::claimReward);
        }

        NullSafeUtils.ifPresent(exchanger, it -> exchangeReward(reward, it));
    }

    private void bindRewardItem(BindingViewHolder<CardDetailBinding> holder, CardDetailBinding binding, RewardModel item, int position) {
        // A reward is enabled when attendance reaches its threshold: threshold 3 with 3
        // attendances is enabled, with 2 it is not, and a disabled reward hides its badge.
        final boolean isEnabled = item.getThreshold() <= state.getAttendanceCount();
        final boolean isSelected = item.isExchanged();

        Glide.with(this).load(item.getImageUrl()).into(binding.imageView);
        binding.thirdText.setText(String.valueOf(item.getThreshold()));
        binding.fourthText.setText(item.getRewardName());

        // PresentApply rewards use their own badge drawable, and every other type uses the reward
        // badge.
        final Drawable drawable = ContextCompat.getDrawable(this,
                item.getType() == RewardModel.Type.PresentApply ? DrawableIds.presentApplyBadge : DrawableIds.rewardBadge);
        binding.divider.setBackground(drawable);
        binding.divider.setVisibility(isEnabled ? View.VISIBLE : View.GONE);
        binding.divider.setSelected(isSelected);

        // The listener is set again on every bind, so a recycled view always refers to its current
        // item.
        binding.getRoot().setOnClickListener(v -> onRewardClicked(item, v));
    }

    private CardDetailBinding inflateRewardItem(LayoutInflater inflater, ViewGroup parent) {
        return CardDetailBinding.inflate(inflater, parent, false);
    }

    private void retryLoad() {
        loadStamps(true);
    }

    /**
     * A RequestError retry always forces the reload; other errors retry with the original flag and
     * offer to close the screen.
     */
    private void handleLoadError(boolean force, Throwable err) {
        setLoading(false);

        if (err instanceof RequestError) {
            RequestError reqErr = (RequestError) err;
            RequestErrorDialog.show(this, reqErr, this::retryLoad);
        } else {
            ErrorDialogHelper.INSTANCE.showErrorDialog(this, err, () -> reloadRewards(force), this::finish);
        }
    }

    private void reloadRewards(boolean force) {
        loadStamps(force);
    }

    private void updateAdapter(BindingAdapter adapter) {
        adapter.setItems(state.getRewards());
    }

    private void applyStampResult(StampRepository.StampData data) {
        state.update(data.weldeTor, data.attendance, data.stampTargetDay);
    }

    /**
     * A null result leaves the state as it was, but the adapter is still refreshed from the
     * existing state, and an existing controller gets that state too.
     */
    private void onStampsLoaded(StampRepository.StampData result) {
        setLoading(false);

        NullSafeUtils.ifPresent(result, this::applyStampResult);
        // Update adapter
        NullSafeUtils.ifPresent(adapter, this::updateAdapter);

        NullSafeUtils.ifPresent(exchanger, this::renderExchange);
    }

    private void renderExchange(RewardDialogController exchanger) {
        exchanger.onWeldeTorLoaded(state);
    }

    /**
     * Shows the progress bar and hands the lifecycle, the force flag and both callbacks to the
     * shared repository.
     */
    private void loadStamps(boolean force) {
        setLoading(true);

        StampRepository.getInstance()
                .loadStampData(
                        getLifecycle(),
                        force,
                        this::onStampsLoaded,
                        err -> handleLoadError(force, err));
    }
}
