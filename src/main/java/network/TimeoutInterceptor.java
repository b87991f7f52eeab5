/*
 * Lets each request set its own connect, read and write timeouts, in milliseconds, through headers
 * named connect_timeout, read_timeout and write_timeout. The headers are removed before the
 * request goes further down the chain. A missing or unparseable header keeps the timeout the chain
 * already had.
 */
package network;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import org.jetbrains.annotations.Contract;

public class TimeoutInterceptor implements Interceptor {
    @Contract(" -> new")
    public static TimeoutInterceptor create() {
        return new TimeoutInterceptor();
    }

    private int parseTimeoutHeader(Request request, String name, int originalValue) {
        String header = request.header(name);
        // For example, "30000" gives 30000; an empty header or "abc" returns originalValue.
        if (header == null || header.isEmpty()) {
            return originalValue;
        }
        try {
            return Integer.parseInt(header);
        } catch (Exception e) {
            return originalValue;
        }
    }

    private Request stripTimeoutHeaders(Request request) {
        String connectTimeout = request.header("connect_timeout");
        String readTimeout = request.header("read_timeout");
        String writeTimeout = request.header("write_timeout");
        // With none of the headers present, the same request object is passed on and no copy is
        // made.
        if (connectTimeout == null && readTimeout == null && writeTimeout == null) {
            return request;
        } else {
            Request.Builder builder = request.newBuilder();
            if (connectTimeout != null) {
                builder.removeHeader("connect_timeout");
            }
            if (readTimeout != null) {
                builder.removeHeader("read_timeout");
            }
            if (writeTimeout != null) {
                builder.removeHeader("write_timeout");
            }
            return builder.build();
        }
    }

    @Override
    public Response intercept(Chain chain) throws IOException {
        int connectTimeout = chain.connectTimeoutMillis();
        int readTimeout = chain.readTimeoutMillis();
        int writeTimeout = chain.writeTimeoutMillis();
        Request request = chain.request();
        Request nextRequest = stripTimeoutHeaders(request);
        // Parsed from the original request, because the stripped copy no longer has these headers.
        connectTimeout = parseTimeoutHeader(request, "connect_timeout", connectTimeout);
        readTimeout = parseTimeoutHeader(request, "read_timeout", readTimeout);
        writeTimeout = parseTimeoutHeader(request, "write_timeout", writeTimeout);
        // Each with call returns a new chain, so the overrides apply only to this request. For
        // example, with OkHttp's 10-second defaults and read_timeout "30000", reads get 30000 ms
        // while connect and write stay at 10000 ms.
        return chain.withConnectTimeout(connectTimeout, TimeUnit.MILLISECONDS)
                .withReadTimeout(readTimeout, TimeUnit.MILLISECONDS)
                .withWriteTimeout(writeTimeout, TimeUnit.MILLISECONDS)
                .proceed(nextRequest);
    }
}
