/*
 * Turns transport failures and non-2xx responses into RequestError. The State records the kind of
 * failure: Network, MAINTENANCE, Unknown or Api. Successful responses pass through unchanged.
 */
package network;

import com.google.gson.Gson;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.jetbrains.annotations.Contract;

import tv.tok.visselkobe.model.Errors;
import tv.tok.visselkobe.remote.ticket.RequestError;
import tv.tok.visselkobe.utils.CollectionUtils;
import tv.tok.visselkobe.utils.NullSafeUtils;

public class ErrorInterceptor implements Interceptor {
    @Contract(" -> new")
    public static ErrorInterceptor create() {
        return new ErrorInterceptor();
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        Response response;
        try {
            response = chain.proceed(chain.request());
        } catch (IOException e) {
            // The original IOException is dropped; only the Network state is kept.
            throw new RequestError(RequestError.State.Network);
        }
        if (response.isSuccessful()) {
            return response;
        }
        // 503 is checked before the general 5xx branch; otherwise it would be reported as Unknown.
        if (response.code() == 503) {
            throw new RequestError(RequestError.State.MAINTENANCE);
        } else if (response.code() >= 500) {
            throw new RequestError(RequestError.State.Unknown);
        } else {
            // Covers every unsuccessful code below 500, for example 404.
            ResponseBody body = response.body();
            if (body == null) {
                throw new RequestError(RequestError.State.Unknown);
            }
            Errors.ErrorModel reason = null;
            try {
                // Reading the body consumes it. Any parse or read exception leaves reason null, so
                // the error falls through to Unknown.
                String json = body.string();
                Gson gson = ApiFactory.getGson();
                Errors errorBody = gson.fromJson(json, Errors.class);
                // Only the first entry of the error list is used. A missing body object or an
                // empty list also gives null.
                reason = CollectionUtils.firstOrNull(NullSafeUtils.mapIfPresent(errorBody, Errors::getErrors));
            } catch (Exception ignored) {
            }
            if (reason == null) {
                throw new RequestError(RequestError.State.Unknown);
            }
            // An Api error carries the server's message and the response.
            throw new RequestError(RequestError.State.Api, reason.getMessage(), response);
        }
    }
}
