/*
 * Shows an AlertDialog describing a RequestError. The text depends on the state: API errors show
 * their own message, while network, maintenance and all other states show fixed string resources.
 * Maintenance errors get a title and a single button that only dismisses. All other states get
 * negative and positive buttons that run the supplied Runnables when they are not null.
 */
package tv.tok.visselkobe.remote.ticket;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import res.AppStringIds;

import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.remote.ticket.RequestError.State;

public class RequestErrorDialog {
    private static void onNoOp(DialogInterface dialogInterface, int which) {
    }

    private static void runOnPositive(Runnable runnable, DialogInterface dialogInterface, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }

    private static void runOnNegative(Runnable runnable, DialogInterface dialogInterface, int which) {
        if (runnable != null) {
            runnable.run();
        }
    }

    /**
     * No negative action is passed here, so the negative button only closes the dialog.
     */
    public static void show(Context context, RequestError error, Runnable runWhenPositiveBtn) {
        showDialog(context, error, runWhenPositiveBtn, null);
    }

    public static void showDialog(Context context, RequestError error, final Runnable onPositiveButtonClick, final Runnable onNegativeButtonClick) {
        String message;
        if (error.state == State.Api) {
            // For API errors the text is whatever message the RequestError was built with, such as
            // the server's error_msg in TicketRequest.
            message = error.getMessage();
        } else if (error.state == State.Network) {
            message = context.getString(AppStringIds.networkErrorMessage);
        } else if (error.state == State.MAINTENANCE) {
            message = context.getString(ThemeIds.maintenanceMessage);
        } else {
            message = context.getString(AppStringIds.unknownErrorMessage);
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(context).setMessage(message);
        if (error.state == State.MAINTENANCE) {
            // AlertDialog buttons dismiss the dialog by default, so this no-op handler simply
            // closes it.
            builder.setTitle(ThemeIds.maintenanceTitle).setPositiveButton(AppStringIds.maintenanceButtonLabel, (dialogInterface, i) -> {
                onNoOp(dialogInterface, i);
            });
        } else {
            // Both actions are called through null-checking helpers, so callers may pass null for
            // either Runnable.
            builder.setNegativeButton(AppStringIds.negativeButtonLabel, (dialogInterface, i) -> {
                runOnNegative(onNegativeButtonClick, dialogInterface, i);
            }).setPositiveButton(AppStringIds.positiveButtonLabel, (dialogInterface, i) -> {
                runOnPositive(onPositiveButtonClick, dialogInterface, i);
            });
        }

        builder.show();
    }
}
