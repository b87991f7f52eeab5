package r10.one.auth

/**
 * Thrown when the server failed to handle the request.
 *
 * @property statusCode HTTP status code of the error.
 */
public class ServerError(
    public val statusCode: Int, cause: Throwable? = null, message: String? = null,
    /** Error code reported by the server */
    public val errorCode: String? = null
) : NetworkError(message ?: "The server failed to handle the request (status code = $statusCode)", cause)
