/*
 * Turns a failure into an IdsdkError with toIdsdkError and shows its numeric code, either in a
 * dialog or in a short toast. The dialog's buttons depend on the mapped kind, and the caller
 * supplies a Runnable for each possible action.
 */
package tv.tok.visselkobe.core.idsdk

import android.app.AlertDialog
import android.content.Context
import android.widget.Toast
import tv.tok.visselkobe.core.idsdk.extension.toIdsdkError
import tv.tok.visselkobe.core.model.IdsdkError

object ErrorDialogHelper {

    fun showErrorDialog(context: Context, error: Throwable, retry: Runnable, onAuthFailed: Runnable) {
        val idsdkError = error.toIdsdkError()
        AlertDialog.Builder(context)
            .setMessage(context.getString(AppStringIds.errorDialogMessage, idsdkError.code))
            .apply {
                // Only an invalid session routes to onAuthFailed. Every other kind, including
                // OTHER (1100), gets retry plus a cancel button that just dismisses.
                if (idsdkError == IdsdkError.INVALID_SESSION_ERROR) {
                    setPositiveButton(AppStringIds.loginButton) { _, _ ->
                        onAuthFailed.run()
                    }
                } else {
                    setPositiveButton(AppStringIds.retryButton) { _, _ ->
                        retry.run()
                    }
                    setNegativeButton(AppStringIds.cancelButton, null)
                }
            }
            .show()
    }

    fun isError(throwable: Throwable?): Boolean = throwable is Error

    fun showErrorToast(context: Context, error: Throwable) {
        val idsdkError = error.toIdsdkError()
        Toast.makeText(
            context,
            context.getString(AppStringIds.errorToastMessage, idsdkError.code),
            Toast.LENGTH_SHORT
        ).show()
    }
}
