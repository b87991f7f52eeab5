/*
 * Builds Retrofit services that share one lenient Gson and one OkHttpClient. Holder classes create
 * each of these lazily on first use. The client's interceptor order is: in debug builds a
 * body-level logging interceptor first, then ErrorInterceptor, then TimeoutInterceptor.
 * createService builds a new Retrofit on every call but reuses the shared client and converter.
 * Because no call adapter factory is added, services use Retrofit's built-in Call return type.
 */
package network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import org.jetbrains.annotations.Contract;

import retrofit2.CallAdapter;
import retrofit2.Converter;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.BooleanConstants;

public class ApiFactory {
    private static class GsonHolder {
        private static final Gson gson = defaultGson();

        static Gson getGson() {
            return gson;
        }
    }

    private static class ClientHolder {
        /**
         * Order matters here. ErrorInterceptor's proceed runs through TimeoutInterceptor, so the
         * per-request timeouts apply to calls whose failures ErrorInterceptor then converts. In
         * debug builds the logging interceptor sits outside both, so it logs the thrown
         * RequestError.
         */
        private static final OkHttpClient client = createClient(new Interceptor[]{ErrorInterceptor.create(), TimeoutInterceptor.create()});

        static OkHttpClient getClient() {
            return client;
        }
    }

    static Gson defaultGson() {
        return buildGson();
    }

    static OkHttpClient createClient(Interceptor[]  interceptors) {
        return buildClient(interceptors);
    }

    @Contract(" -> new")
    private static Gson buildGson() {
        // Lenient parsing accepts JSON that strict mode rejects, such as unquoted names.
        return new GsonBuilder().setLenient().create();
    }

    private static OkHttpClient buildClient(Interceptor... interceptors) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        if (BooleanConstants.DEBUG) {
            // Added only when DEBUG is true. BODY level logs request and response headers and
            // bodies through AppState.
            HttpLoggingInterceptor logging = new HttpLoggingInterceptor(httpLog -> logHttp(httpLog));
            logging.setLevel(HttpLoggingInterceptor.Level.BODY);
            builder.addInterceptor(logging);
        }
        for (Interceptor interceptor : interceptors) {
            builder.addInterceptor(interceptor);
        }
        return builder.build();
    }

    @Contract("_ -> new")
    public static Retrofit createRetrofit(String baseUrl) {
        return buildRetrofit(baseUrl, defaultClient(), defaultConverterFactory(), defaultCallAdapterFactory());
    }

    @Contract("_, _, _, _ -> new")
    public static Retrofit buildRetrofit(String baseUrl, OkHttpClient client, Converter.Factory converterFactory, CallAdapter.Factory callAdapterFactory) {
        Retrofit.Builder builder = new Retrofit.Builder().baseUrl(baseUrl).client(client).addConverterFactory(converterFactory);
        // Null means no adapter factory is added, and Retrofit falls back to its default Call
        // adapter.
        if (callAdapterFactory != null) {
            builder.addCallAdapterFactory(callAdapterFactory);
        }
        return builder.build();
    }

    public static <T> T createService(String baseUrl, Class<T> serviceClass) {
        // Each call builds a new Retrofit, so callers should keep the returned service rather than
        // create it per request.
        return createRetrofit(baseUrl).create(serviceClass);
    }

    public static CallAdapter.Factory defaultCallAdapterFactory() {
        return null;
    }

    @Contract(" -> new")
    public static Converter.Factory defaultConverterFactory() {
        return GsonConverterFactory.create(getGson());
    }

    public static Gson getGson() {
        return GsonHolder.getGson();
    }

    private static void logHttp(String message) {
        AppState.logDebug("OkHttpLog", message);
    }

    public static OkHttpClient defaultClient() {
        return ClientHolder.getClient();
    }
}
