/*
 * Wraps three Retrofit service interfaces in suspend methods that run each call through a shared
 * executor. The executor retries some server errors with exponential backoff and turns HTTP
 * failures into a GeoSdkException. Each public method builds a Call from its service and hands it
 * to RetrofitRequestExecutor.executeRequest with retries enabled. The executor runs the call
 * synchronously and repeats it after listed 5xx codes, up to ApiDataHolder.apiRetry extra
 * attempts. It builds error messages by parsing the error body with Retrofit's converters, and any
 * Exception that escapes is wrapped in a new GeoSdkException.
 */
package com.valvilio.geosdk.api

import com.valvilio.geosdk.data.ApiDataHolder
import com.valvilio.geosdk.data.EventJson
import com.valvilio.geosdk.data.GeofenceFetchRequest
import com.valvilio.geosdk.data.GeofenceFetchResponse
import com.valvilio.geosdk.data.GeofenceLastUpdatedTimeResponseWrapper
import com.valvilio.geosdk.data.IngestionResponseWrapper
import com.valvilio.geosdk.exception.GeoSdkException
import com.squareup.moshi.JsonClass

import java.net.HttpURLConnection

import kotlin.math.pow

import kotlinx.coroutines.delay

import okhttp3.ResponseBody

import retrofit2.Call
import retrofit2.Converter
import retrofit2.HttpException
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.create

/**
 * The services default to instances created from the given Retrofit, so callers can pass their own
 * implementations instead.
 */
class ApiClient(
    retrofit: Retrofit,
    private val requestExecutor: RetrofitRequestExecutor = RetrofitRequestExecutor(retrofit),
    private val dataIngestionApi: DataIngestionApi = retrofit.create(),
    private val geofenceFetchApi: GeofenceFetchApi = retrofit.create(),
    private val geofenceUpdateApi: GeofenceUpdateApi = retrofit.create()
) {
    /**
     * Builds the Retrofit instance from credentials and a logging flag, then delegates to the
     * primary constructor.
     */
    internal constructor(
        apiType: String,
        rasAppId: String,
        subscriptionKey: String,
        logging: Boolean
    ) : this(createRetrofitClient(apiType, rasAppId, subscriptionKey, logging))

    suspend fun postEvents(eventJson: EventJson): IngestionResponseWrapper{
        val call = dataIngestionApi.postEvents(eventJson)
        return requestExecutor.executeRequest(call, retryAllowed = true)
    }

    suspend fun fetchGeofences(geofenceModel: GeofenceFetchRequest): GeofenceFetchResponse {
        val call = geofenceFetchApi.fetchGeofences(geofenceModel)
        return requestExecutor.executeRequest(call, retryAllowed = true)
    }

    suspend fun getGeofenceLastUpdatedTime(): GeofenceLastUpdatedTimeResponseWrapper {
        val call = geofenceUpdateApi.getLastUpdatedTime()
        return requestExecutor.executeRequest(call, retryAllowed = true)
    }

    /**
     * Internal class to abstract the implementation of how network requests are made.
     *
     * @param retrofit used to fetch the converters for error bodies.
     */
    class RetrofitRequestExecutor(private val retrofit: Retrofit) {
        /**
         * Always throws rather than returning, so the callers' own throw is never reached. A 401
         * or 403 body is parsed as AuthErrorResponse, and every other code as HttpErrorResponse.
         */
        private fun <T> exceptionForHttpError(response: Response<T>): GeoSdkException {
            // With no error body there is nothing to parse, so a generic internal server error
            // exception is thrown.
            val error = response.errorBody() ?:
                throw com.valvilio.geosdk.exception.sdkExceptionForInternalServerError()

            throw when (response.code()) {
                HttpURLConnection.HTTP_UNAUTHORIZED, HttpURLConnection.HTTP_FORBIDDEN -> {
                    val converter = createErrorConvertor<AuthErrorResponse>(retrofit)
                    val errorMsg = convertAuthErrorToMsg(response, error, converter)
                    GeoSdkException(errorMsg)
                }
                else -> {
                    val converter = createErrorConvertor<HttpErrorResponse>(retrofit)
                    val errorMsg = convertStandardHttpErrorToMsg(response, error, converter)
                    GeoSdkException(errorMsg)
                }
            }
        }

        /**
         * The reified type supplies the class Retrofit needs to look up a body converter, and an
         * empty annotation array is passed.
         */
        private inline fun <reified T : ErrorResponse> createErrorConvertor(retrofit: Retrofit) =
            retrofit.responseBodyConverter<T>(T::class.java, arrayOfNulls(0))

        private fun convertAuthErrorToMsg(
            response: Response<*>,
            error: ResponseBody,
            converter: Converter<ResponseBody, AuthErrorResponse>
        ): String {
            //Try parsing the body as AuthErrorResponse
            val parsed = converter.convert(error)
            // Prefers the top-level message, then the nested data error. If neither exists, the
            // default text from errorMsgFromHttpException is used.
            val errorMsg = parsed?.message ?:
                //Fall back to the nested data error
                parsed?.data?.error
            return errorMsgFromHttpException(response, errorMsg)
        }

        private fun convertStandardHttpErrorToMsg(
            response: Response<*>,
            error: ResponseBody,
            converter: Converter<ResponseBody, HttpErrorResponse>
        ): String {
            //Try parsing the body as HttpErrorResponse
            val parsed = converter.convert(error)
            val errorMsg = parsed?.message ?:
                //Fall back to the nested data error
                parsed?.data?.error
            //Construct the error message for exception
            return errorMsgFromHttpException(response, errorMsg)
        }

        /**
         * Produces HttpException's own message followed by a colon and the server text, for
         * example "HTTP 503 Service Unavailable: busy".
         */
        private fun errorMsgFromHttpException(response: Response<*>, error: String?) =
            GeoSdkHttpException(response, error ?: "No error message provided by server.").message()

        /**
         * Retries stay off unless a caller asks for them.
         */
        suspend fun<T> executeRequest(call: Call<T>, retryAllowed: Boolean = false): T {
            try {
                return retryExponentialBackoff(call, shouldRetry = retryAllowed)
            } catch (e: Exception) {
                throw GeoSdkException(e)
            }
        }

        /**
         * Recursive: response is null on the first attempt and holds the previous failed response
         * on later ones, and retryTemp counts completed retries.
         */
        suspend fun<T> retryExponentialBackoff(
            call: Call<T>,
            response: Response<T>? = null,
            retryTemp: Int = 0,
            shouldRetry: Boolean
        ): T {
            val exponentialBackoffStatusCodes =
                setOf(500, 502, 503, 504, 522, 524) // Server error codes that are retried
            val innerResponse: Response<T>

            //Stop on a non-retryable http error, otherwise execute the call
            when {
                // A previous response whose code is outside the retryable set stops the loop at
                // once. For example, a 404 fails after the first attempt and is never repeated.
                response == null || response.code() in exponentialBackoffStatusCodes ->
                    innerResponse = call.execute()
                else -> throw exceptionForHttpError(response)
            }

            //Return on success or time out
            when {
                innerResponse.isSuccessful ->
                    return innerResponse.body() ?:
                        throw com.valvilio.geosdk.exception.sdkExceptionForInternalServerError()
                // With apiRetry set to 3, the call runs at most four times, for retryTemp 0
                // through 3, before the last failure is thrown.
                !shouldRetry || retryTemp >= ApiDataHolder.apiRetry ->
                    throw exceptionForHttpError(innerResponse)
            }

            //Retry if not timed out
            delay(2.0.pow(retryTemp).times(1000).toLong())
            // A Retrofit Call can be executed only once, so each retry runs a fresh clone.
            val newCall = call.clone()
            return retryExponentialBackoff(newCall, innerResponse, retryTemp + 1, shouldRetry)
        }
    }

    /**
     * Used only to build a message string: it keeps the status line from HttpException and appends
     * the server's text.
     */
    internal class GeoSdkHttpException(
        response: Response<*>,
        val errorMessage: String
    ) : HttpException(response) {
        override fun message() = "${super.message()}: $errorMessage"
    }

    interface ErrorResponse { val message: String? }

    /**
     * Moshi generates the JSON adapter that Retrofit's converter uses to read this error body.
     */
    @JsonClass(generateAdapter = true)
    data class HttpErrorResponse(
        val status: String,
        override val message: String?,
        val data: DataErrorResponse?
    ) : ErrorResponse

    /**
     * Unlike HttpErrorResponse, data is non-null here and there is no status field.
     */
    @JsonClass(generateAdapter = true)
    data class AuthErrorResponse(
        val data: DataErrorResponse,
        override val message: String?
    ) : ErrorResponse

    data class DataErrorResponse(
        val error: String
    )
}
