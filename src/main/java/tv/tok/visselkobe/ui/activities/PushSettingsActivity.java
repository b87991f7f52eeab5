/*
 * Lets the user turn three kinds of push notifications on or off; the choices are stored remotely
 * as a map from push type key to ACCEPT or DENY through PnpUtil. When the app may post
 * notifications, onStart shows a loading view and fetches the map one second later. The result
 * fills filterTypes and sets the switches, and only then are the switch listeners attached. Each
 * toggle writes the whole map back and puts the switch back if saving fails. When notifications
 * are not allowed, a dialog offers to open the system notification settings.
 */
package tv.tok.visselkobe.ui.activities;

import resources.AppStringIds;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.valvilio.tech.mobile.push.model.FilterType;

import java.util.HashMap;
import java.util.Map;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.StringIds;
import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.ViewIds;
import tv.tok.visselkobe.pnp.PnpUtil;

public class PushSettingsActivity extends BaseActivity {

    private Switch matchAreaSwitch;
    private Switch newsSwitch;
    private Switch manualSwitch;
    private View loadingView;
    private View enabledNotice;
    private View disabledNotice;

    /**
     * Filled only by onSettingsLoaded. updateFilter can only run after that, because the switch
     * listeners are first attached in refreshSwitches.
     */
    private Map<String, FilterType> filterTypes;

    /**
     * Each listener passes itself to updateFilter so it can be detached during the save and put
     * back afterwards. The key string must match the one read in refreshSwitches.
     */
    private CompoundButton.OnCheckedChangeListener matchAreaListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateFilter(matchAreaSwitch, this, "push_type_MATCHAREA", isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener newsListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateFilter(newsSwitch, this, "push_type_NEWS", isChecked);
        }
    };

    private CompoundButton.OnCheckedChangeListener manualListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            updateFilter(manualSwitch, this, "push_type_MANUAL", isChecked);
        }
    };

    private void onBackClicked(View v) {
        onBackPressed();
    }

    @Override
    @SuppressLint("SetJavaScriptEnabled")
    protected void onCreate(Bundle b) {
        super.onCreate(b);

        int layoutId = StringIds.activity_push_settings;
        setContentView(layoutId);

        findViewById(ViewIds.settings_back_button).setOnClickListener(this::onBackClicked);

        matchAreaSwitch = findViewById(ViewIds.match_area_switch);
        newsSwitch = findViewById(ViewIds.news_switch);
        manualSwitch = findViewById(ViewIds.manual_switch);

        loadingView = findViewById(ViewIds.settings_loading);
        enabledNotice = findViewById(ViewIds.notifications_enabled_notice);
        disabledNotice = findViewById(ViewIds.notifications_disabled_notice);

        // Shows the notice that matches the current permission state. Only when notifications are
        // not allowed does it ask the user to open the settings.
        if (!updatePermissionViews()) {
            showPermissionDialog();
        }

    }

    @Override
    protected void onStart() {
        super.onStart();

        // Settings are only fetched when notifications are allowed, so without permission the
        // switches stay without listeners until a load succeeds. Because this runs on every start,
        // coming back from the system settings screen after granting permission triggers the load.
        if (isNotificationsEnabled()) {
            showLoading();
            // The Handler is created on the main thread, so loadSettings runs there 1000 ms later
            // while the loading view is shown.
            new Handler().postDelayed(this::loadSettings, 1000);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Checked again on each resume so the notices follow a permission change made outside the
        // app.
        updatePermissionViews();
    }

    /**
     * Sets the two notices so exactly one is visible, and returns the permission state to the
     * caller.
     */
    private boolean updatePermissionViews() {
        boolean enabled = isNotificationsEnabled();
        if (enabled) {
            enabledNotice.setVisibility(View.VISIBLE);
            disabledNotice.setVisibility(View.GONE);
        } else {
            enabledNotice.setVisibility(View.GONE);
            disabledNotice.setVisibility(View.VISIBLE);
        }
        return enabled;
    }

    private boolean isNotificationsEnabled() {
        // Only one of the two can be true. Below API 33 the app-level notification switch decides;
        // from 33 on, the POST_NOTIFICATIONS runtime permission decides.
        boolean pre33Granted = Build.VERSION.SDK_INT < 33 && NotificationManagerCompat.from(this).areNotificationsEnabled();
        boolean post33Granted = Build.VERSION.SDK_INT >= 33
                && (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED);

        return (pre33Granted || post33Granted);
    }

    private void loadSettings() {
        // PnpUtil reports back through onSettingsLoaded on success or onLoadError on failure.
        PnpUtil.getDenyType(this, this::onSettingsLoaded, this::onLoadError);
    }

    private void onSettingsLoaded(Map<String, FilterType> res) {
        // A HashMap copy is kept so the later puts in updateFilter work on a mutable map owned by
        // this activity.
        filterTypes = new HashMap<>(res);
        refreshSwitches();
        hideLoading();
    }

    private void onLoadError(Exception e) {
        Log.e("VK.PushSettingsActivity", "ERROR", e);
        Toast.makeText(this, ThemeIds.error_message, Toast.LENGTH_LONG).show();
        // Without loaded settings the switches would have no listeners, so the screen is closed
        // after the error toast.
        finish();
    }

    private void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    private void hideLoading() {
        loadingView.setVisibility(View.GONE);
    }

    private void showPermissionDialog() {
        new AlertDialog.Builder(this)
                .setTitle(AppStringIds.permission_dialog_title)
                .setMessage(AppStringIds.permission_dialog_message)
                .setNegativeButton(AppStringIds.permission_dialog_cancel, (dialog, which) -> onSettingsDialogCancel(dialog, which))
                .setPositiveButton(AppStringIds.permission_dialog_confirm, (dialog, which) -> openNotificationSettings(dialog, which))
                .show();
    }

    private void openNotificationSettings(final DialogInterface dialogInterface, final int i) {
        // From Android O the app's own notification settings page can be opened directly, and a
        // failure to start it is only logged. Older versions open the general app details page for
        // this package instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            try {
                final Intent intent = new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
                startActivity(intent);
            } catch (final Exception e) {
                AppState.logDebugError("VK.PushSettingsActivity", "Open notification settings failure.", e);
            }
        } else {
            final Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.fromParts("package", getPackageName(), null));
            startActivity(intent);
        }
    }

    private void onSettingsDialogCancel(DialogInterface dialog, int i) {
        // Without permission nothing gets loaded, so no spinner may stay.
        hideLoading();
    }

    private void updateFilter(CompoundButton aSwitch, CompoundButton.OnCheckedChangeListener listener, String k, boolean v) {
        showLoading();
        // Detaching the listener first means the setChecked revert in the error path does not call
        // updateFilter again and start a second save.
        aSwitch.setOnCheckedChangeListener(null);

        // The whole map is sent, not just this key, so the other two types are saved with their
        // current values too.
        filterTypes.put(k, v ? FilterType.ACCEPT : FilterType.DENY);

        // Until one of the two callbacks runs, the listener stays detached, so further toggles of
        // this switch are not saved.
        PnpUtil.setDenyType(this,
                filterTypes,
                () -> {
                    aSwitch.setOnCheckedChangeListener(listener);
                    hideLoading();
                },
                (exception -> {
                    Log.e("VK.PushSettingsActivity", "ERROR", exception);

                    // Revert the saved value and the switch state.
                    filterTypes.put(k, v ? FilterType.DENY : FilterType.ACCEPT);
                    aSwitch.setChecked(!v);

                    aSwitch.setOnCheckedChangeListener(listener);
                    aSwitch.setOnCheckedChangeListener(listener);

                    hideLoading();

                    Toast.makeText(this, ThemeIds.error_message, Toast.LENGTH_LONG).show();
                })
        );
    }

    private void refreshSwitches() {

        FilterType matchAreaSwitchPref = filterTypes.get("push_type_MATCHAREA");
        FilterType newsSwitchPref = filterTypes.get("push_type_NEWS");
        FilterType manualSwitchPref = filterTypes.get("push_type_MANUAL");

        // We disable the listener to force update buttons state and prevent a save action.
        matchAreaSwitch.setOnCheckedChangeListener(null);
        newsSwitch.setOnCheckedChangeListener(null);
        manualSwitch.setOnCheckedChangeListener(null);

        // A missing key counts as ACCEPT, so a type with no entry shows as on. For example, a map
        // holding only push_type_NEWS = DENY turns news off and the other two on.
        matchAreaSwitch.setChecked(null == matchAreaSwitchPref || FilterType.ACCEPT.equals(matchAreaSwitchPref));
        newsSwitch.setChecked(null == newsSwitchPref || FilterType.ACCEPT.equals(newsSwitchPref));
        manualSwitch.setChecked(null == manualSwitchPref || FilterType.ACCEPT.equals(manualSwitchPref));

        matchAreaSwitch.setOnCheckedChangeListener(matchAreaListener);
        newsSwitch.setOnCheckedChangeListener(newsListener);
        manualSwitch.setOnCheckedChangeListener(manualListener);
    }
}
