/*
 * Takes the actions parsed from a 200 reply and uploads them to storage with appId, handing
 * ListFetchCallback the outcome; a parse failure goes straight to notifyFailure. It also carries
 * the handler, listener and startTime for ListFetchCallback.
 */
package experiments.cache

import experiments.core.model.domain.ExperimentAction
import android.os.Handler
import com.valvilio.pitari.presentation.OnCompleteListener
import experiments.api.ResultCallback

internal class FetchResponseCallback(
    val manager: ExperimentManager,
    val appId: Boolean,
    val startTime: Long,
    val handler: Handler?,
    val onFetchListener: OnCompleteListener
) : ResultCallback<List<ExperimentAction>> {
    override fun onSuccess(result: List<ExperimentAction>) {
        manager.experimentStorage.upload(appId, result,
            ListFetchCallback(this,
                result
            )
        )
    }

    override fun onFailure(t: Throwable) {
        ExperimentManager.notifyFailure(manager, handler, onFetchListener, t)
    }
}
