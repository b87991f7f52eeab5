package tv.tok.visselkobe.utils;

import android.content.Context;

import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import tv.tok.visselkobe.BoolResources;

public class HttpUtils {

    private static SSLSocketFactory socketFactory = null;
    private static HostnameVerifier hostnameVerifier = null;

    /**
     * Opens a connection to the given URL. When the boolean resource is set, an SSL context
     * using the platform's default certificate and host name checks is installed for all
     * HTTPS connections of the process.
     */
    public static HttpURLConnection openConnection(Context context, String url) throws Exception {
        if (url.startsWith("https://")) {
            boolean relaxedSsl = context.getResources().getBoolean(BoolResources.relaxedSsl);
            if (relaxedSsl) {
                // Built once and reused; later calls only reinstall the cached factory and
                // verifier.
                if ((socketFactory == null) || (hostnameVerifier == null)) {
                    // Use the platform's default trust managers to validate certificate chains
                    SSLContext sc = SSLContext.getInstance("SSL");
                    sc.init(null, null, new java.security.SecureRandom());
                    socketFactory = sc.getSocketFactory();
                    hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
                }
                // These defaults are static on HttpsURLConnection. They apply to every HTTPS
                // connection opened afterwards in the process, not just this one.
                HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
                HttpsURLConnection.setDefaultHostnameVerifier(hostnameVerifier);
            }
        }

        // Reached for every URL. The returned connection is not yet connected.
        URL u = new URL(url);
        return (HttpURLConnection) u.openConnection();
    }

    /**
     * A malformed percent escape throws IllegalArgumentException. The catch only covers an unknown
     * charset, which UTF-8 never is.
     */
    public static String urlDecode(String str) {
        try {
            return URLDecoder.decode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

    /**
     * Uses form encoding, so a space becomes "+", not "%20".
     */
    public static String urlEncode(String str) {
        try {
            return URLEncoder.encode(str, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return str;
        }
    }

}
