/*
 * Builds the JSON object of a batch artifact request. Each specification is serialized with its
 * own serializer and stored under its key: a single artifact replaces an earlier one with the same
 * key, while list artifacts are appended. ExchangeTokenConfigBuilder collects the token-exchange
 * settings in the same builder style.
 */
package r10.one.auth

import kotlinx.serialization.KSerializer
import kotlinx.serialization.builtins.serializer
import kotlinx.serialization.json.JsonArray
import kotlinx.serialization.json.JsonElement
import kotlinx.serialization.json.JsonObject
import one.auth.internal.JsonKeys

/** One artifact asked for: its key, its options and how they are written. */
data class ArtifactSpecification<T>(
    val key: String,
    val artifact: T,
    val serializer: KSerializer<T>,
    val isList: Boolean = false,
) {
    internal fun toJson(): JsonElement = JsonKeys.ignoreUnknownKeys.encodeToJsonElement(serializer, artifact)
}

/**
 * The Boolean form fills in Boolean's built-in serializer and leaves isList false.
 */
fun ArtifactSpecification(key: String, artifact: Boolean): ArtifactSpecification<Boolean> =
    ArtifactSpecification(key, artifact, Boolean.serializer())

/** The artifacts of one batch request; list artifacts gather under one key. */
class ArtifactCollector {
    private val single = LinkedHashMap<String, JsonElement>()
    // listArtifacts returns this map itself, so it also reflects artifacts added later.
    private val lists = LinkedHashMap<String, MutableList<JsonElement>>()

    /** The list artifacts asked for so far, by key. */
    val listArtifacts: Map<String, List<JsonElement>> get() = lists

    fun add(spec: ArtifactSpecification<*>) {
        // For example, two list specs with key "k" give "k": [a, b], while two single specs with
        // key "k" keep only the second.
        if (spec.isList) lists.getOrPut(spec.key) { mutableListOf() }.add(spec.toJson())
        else single[spec.key] = spec.toJson()
    }

    operator fun ArtifactSpecification<*>.unaryPlus() = add(this)

    // Singles come first and lists follow as JSON arrays; a key used both ways ends with the
    // list's value.
    fun toJsonObject(): JsonObject = JsonObject(single + lists.mapValues { JsonArray(it.value) })
}

typealias ArtifactRequest = ArtifactCollector

class ExchangeTokenConfigBuilder {
    lateinit var audience: String
    var scope: Set<String>? = null
    var nonce: String? = null

    /**
     * Reading audience throws UninitializedPropertyAccessException when it was never set; scope
     * and nonce may stay null.
     */
    fun build(): ExchangeTokenConfiguration = ExchangeTokenConfiguration(audience, scope, nonce)
}
