package experiments.core.model.domain

import java.io.Serializable

/**
 * One action of a fetched experiment: the content [value] to serve for the area [name] while the
 * experiment runs (GMT dates in [startDate] and [endDate]). Kept in the cache files by Java
 * serialization.
 */
data class ExperimentAction(
    val name: String,
    val value: String,
    val type: String,
    val experiment: Int,
    val startDate: String?,
    val endDate: String?,
    val campaign: String,
    val pattern: String,
    val abTestValue: String,
    val banditPattern: Double
) : Serializable
