/*
 * Base for requests sent to an endpoint: the constructor fills a header map from the product name,
 * version and device details, and subclasses implement request with optional query and required
 * body parameters, reporting through StatusCallback.
 */
package experiments.api;

import java.util.HashMap;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class BaseRequest {
    @NotNull
    public final HashMap<String, String> headers;
    public final String productName;
    public final String version;

    public abstract void request(
            @NotNull String endpoint,               // String parameter (non-null)
            @Nullable HashMap<String, String> queryParams, // Nullable map
            @NotNull HashMap<String, String> bodyParams,   // Non-null map
            @NotNull StatusCallback callback        // Non-null callback
    );

    public BaseRequest(@NotNull String productName, @NotNull String version) {
        this.productName = productName;
        this.version = version;

        // Initialize the headers map
        this.headers = new HashMap<>();
        this.headers.put("appVersion", this.version);
        headers.put("sdkVersion", "3.0.0");
        // For product "App", version "2.1", Android release "13" and model "Pixel 7", this gives
        // "App/2.1 Android/13 (Pixel 7)".
        headers.put("userAgent",
                this.productName + "/" +
                        this.version + " Android/" +
                        android.os.Build.VERSION.RELEASE +
                        " (" +
                        android.os.Build.MODEL +
                        ")");
    }
}
