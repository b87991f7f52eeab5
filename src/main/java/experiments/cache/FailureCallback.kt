/*
 * Ends a non-200 registration or login reply in failure. Whether ErrorParser yields a Throwable or
 * fails itself, that throwable goes to notifyFailure, so this path never reports success.
 */
package experiments.cache

import android.os.Handler
import com.valvilio.pitari.presentation.OnCompleteListener
import experiments.api.ResultCallback

internal class FailureCallback(val manager: ExperimentManager,
                              val handler: Handler?,
                              val onFetchListener: OnCompleteListener,
                              val code: Int
) : ResultCallback<Throwable> {
    override fun onSuccess(result: Throwable) {
        ExperimentManager.notifyFailure(manager, handler, onFetchListener, result)
    }

    override fun onFailure(t: Throwable) {
        ExperimentManager.notifyFailure(manager, handler, onFetchListener, t)
    }
}
