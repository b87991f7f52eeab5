package r10.one.auth

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import kotlinx.serialization.decodeFromString
import kotlinx.serialization.json.JsonObject
import one.auth.internal.JsonKeys

/**
 * An artifact response is returned upon a successful API request to the backend.
 *
 * @param [artifacts] A map of artifacts returned from the backend.
 * @param [backendResponse] Additional data returned from the backend to the client.
 * @param [subjects] A list of subjects entitled to the returned artifacts.
 * @param [artifactRequest] The original [ArtifactRequest] that initiated this API request.
 */
public data class ArtifactResponse(
  val artifacts: JsonObject,
  val backendResponse: JsonObject?,
  val subjects: List<String>?,
  val artifactRequest: ArtifactRequest,
) {
  /**
   * backend_response and subjects default to null, so bodies without them still decode. artifacts
   * has no default and must be present.
   */
  @Serializable
  private data class JsonSuccessModel(
    val artifacts: JsonObject,
    @SerialName("backend_response") val backendResponse: JsonObject? = null,
    val subjects: List<String>? = null
  ) {
    fun toArtifactResponse(artifactRequest: ArtifactRequest) =
      ArtifactResponse(artifacts, backendResponse, subjects, artifactRequest)
  }

  @Serializable
  private data class JsonErrorModel(
    val error: String,
    val description: String? = null
  )

  public companion object {
    /**
     * The request is not in the JSON. It is attached after decoding so the response carries its
     * originating request. Malformed JSON or a missing artifacts field throws during decoding.
     */
    internal fun fromJson(json: String, artifactRequest: ArtifactRequest): ArtifactResponse {
      return JsonKeys.ignoreUnknownKeys.decodeFromString<JsonSuccessModel>(json)
        .toArtifactResponse(artifactRequest)
    }
  }
}
