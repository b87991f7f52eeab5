/*
 * Volley JSON request for the ticket API. Its Builder resolves the path against a themed URL
 * format, attaches App-Secret and TokenId headers, and wires in listeners. Results pass through
 * two layers: the static handleResponse and handleError turn Volley results into either a JSON
 * success or a RequestError, then the Builder's deliverResponse and deliverError forward them to
 * the caller. Headers are fixed at build time, and each request gets a 10-second timeout with no
 * retries.
 */
package tv.tok.visselkobe.remote.ticket;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import common.ErrorListener;
import common.TokenSource;

import org.json.JSONException;
import org.json.JSONObject;

import tv.tok.visselkobe.ThemeIds;
import tv.tok.visselkobe.remote.ticket.RequestError.ErrorCode;
import tv.tok.visselkobe.remote.ticket.RequestError.State;
import tv.tok.visselkobe.utils.JsonUtils;
import tv.tok.visselkobe.utils.PayloadDecryptor;

public class TicketRequest extends JsonObjectRequest {
    /**
     * This map is returned as is by getHeaders, so every header in it goes out with the request.
     */
    private final Map<String, String> headers;

    public static class Builder {
        private final Context context;
        private int method;
        private String url;
        private JSONObject body;
        private Map<String, String> headers;
        private Map<String, String> extraHeaders;
        private ErrorListener errorListener;
        private TokenSource<JSONObject> responseListener;

        /**
         * The path is the only format argument; for example, a format like "base/%s" with
         * "tickets" gives "base/tickets".
         */
        private String resolveUrl(String path) {
            return this.context.getString(ThemeIds.apiUrlFormat, new Object[]{path});
        }

        /**
         * Default headers read TicketApi's login token at build time, not at send time.
         */
        private Map<String, String> defaultHeaders() {
            return buildHeaders(TicketApi.getLoginToken());
        }

        private Map<String, String> buildHeaders(String tokenId) {
            Map<String, String> headers = new HashMap<>();
            Context context = this.context;
            // App-Secret carries the decrypted form of the themed secret, computed anew each time
            // headers are built.
            headers.put("App-Secret", PayloadDecryptor.decrypt(context, context.getString(ThemeIds.appSecret)));
            headers.put("TokenId", tokenId);
            return headers;
        }

        /**
         * If the caller's listener throws, the exception becomes an Unknown RequestError carrying
         * its message. That path calls errorListener without a null check, so it relies on an
         * error listener being set.
         */
        private void deliverResponse(JSONObject response) {
            TokenSource<JSONObject> responseListener = this.responseListener;
            if (responseListener != null) {
                try {
                    responseListener.onResult(response);
                } catch (Exception e) {
                    this.errorListener.onError(new RequestError(State.Unknown, e.getMessage()));
                }
            }
        }

        private void deliverError(RequestError error) {
            ErrorListener errorListener = this.errorListener;
            if (errorListener != null) {
                errorListener.onError(error);
            }
        }

        public Builder(Context context) {
            // Method 0 is Volley's GET, which is used unless setMethod changes it.
            this.method = 0;
            this.context = context;
        }

        /**
         * Extra headers are kept apart from the base headers and merged at build. They therefore
         * survive a later withToken call and override same-named base headers; for example,
         * addHeader("TokenId","x") replaces the token.
         */
        public Builder addHeader(String key, String value) {
            if (this.extraHeaders == null) {
                this.extraHeaders = new HashMap<>();
            }
            this.extraHeaders.put(key, value);
            return this;
        }

        /**
         * This replaces the default headers, so build will not read TicketApi's login token.
         */
        public Builder withToken(String tokenId) {
            this.headers = buildHeaders(tokenId);
            return this;
        }

        public TicketRequest build() {
            Map<String, String> headers = this.headers;
            // Without withToken, the default headers are built here, using the login token current
            // at this moment.
            if (headers == null) {
                headers = defaultHeaders();
            }
            Map<String, String> extraHeaders = this.extraHeaders;
            if (extraHeaders != null) {
                headers.putAll(extraHeaders);
            }
            // The listeners are the Builder's own methods, and they read the Builder's listener
            // fields only when a result arrives. So the request keeps this Builder alive, and
            // setters called after build still take effect.
            return new TicketRequest(this.method, this.url, headers, this.body, r -> {
                deliverResponse(r);
            }, e2 -> {
                deliverError(e2);
            });
        }

        public Builder setMethod(int method) {
            this.method = method;
            return this;
        }

        public Builder setErrorListener(ErrorListener errorListener) {
            this.errorListener = errorListener;
            return this;
        }

        public Builder setResponseListener(TokenSource<JSONObject> responseListener) {
            this.responseListener = responseListener;
            return this;
        }

        public Builder setBody(JSONObject body) {
            this.body = body;
            return this;
        }

        /**
         * The URL is resolved right away. If setUrl is never called, the request is built with a
         * null URL.
         */
        public Builder setUrl(String customPath) {
            this.url = resolveUrl(customPath);
            return this;
        }
    }

    public static Builder builder(Context context) {
        return new Builder(context);
    }

    public TicketRequest(int method, String url, Map<String, String> headers, JSONObject body, Response.Listener<JSONObject> listener, ErrorListener errorListener) {
        super(method, url, body, r -> {
            handleResponse(listener, errorListener, r);
        }, e -> {
            handleError(errorListener, e);
        });
        this.headers = headers;
        // The retry policy gives a 10000 ms timeout, 0 retries and a backoff multiplier of 1.0, so
        // each request makes exactly one attempt.
        setRetryPolicy(new DefaultRetryPolicy(10000, 0, 1.0f));
    }

    private static void handleResponse(Response.Listener<JSONObject> responseListener, ErrorListener errorListener, JSONObject response) {
        try {
            // A body with "success" true goes to the listener. Anything else becomes an API error
            // carrying "error_msg"; for example, {"success":false,"error_msg":"m"} yields
            // State.Api with message "m".
            if (JsonUtils.optBoolean(response, "success")) {
                if (responseListener != null) {
                    responseListener.onResponse(response);
                    // If there is no response listener, a successful body is silently dropped.
                    return;
                }
                return;
            }
            if (errorListener != null) {
                errorListener.onError(new RequestError(State.Api, JsonUtils.optString(response, "error_msg")));
            }
        } catch (JSONException e) {
            if (errorListener != null) {
                errorListener.onError(new RequestError(State.Unknown, e.getMessage()));
            }
        }
    }

    private static void handleError(ErrorListener errorListener, VolleyError error) {
        if (errorListener != null) {
            // Connection and timeout failures become State.Network. Other failures that have an
            // HTTP response in the 400–499 range have their body parsed, and a body that cannot be
            // parsed gives State.Unknown. All remaining cases, such as a 500 or a missing
            // response, fall through to State.Unknown with Volley's message.
            if (!(error instanceof NetworkError) && !(error instanceof TimeoutError)) {
                NetworkResponse res = error.networkResponse;
                if (res != null) {
                    int httpCode = res.statusCode;
                    if (httpCode >= 400 && httpCode < 500) {
                        // The body bytes are decoded with the platform default charset, which is
                        // UTF-8 on Android.
                        String resBody = new String(res.data);
                        RequestError error2;
                        try {
                            JSONObject jsonObject = new JSONObject(resBody);
                            String errorMsg = JsonUtils.optString(jsonObject, "error_msg");
                            String errorCode = JsonUtils.optString(jsonObject, "error_code");
                            ErrorCode code = ErrorCode.Ignored;
                            // Only the code "ER1001" is recognised; any other code, or none,
                            // becomes Ignored while keeping the server message.
                            if ("ER1001".equals(errorCode)) {
                                code = ErrorCode.ER1001;
                            }
                            error2 = new RequestError(State.Api, code, errorMsg);
                        } catch (JSONException e) {
                            error2 = new RequestError(State.Unknown, e.getMessage());
                        }
                        errorListener.onError(error2);
                        return;
                    }
                }
                errorListener.onError(new RequestError(State.Unknown, error.getMessage()));
                return;
            }
            errorListener.onError(new RequestError(State.Network));
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return this.headers;
    }
}
