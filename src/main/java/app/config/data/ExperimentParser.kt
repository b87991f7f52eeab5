/*
 * Turns a JSON array of experiments into a flat list of ExperimentAction values, one for each
 * entry of each experiment's "noAction" array, and delivers it from a new thread. Each action
 * repeats its experiment's id, dates, campaign, pattern and ratio. An input rejected by the
 * inherited check yields an empty list rather than a failure, and only a body that is not a JSON
 * array fails with 1002.
 */
package app.config.data

import experiments.core.model.domain.ExperimentAction
import experiments.api.ResponseHandler
import experiments.api.ResultCallback
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

internal class ExperimentParser : ResponseHandler<List<ExperimentAction>>() {
    private val className: String = ExperimentParser::class.java.name

    override fun handleResponse(response: String?, callback: ResultCallback<List<ExperimentAction>>) {
        checkResponse(response, false)?.let {
            callback.onSuccess(emptyList())
            return
        }
        Thread {
            try {
                val jsonArray = JSONArray(response)
                val result: ArrayList<ExperimentAction> = ArrayList()

                // Each experiment is parsed on its own. One with a missing required field, a
                // non-object entry or no "actions" object throws and is dropped, while the rest
                // are kept.
                for (i in 0 until jsonArray.length()) {
                    try {
                        val experiment = jsonArray.getJSONObject(i)
                        parseExperiment(i + 1, experiment, result)
                    } catch (e: JSONException) {
                        // A malformed experiment is skipped
                    }
                }

                callback.onSuccess(result)
            } catch (jsonException: JSONException) {
                callback.onFailure(Throwable("1002 : Data received from server is in incorrect format."))
            }
        }.start()
    }

    /**
     * Reads every experiment field before touching actions, so any missing field aborts the whole
     * experiment, and an experiment without "noAction" adds nothing. For example, one experiment
     * with two noAction entries adds two actions that share experimentId, dates and ratio.
     */
    private fun parseExperiment(number: Int, experiment: JSONObject, result: ArrayList<ExperimentAction>) {
        val patternId = experiment.getString("patternId")
        val patternName = experiment.getString("patternName")
        val campaignName = experiment.getString("campaignName")
        val ratio = experiment.getDouble("ratio")
        val experimentId = experiment.getInt("experimentId")
        val experimentStartDate = experiment.getString("experimentStartDate")
        val experimentEndDate = experiment.getString("experimentEndDate")
        val actions = experiment.getJSONObject("actions")

        if (actions.has("noAction")) {
            val noAction = actions.getJSONArray("noAction")
            for (j in 0 until noAction.length()) {
                // A noAction entry lacking target or source is skipped alone, and its siblings
                // still produce actions.
                try {
                    with(noAction.getJSONObject(j)) {
                        val target = getString("target")
                        val source = getString("source")
                        val action = ExperimentAction(
                                target,
                                source,
                                "noAction",
                                experimentId,
                                experimentStartDate,
                                experimentEndDate,
                                campaignName,
                                patternId,
                                patternName,
                                ratio
                        )
                        result.add(action)
                    }
                } catch (e: JSONException) {
                    // A malformed action item is skipped
                }
            }
        }
    }

    companion object
}
