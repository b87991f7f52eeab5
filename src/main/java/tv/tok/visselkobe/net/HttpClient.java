package tv.tok.visselkobe.net;

import android.content.Context;
import android.util.Log;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.utils.HttpUtils;
import tv.tok.visselkobe.utils.IoUtils;

/**
 * Simple HTTP client with on-disk request/response caching
 */
public class HttpClient
{
    /**
     * cacheInitialized is read and written only under cacheLock, so the cache is created once per
     * process even when requests start on several threads at once.
     */
    private static final Object cacheLock = new Object(); // guards the lazy creation of the disk cache
    private static DiskCache diskCache;
    private static boolean cacheInitialized = false;

    /**
     * Thread.interrupted() clears the interrupt flag, so each check turns one pending interrupt
     * into an InterruptedException only once.
     */
    private static void checkInterrupted() throws InterruptedException {
        if (Thread.interrupted())
            throw new InterruptedException();
    }

    /**
     * The Context of the first call decides the cache directory. Later calls reuse that cache
     * whatever Context they pass.
     */
    private static void initCache(Context context) {
        synchronized (cacheLock) {
            if (!cacheInitialized) {
                diskCache = new DiskCache(context, "toktv-http-client", 30*1024*1024); // 30 MB
                cacheInitialized = true;
            }
        }
    }

    public static Response get(Context context, String url, RequestConfig config)
            throws InterruptedException, IOException {
        return execute(context, url, config, null);
    }

    /**
     * Executes an HTTP request, including a potential cache interaction.
     *
     * The request is identified by an URL and a method. Possibly, a set of parameters or of headers values
     * can be specified as well. Those parameters are passed in the query string when using a GET request,
     * or in the body of the request when performing a POST.
     *
     * A caching mechanism is used to reduce network usage and latency. Successful requests can be cached;
     * each cache entry will be stored as a file within the application cache directory.
     *
     * The caching mechanism stores the "Date" and "Etag" response headers and sends them back in the
     * "If-Modified-Since" and "If-None-MatchInfo" request headers, allowing the server to return a
     * 304 (Not Modified) response if no modification has occurred.
     *
     * Default caching behavior is modified by the fields in the RequestConfig configuration object:
     * maxAgeMillis, maxStaleMillis, useCache, useNetwork.
     *
     * @param url The resource location
     * @param config The configuration parameters object for the request
     * @return A valid response; note that a request is considered to be successfully executed only if the
     * status code is 200, or 304 when a cached copy exists. Redirects are followed automatically.
     * @throws InterruptedException The wrapping thread has been explicitly interrupted.
     * @throws IOException A network/file-system error occurred, or the response status code was not 200.
     */
    public static Response execute(Context context, String url, RequestConfig config, ProgressListener listener)
            throws InterruptedException, IOException {

        initCache(context);

        long currentTime = System.currentTimeMillis();
        // The key is built from the method, the url as passed in and, when present, config.params,
        // so requests that differ only in their parameters do not share a cache entry.
        String cacheKey = config.method.name() + ' ' + url;
        if (config.params!=null && config.params.size()>0)
            cacheKey = cacheKey + ' ' + config.params;
        Log.d("VK.HttpClient", "Request: " + cacheKey);

        // check cached values
        DiskCache.CacheEntry entry = null;
        if (config.useCache) {
            try {
                entry = diskCache.get(cacheKey);
            } catch (IOException e) {
                e.printStackTrace();
                // A cache file that cannot be parsed is deleted, and the request goes on as a
                // cache miss.
                diskCache.remove(cacheKey);
            }
        }

        checkInterrupted();

        // Age is measured from the cache file's last-modified time. Within maxAgeMillis the entry
        // is served without network, older than maxStaleMillis it is dropped, and in between it is
        // revalidated with the server. A value of -1 disables either limit. With the defaults, a
        // 2-minute-old entry is revalidated and a 40-day-old one is dropped.
        if (entry != null) {

            Log.d("VK.HttpClient", "Cache entry found for \"" + cacheKey + "\"");

            // check if local copy is still fresh
            if (config.maxAgeMillis > -1 && (currentTime-entry.getLastModified())<=config.maxAgeMillis) {
                Log.d("VK.HttpClient", "No request will be performed, using fresh cache contents");
                Response response = new Response();
                Response.setBody(response, entry.getStream());
                // The length stays -1 (unknown) when the stored Length header is missing,
                // unparsable or below -1.
                Response.setContentLength(response, -1);
                if (entry.getHeaders().containsKey("Length")) {
                    try {
                        Response.setContentLength(response, Integer.parseInt(entry.getHeaders().get("Length")));
                    }
                    catch(NumberFormatException ignore) { }
                    if (Response.getContentLength(response)<-1) {
                        Response.setContentLength(response, -1);
                    }
                }
                return response;
            } else if (config.maxStaleMillis > -1 && (currentTime-entry.getLastModified())>config.maxStaleMillis) {
                Log.d("VK.HttpClient", "Cache entry found, but it is discarded since too old");
                // The entry is dropped, so its open body stream must be closed here.
                IoUtils.closeInputStream(entry.getStream());
                entry = null;
            } else {
                Log.d("VK.HttpClient", "Cache entry found, but its validity has to be checked with the server");
            }
        }

        // prepare query string
        String queryString = null;
        // Keys and values are URL-encoded as UTF-8 and joined with '&' in the map's iteration
        // order. For example, {a=1, b=x y} gives "a=1&b=x+y".
        if (config.params!=null && config.params.size()>0) {
            StringBuilder q = new StringBuilder();
            for (Map.Entry<String,String> param : config.params.entrySet()) {
                if (q.length()>0) q.append('&');
                q.append(URLEncoder.encode(param.getKey(), "UTF-8"));
                q.append('=');
                q.append(URLEncoder.encode(param.getValue(), "UTF-8"));
            }
            queryString = q.toString();
        }

        // add query string
        if (queryString!=null && Method.GET.equals(config.method)) {
            // For GET the parameters are appended to the url. With no '?' a '?' is added, a
            // trailing '?' is followed directly, and otherwise '&' is used. For example, "/p?x=1"
            // with "a=1" becomes "/p?x=1&a=1".
            int p = url.indexOf('?');
            if (p==-1)
                url = url + '?' + queryString;
            else if (p==url.length()-1)
                url = url + queryString;
            else
                url = url + '&' + queryString;
        }

        checkInterrupted();

        // execute connection
        if (!config.useNetwork)
            throw new IOException("useNetwork is false, but no local copy in cache is found");
        // setFollowRedirects is a static default and applies to every HttpURLConnection created
        // afterwards in the process.
        HttpURLConnection.setFollowRedirects(true);
        HttpURLConnection conn;
        try {
            conn = HttpUtils.openConnection(context, url);
        }
        catch (Exception e) {
            Log.w("VK.HttpClient", "error while opening connection to URL: " + url, e);
            throw new IOException("error while opening connection to URL: " + url, e);
        }
        conn.setConnectTimeout(10000); // 10x1000ms = 10s
        conn.setReadTimeout(10000); // 10x1000ms = 10s
        conn.setRequestMethod(config.method.name());

        // set headers
        {
            // The header is built from the default locale. ja_JP gives "ja-JP,ja;q=0.8", a locale
            // with no country gives just "ja", and an empty language sends no header.
            Locale locale = Locale.getDefault();
            String val = locale.getLanguage();
            if (val.length()>0) {
                String country = locale.getCountry();
                if (country.length()>0)
                    val = val + '-' + country.toUpperCase(locale) + ',' + val + ";q=0.8";
                conn.setRequestProperty("Accept-Language", val);
            }
        }

        conn.setRequestProperty("User-Agent", AppState.userAgent);

        // The stored Date and Etag values are sent back so the server can answer 304 instead of
        // resending the body.
        if (entry!=null) {
            Map<String,String> headers = entry.getHeaders();
            if (headers!=null) {
                String val = headers.get("Date");
                if (val!=null) {
                    conn.setRequestProperty("If-Modified-Since", val);
                    Log.d("VK.HttpClient", "Client request If-Modified-Since header value: " + val);
                }
                val = headers.get("Etag");
                if (val!=null) {
                    conn.setRequestProperty("If-None-MatchInfo", val);
                    Log.d("VK.HttpClient", "Client request If-None-MatchInfo header value: " + val);
                }
            }
        }

        // max-age=0 asks intermediate caches to revalidate rather than serve a stored copy.
        conn.setRequestProperty("Cache-Control", "max-age=0");

        // Caller headers are set last, so they replace any header of the same name set above.
        if (config.headers!=null && config.headers.size()>0) {
            for (Map.Entry<String,String> header : config.headers.entrySet()) {
                conn.setRequestProperty(header.getKey(), header.getValue());
            }
        }

        // write query string into the request body
        if (queryString!=null && Method.POST.equals(config.method)) {
            // The writer uses the default charset, but the URL-encoded query string is plain
            // ASCII.
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            BufferedWriter bw = null;
            try {
                bw = new BufferedWriter(new OutputStreamWriter(conn.getOutputStream()));
                bw.write(queryString);
                bw.flush();
            }
            finally {
                IoUtils.closeWriter(bw);
            }
        }

        checkInterrupted();

        // get the response code
        int code = conn.getResponseCode();

        // use cached values if entry has still valid (not modified)
        if (entry!=null) {
            // On 304 the cached body is reused. touch() resets the age, so the entry counts as
            // fresh for another maxAgeMillis and moves to the back of the eviction order.
            if (code==304) {
                Log.d("VK.HttpClient", "Cache entry has been validated by the server, using cached contents");
                // file is up to date - use only this file
                entry.touch();
                Response response = new Response();
                Response.setBody(response, entry.getStream());
                Response.setContentLength(response, -1);
                if (entry.getHeaders().containsKey("Length")) {
                    try {
                        Response.setContentLength(response, Integer.parseInt(entry.getHeaders().get("Length")));
                    }
                    catch(NumberFormatException ignore) { }
                    if (Response.getContentLength(response)<-1) {
                        Response.setContentLength(response, -1);
                    }
                }
                return response;
            } else {
                Log.d("VK.HttpClient", "Cache entry has not been validated by the server, new contents will be downloaded");
            }
        }

        // close previously opened cache entry if any
        if (entry!=null) {
            // Any entry still open here is being replaced by a new download, so its stream is
            // closed.
            IoUtils.closeInputStream(entry.getStream());
        }

        // check response code (should be 200)
        if (code!=200) {
            // Every status other than 200 is an error here, including a 304 when no cached entry
            // was sent.
            throw new IOException("response code " + code);
        }

        // read response
        int len = conn.getContentLength();
        // With caching, the whole body is first copied to disk and then re-read from the cache, so
        // the caller gets a file stream rather than the network stream. 5% is reported at the
        // start, and the download maps 0–100 onto 5–100.
        if (config.useCache) {
            if (listener!=null)
                listener.reportProgress(5);
            Map<String,String> headers = new HashMap<>();
            // Length is stored only when the server declared it; otherwise readers of the entry
            // see -1.
            if (len>=0)
                headers.put("Length", String.valueOf(len));
            String val = conn.getHeaderField("Date");
            String etag = conn.getHeaderField("Etag");
            Log.d("VK.HttpClient", "Server response Date header value: " + val);
            Log.d("VK.HttpClient", "Server response Etag header value: " + etag);
            if (val!=null)
                headers.put("Date", val);
            if (etag!=null)
                headers.put("Etag", etag);
            InputStream inputStream = null;
            OutputStream cacheStream = null;
            boolean completed = false;
            try {
                inputStream = conn.getInputStream();
                cacheStream = diskCache.openForWrite(cacheKey, headers);
                ProgressListener subListener = null;
                if (listener!=null) {
                    subListener = listener.new SubListener(5, 100);
                }
                int totalLengthRead = 0;
                byte[] data = new byte[1024];
                int length;
                while ((length = inputStream.read(data))!=-1) {
                    checkInterrupted();
                    cacheStream.write(data, 0, length);
                    totalLengthRead += length;
                    // Per-chunk progress is skipped when the length is unknown or zero. With len
                    // 2000 and 1000 bytes read, p is 50, which the sub-listener reports as 5 +
                    // round(95 × 0.5) = 53.
                    if (len>0 && subListener!=null) {
                        int p = Math.round(totalLengthRead * 100.0F / len);
                        subListener.reportProgress(p);
                    }
                }
                completed = true;
            }
            catch (InterruptedException e) {
                // Interruption is rethrown unchanged; every other failure is wrapped as an
                // IOException.
                throw e;
            }
            catch (Exception e) {
                Log.w("VK.HttpClient", "error while reading response body", e);
                throw new IOException("error while reading response body", e);
            } finally {
                IoUtils.closeInputStream(inputStream);
                // Closing the cache stream is what moves the written temp file into the cache
                // entry's place.
                IoUtils.closeOutputStream(cacheStream);
                // An incomplete download must not remain as a cache entry.
                if (!completed && cacheStream!=null)
                    diskCache.remove(cacheKey);
            }
            Log.d("VK.HttpClient", "Cache entry has been created or updated for " + cacheKey);
            // return newly created cache entry
            checkInterrupted();
            if (listener!=null)
                listener.reportProgress(100);
            try {
                Response response = new Response();
                // The entry just written is read back. If it is already gone, get() returns null
                // and the failure surfaces as an IOException.
                Response.setBody(response, diskCache.get(cacheKey).getStream());
                Response.setContentLength(response, len);
                return response;
            }
            catch (Exception e) {
                throw new IOException("unable to retrieve fresh cache entry!");
            }
        }
        else {
            // return direct stream
            try {
                // Without caching, the caller receives the live connection stream and is
                // responsible for closing it.
                Response response = new Response();
                Response.setBody(response, conn.getInputStream());
                Response.setContentLength(response, len);
                return response;
            } catch (Exception e) {
                Log.w("VK.HttpClient", "error while reading response body", e);
                throw new IOException("error while reading response body", e);
            }
        }
    }


    /**
     * Parameters object for customizing a request execution
     */
    public static class RequestConfig {
        public Method method;
        public Map<String,String> params;
        public Map<String,String> headers;
        public boolean useCache = true;
        public boolean useNetwork = true;
        /**
         * A maxAgeMillis of -1 means cached copies are never served without contacting the server.
         */
        public long maxAgeMillis = 60*1000; // 1 minute
        /**
         * A maxStaleMillis of -1 keeps cached copies regardless of their age.
         */
        public long maxStaleMillis = 30L*24*60*60*1000; // 30 days
        public RequestConfig() {
            method = Method.GET;
            params = null;
            headers = null;
        }
    }

    public enum Method {
        GET, POST
    }


    /**
     * Only this package can fill a response through the static setters; callers can only read the
     * body.
     */
    public static class Response {
        private InputStream body;
        private int contentLength;

        static int getContentLength(Response response) {
            return response.contentLength;
        }

        static void setBody(Response response, InputStream body) {
            response.body = body;
        }

        static void setContentLength(Response response, int contentLength) {
            response.contentLength = contentLength;
        }

        public InputStream getBody() {
            return body;
        }
    }


    public abstract static class ProgressListener
    {
        protected abstract void onProgress(int percentage);

        // maps the progress of a sub-task onto the [start, end] range of this listener
        private class SubListener extends ProgressListener
        {
            private int start, end;

            SubListener(int start, int end) {
                this.start = start;
                this.end = end;
            }

            @Override
            protected void onProgress(int percentage)
            {
                // Maps 0–100 onto start..end of the outer listener. With start 5 and end 100, 50%
                // becomes 53.
                ProgressListener.this.reportProgress(start + Math.round((end-start)*percentage/100.0F));
            }
        }

        private void reportProgress(int percentage) {
            onProgress(percentage);
        }
    }
}
