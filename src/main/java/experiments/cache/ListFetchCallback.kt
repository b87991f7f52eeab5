/*
 * Finishes a fetch once storage accepts the upload: it first passes the parent's start time to
 * setDelay, then reports success, while an upload error is reported as failure. The manager,
 * handler and listener all come from the parent.
 */
package experiments.cache

import experiments.core.model.domain.ExperimentAction
import experiments.api.StringErrorCallback

internal class ListFetchCallback
    (val parent : FetchResponseCallback, result : List<ExperimentAction>) : StringErrorCallback {
        override fun onSuccess(next: String) {
            this.parent.manager.experimentStorage.setDelay(this.parent.startTime)
            ExperimentManager.notifySuccess(this.parent.manager, this.parent.handler, this.parent.onFetchListener)

        }

        override fun onError(error: Throwable) {
            ExperimentManager.notifyFailure(this.parent.manager,
                this.parent.handler, this.parent.onFetchListener, error)
        }
    }
