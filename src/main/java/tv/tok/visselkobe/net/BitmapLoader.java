/*
 * Loads bitmaps from URLs on background threads, optionally downsampled to fit a width and height,
 * and keeps decoded bitmaps in a reference-counted memory cache. A cache hit is handed back at
 * once. Otherwise the request joins a pending load for the same URL in pendingLoads, which up to
 * two download workers process. A load that returns no bitmap moves, with all its requests, to
 * errorQueue, where up to three error workers try again with the network flag set and report
 * onError if that fails too. Successful results are posted through mainHandler to every callback,
 * each of which then owns one cache reference and must call release; the cleaner thread recycles
 * an entry a few seconds after its count reaches zero unless it is loaded again.
 */
package tv.tok.visselkobe.net;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.SystemClock;
import android.util.Log;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import tv.tok.visselkobe.utils.IoUtils;

public class BitmapLoader {

    /**
     * One load, waiting or running, shared by every request for its URL. requests and callbacks
     * grow together, and refCount counts the requests still attached. owningQueue names the queue
     * holding it and becomes null once a worker is done with it, which is what cancel checks.
     */
    private static class PendingLoad {
        private List<LoadRequest> requests;
        private List<Callback> callbacks;
        private volatile int refCount;
        private volatile List<PendingLoad> owningQueue;
        /**
         * Counts out-of-memory errors: below three the load is put back into its queue, at three
         * it is passed to handle.
         */
        private volatile int failures;
        // request parameters
        private Context context;
        private String url;
        private int width;
        private int height;
        // worker
        private volatile boolean inProgress = false;
        /**
         * Set together with inProgress when a worker claims the load, so cancel knows which thread
         * to interrupt.
         */
        private volatile Thread worker = null;
    }

    /**
     * Handle for a queued load. enqueueFailure repoints pending when the load moves to the error
     * queue, so cancel acts on the entry that currently holds the request.
     */
    public static class LoadRequest {
        private volatile PendingLoad pending;
        private final Callback callback;
        private boolean cancelled;

        /**
         * Calls after the first do nothing. Locks are taken queue first, then load, the same order
         * the workers use. owningQueue is checked again inside them because the load may have
         * finished or moved since the unlocked read. If it is null, the result is already
         * delivered or about to be, and cancel has no effect.
         */
        public synchronized void cancel() {
            if (!cancelled) {
                cancelled = true;
                PendingLoad pending = this.pending;
                List<PendingLoad> queue = pending.owningQueue;
                if (queue != null) {
                    synchronized (queue) {
                        synchronized (pending) {
                            if (pending.owningQueue == queue) {
                                pending.requests.remove(this);
                                pending.callbacks.remove(callback);
                                // Example: two requests share a load; the first cancel drops the
                                // count to 1 and the load goes on, the second drops it to 0,
                                // removes the load and interrupts its worker.
                                pending.refCount--;
                                if (pending.refCount == 0) {
                                    queue.remove(pending);
                                    if (pending.inProgress) {
                                        pending.worker.interrupt();
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        private LoadRequest(PendingLoad pending, Callback callback) {
            this.pending = pending;
            this.callback = callback;
            this.cancelled = false;
        }
    }

    /**
     * refCount is the number of holders that have not called release; expiresAt is set when it
     * falls to zero and is read by the cleaner only while it is zero.
     */
    private static class CacheEntry {
        private Bitmap bitmap;
        private int refCount;
        private long expiresAt;
    }

    public interface Callback {
        void onBitmapLoaded(String url, Bitmap bitmap);

        void onError(String url);
    }

    /**
     * Wakes every 2.5 seconds and, under the memoryCache lock, evicts unreferenced entries whose
     * expiry has passed. Since release sets expiry 2.5 seconds ahead, an unreferenced bitmap
     * survives roughly 2.5 to 5 seconds, and a load in that window revives it.
     */
    private static class CacheCleaner extends Thread {
        @Override
        public void run() {
            int countdown = 0;
            while (true) {
                try {
                    // 2.5 secs
                    sleep(2500);
                } catch (InterruptedException e) {
                    // Clearing the field lets release start a new cleaner.
                    cleanerThread = null;
                    break;
                }
                long now = SystemClock.elapsedRealtime();
                synchronized (memoryCache) {
                    List<String> expired = new ArrayList<>();
                    for (Map.Entry<String, CacheEntry> e : memoryCache.entrySet()) {
                        CacheEntry ce = e.getValue();
                        if (ce.refCount == 0 && ce.expiresAt <= now) {
                            expired.add(e.getKey());
                        }
                    }
                    // Three rounds in a row with nothing to evict, about 7.5 seconds, end the
                    // thread.
                    if (expired.size() == 0) {
                        countdown++;
                        if (countdown == 3) {
                            // Cleared while memoryCache is locked, the same lock release holds
                            // when it tests the field, so release never relies on a cleaner that
                            // is about to quit.
                            cleanerThread = null;
                            break;
                        }
                    } else {
                        countdown = 0;
                        for (String key : expired) {
                            CacheEntry ce = memoryCache.remove(key);
                            // Only unreferenced entries are recycled, so a caller must not use a
                            // bitmap after releasing it.
                            ce.bitmap.recycle();
                            ce.bitmap = null;
                        }
                    }
                }
            }
        }
    }

    /**
     * Memory cache
     */
    private static final Map<String, CacheEntry> memoryCache = new HashMap<>();

    /**
     * Handler on which the callbacks are delivered.
     */

    private static final Handler mainHandler = new Handler();

    /**
     * Cleaner thread, started when a cached bitmap is no longer referenced. It stops after a few
     * rounds with nothing to evict.
     */

    private static Thread cleanerThread = null;


    /**
     * -1 for both bounds means no limit to cacheKey and loadBitmap.
     */
    public static LoadRequest load(Context context, String url, Callback callback) {
        return load(context, url, -1, -1, callback);
    }

    /**
     * Returns null on a cache hit: the callback has then run synchronously on the calling thread,
     * so callers must check for null before cancel. Otherwise the callback runs later through
     * mainHandler. Each onBitmapLoaded obliges one release call.
     */
    public static LoadRequest load(Context context, String url, int width, int height, Callback callback) {
        Bitmap bitmap = null;
        synchronized (memoryCache) {
            CacheEntry ce = memoryCache.get(cacheKey(url, width, height));
            if (ce != null) {
                // Counting the reference under the lock keeps the cleaner from recycling the
                // bitmap between lookup and callback.
                ce.refCount++;
                bitmap = ce.bitmap;
            }
        }
        if (bitmap != null) {
            callback.onBitmapLoaded(url, bitmap);
            return null;
        }
        // queue it
        return queueLoad(context, url, width, height, callback);
    }

    /**
     * Finds the entry by bitmap identity, scanning the whole cache, since callers hold only the
     * bitmap. An unknown bitmap, or one whose count is already zero, is ignored. Example: a bitmap
     * delivered to three callbacks has count 3; the third release sets it to zero and schedules
     * expiry.
     */
    public static void release(Bitmap bitmap) {
        synchronized (memoryCache) {
            for (Map.Entry<String, CacheEntry> e : memoryCache.entrySet()) {
                CacheEntry ce = e.getValue();
                if (ce.bitmap != bitmap) {
                    continue;
                }
                // found
                if (ce.refCount > 0) {
                    ce.refCount--;
                    if (ce.refCount == 0) {
                        ce.expiresAt = SystemClock.elapsedRealtime() + 2500L;
                        if (cleanerThread == null) {
                            // start the cleaner thread
                            cleanerThread = new CacheCleaner();
                            cleanerThread.start();
                        }
                    }
                }
                break;
            }
        }
    }

    /**
     * Only the URL is compared when joining an existing load, so all joined requests get the first
     * request's bounds. A new load wakes waiting workers and starts a download worker in the first
     * free slot; with both slots taken it waits for a running worker.
     */
    private static LoadRequest queueLoad(Context context, String url, int width, int height, Callback callback) {
        LoadRequest req;
        PendingLoad pending;
        synchronized (pendingLoads) {
            // try to find a pending load
            pending = null;
            for (PendingLoad pl : pendingLoads) {
                if (url.equals(pl.url)) {
                    pending = pl;
                    break;
                }
            }
            if (pending != null) {
                // reuse it
                req = new LoadRequest(pending, callback);
                pending.refCount++;
                pending.requests.add(req);
                pending.callbacks.add(callback);
            } else {
                // create a new pending load
                pending = new PendingLoad();
                req = new LoadRequest(pending, callback);
                pending.context = context;
                pending.url = url;
                pending.width = width;
                pending.height = height;
                pending.requests = new ArrayList<>();
                pending.callbacks = new ArrayList<>();
                pending.refCount = 1;
                pending.requests.add(req);
                pending.callbacks.add(callback);
                pending.owningQueue = pendingLoads;
                pending.inProgress = false;
                pending.worker = null;
                pending.failures = 0;
                pendingLoads.add(pending);
                pendingLoads.notifyAll();
                // spawn another downloader if needed
                for (int i = 0; i < downloaders.length; i++) {
                    if (downloaders[i] == null) {
                        DownloadWorker w;
                        downloaders[i] = w = new DownloadWorker(i);
                        w.start();
                        break;
                    }
                }
            }
        }
        return req;
    }

    /**
     * Fetches url with the cache enabled and network use set from the network argument, decodes
     * it, and stores the result with one reference owned by the caller. Any other failure,
     * including undecodable data, gives null; InterruptedException and OutOfMemoryError are passed
     * on so the worker can drop or retry the load.
     */
    private static CacheEntry loadBitmap(Context context, String url, int width, int height, boolean network) throws InterruptedException, OutOfMemoryError {
        Bitmap bitmap = null;
        InputStream is = null;
        try {
            HttpClient.RequestConfig rc = new HttpClient.RequestConfig();
            rc.useCache = true;
            rc.useNetwork = network;
            // One day is 86,400,000 ms and fifteen days 1,296,000,000 ms, both within int range.
            rc.maxAgeMillis = 24 * 3600 * 1000;
            rc.maxStaleMillis = 15 * 24 * 3600 * 1000;
            HttpClient.Response res = HttpClient.get(context, url, rc);
            is = res.getBody();
            if (is != null) {
                // With bounds, the body is fetched twice: once to read only the size, once to
                // decode with a sample size, because the first stream is consumed.
                if (width > 0 || height > 0) {
                    // get the image size, without allocating the bitmap
                    BitmapFactory.Options opts = new BitmapFactory.Options();
                    opts.inJustDecodeBounds = true;
                    BitmapFactory.decodeStream(is, null, opts);
                    is.close();
                    is = null;
                    int w = opts.outWidth;
                    int h = opts.outHeight;
                    // The size reads as -1 when it can't be determined; bitmap stays null and the
                    // load counts as failed.
                    if (w != -1 && h != -1) {
                        // halve the size until it fits the requested bounds
                        int sampleSize = 1;
                        // Example: a 1000x600 image with width 300 and no height halves to 500,
                        // then 250, so sampleSize is 4 and the bitmap is about 250x150.
                        while ((width > 0 && w > width) || (height > 0 && h > height)) {
                            sampleSize *= 2;
                            w /= 2;
                            h /= 2;
                        }
                        opts.inSampleSize = sampleSize;
                        opts.inJustDecodeBounds = false;
                        res = HttpClient.get(context, url, rc);
                        is = res.getBody();
                        bitmap = BitmapFactory.decodeStream(is, null, opts);
                    }
                } else {
                    bitmap = BitmapFactory.decodeStream(is);
                }
            }
        } catch (InterruptedException e) {
            throw e;
        } catch (OutOfMemoryError e) {
            throw e;
        } catch (Exception ex) {
            Log.w("VK.HttpBitmapLoader", "unable to download bitmap " + url, ex);
        } finally {
            IoUtils.closeInputStream(is);
        }

        if (bitmap != null) {
            // add to memory cache
            synchronized (memoryCache) {
                CacheEntry ce = new CacheEntry();
                ce.bitmap = bitmap;
                ce.refCount = 1;
                // The key includes the bounds, so one URL at different sizes is cached separately.
                memoryCache.put(cacheKey(url, width, height), ce);
                return ce;
            }
        }
        return null;
    }

    /**
     * Merges into an error entry for the same URL when one exists, so one retry serves every
     * request. Each LoadRequest is repointed at that entry so cancel finds it there, and failures
     * start again at zero. A new entry wakes error workers and starts one in the first free slot.
     */
    private static void enqueueFailure(Context context, String url, int width, int height, List<LoadRequest> requests, List<Callback> callbacks) {
        synchronized (errorQueue) {
            boolean merged = false;
            for (PendingLoad pl : errorQueue) {
                if (url.equals(pl.url)) {
                    // just add to the list
                    pl.refCount += requests.size();
                    pl.requests.addAll(requests);
                    pl.callbacks.addAll(callbacks);
                    for (LoadRequest r : requests) {
                        r.pending = pl;
                    }
                    merged = true;
                }
            }
            if (!merged) {
                // create a new entry
                PendingLoad pl = new PendingLoad();
                pl.context = context;
                pl.url = url;
                pl.width = width;
                pl.height = height;
                pl.requests = new ArrayList<>();
                pl.callbacks = new ArrayList<>();
                pl.refCount = requests.size();
                pl.requests.addAll(requests);
                pl.callbacks.addAll(callbacks);
                for (LoadRequest r : requests) {
                    r.pending = pl;
                }
                pl.owningQueue = errorQueue;
                pl.inProgress = false;
                pl.worker = null;
                pl.failures = 0;
                errorQueue.add(pl);
                errorQueue.notifyAll();
                // spawn another worker if needed
                for (int i = 0; i < errorWorkers.length; i++) {
                    if (errorWorkers[i] == null) {
                        errorWorkers[i] = new ErrorWorker(i);
                        errorWorkers[i].start();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Build the cache key.
     */

    private static String cacheKey(String url, int width, int height) {
        // Example: url "img a.png", width 100, height -1 gives "url=img+a.png&mw=100". Bounds of
        // zero or less are left out, so 0 and -1 give the same key. Every Java platform supports
        // UTF-8, so the fallback is not reached.
        String key;
        try {
            key = "url=" + URLEncoder.encode(url, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            key = "url=" + url;
        }
        if (width > 0) {
            key += "&mw=" + width;
        }
        if (height > 0) {
            key += "&mh=" + height;
        }
        return key;
    }

    /**
     * Loop shared by both pools: claims the first unclaimed load in its queue, loads it with
     * allowStale as the network flag, then delivers the bitmap, puts the load back after an
     * out-of-memory error, or passes it to handle.
     */
    private static abstract class LoaderThread extends Thread {
        private final int slot;
        private final boolean allowStale;
        private final List<PendingLoad> queue;
        private final Thread[] threads;

        protected abstract void handle(PendingLoad pl);

        private LoaderThread(int slot, boolean allowStale, List<PendingLoad> queue, Thread[] threads) {
            this.slot = slot;
            this.allowStale = allowStale;
            this.queue = queue;
            this.threads = threads;
        }

        @Override
        public final void run() {
            while (true) {
                // wait if required
                if (BitmapLoader.blockedUntil > 0) {
                    long wl = BitmapLoader.blockedUntil - SystemClock.elapsedRealtime();
                    if (wl > 100) {
                        try {
                            sleep(wl);
                        } catch (InterruptedException ex) {
                            // nothing
                        }
                    }
                    BitmapLoader.blockedUntil = 0;
                }
                // locate a pending load
                PendingLoad pl;
                // Claiming under both the queue and load locks keeps two workers from taking the
                // same load.
                synchronized (queue) {
                    pl = null;
                    for (PendingLoad p : queue) {
                        synchronized (p) {
                            if (p.inProgress) {
                                continue;
                            }
                            p.inProgress = true;
                            p.worker = this;
                            pl = p;
                            break;
                        }
                    }
                    if (pl == null) {
                        try {
                            // Waits up to 5 seconds for notifyAll from queueLoad or
                            // enqueueFailure, then scans again. An interrupt here is the only way
                            // out of the loop.
                            queue.wait(5000);
                        } catch (InterruptedException ex) {
                            break;
                        }
                        for (PendingLoad p : queue) {
                            synchronized (p) {
                                if (p.inProgress) {
                                    continue;
                                }
                                p.inProgress = true;
                                p.worker = this;
                                pl = p;
                                break;
                            }
                        }
                    }
                    if (pl == null) {
                        continue;
                    }
                }
                boolean interrupted = false;
                boolean errorQueued = false;
                CacheEntry ce = null;
                try {
                    ce = loadBitmap(pl.context, pl.url, pl.width, pl.height, allowStale);
                } catch (InterruptedException e) {
                    interrupted = true;
                } catch (OutOfMemoryError ex) {
                    Log.w("VK.HttpBitmapLoader", getClass().getName() + " -> out of memory: " + pl.url, ex);
                    // Failures 1 and 2 put the load back; the third lets it fall through to handle
                    // with a null result.
                    pl.failures++;
                    if (pl.failures < 3) {
                        errorQueued = true;
                    }
                    if (blockedUntil == 0) {
                        BitmapLoader.blockedUntil = SystemClock.elapsedRealtime() + 5000;
                    }
                } finally {
                    // The load leaves the queue whatever happened; a retried one goes back at the
                    // end, behind other waiting loads. Otherwise owningQueue is cleared, after
                    // which cancel does nothing.
                    synchronized (queue) {
                        synchronized (pl) {
                            pl.inProgress = false;
                            pl.worker = null;
                            queue.remove(pl);
                            if (errorQueued) {
                                // will be retried
                                queue.add(pl);
                            } else {
                                pl.owningQueue = null;
                            }
                        }
                    }
                }
                if (interrupted) {
                    continue;
                }
                // Clears an interrupt that arrived after loading finished. The result is then not
                // delivered, nor is that of a load queued again for a retry.
                if (Thread.interrupted() || errorQueued) {
                    continue;
                }
                // check what we've got
                if (ce == null) {
                    // The download pool moves the load to the error queue; the error pool reports
                    // onError.
                    handle(pl);
                    continue;
                }
                // propagate to callbacks
                final String url = pl.url;
                final CacheEntry finalCe = ce;
                int cbLen = pl.callbacks.size();
                if (cbLen > 0) {
                    synchronized (memoryCache) {
                        // loadBitmap left one reference; with 3 callbacks this makes 3, one per
                        // callback. With no callbacks left, that single reference is released at
                        // once.
                        finalCe.refCount += cbLen - 1;
                    }
                    for (final Callback cb : pl.callbacks) {
                        // Each callback runs in its own posted task on mainHandler's thread.
                        mainHandler.post(() -> notifyLoaded(cb, url, finalCe));
                    }
                    // done
                } else {
                    release(finalCe.bitmap);
                }
            }
            // Freeing the slot lets queueLoad or enqueueFailure start a replacement worker.
            threads[slot] = null;
        }

        private static void notifyLoaded(Callback cb, String url, CacheEntry finalCe) {
            try {
                // Catching here keeps a throwing callback from reaching the handler's looper.
                cb.onBitmapLoaded(url, finalCe.bitmap);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }
    }

    /**
     * Passes false as the network flag; a load that yields no bitmap goes to the error queue with
     * all its requests.
     */
    private static class DownloadWorker extends LoaderThread {
        @Override
        protected void handle(PendingLoad pl) {
            enqueueFailure(pl.context, pl.url, pl.width, pl.height, pl.requests, pl.callbacks);
        }

        private DownloadWorker(int slot) {
            super(slot, false, pendingLoads, downloaders);
        }
    }

    /**
     * Passes true as the network flag; a load that still yields no bitmap posts onError to each
     * remaining callback.
     */
    private static class ErrorWorker extends LoaderThread {
        @Override
        protected void handle(PendingLoad pl) {
            for (Callback cb : pl.callbacks) {
                mainHandler.post(() -> notifyError(cb, pl));
            }
        }

        private static void notifyError(Callback cb, PendingLoad pl) {
            try {
                cb.onError(pl.url);
            } catch (Throwable ex) {
                ex.printStackTrace();
            }
        }

        private ErrorWorker(int slot) {
            super(slot, true, errorQueue, errorWorkers);
        }
    }

    /**
     * A null slot is free for queueLoad to fill; workers free their slot only when they quit.
     */
    private static final DownloadWorker[] downloaders = new DownloadWorker[2];

    /**
     * Also the lock and wait object for download workers.
     */
    private static final List<PendingLoad> pendingLoads = new ArrayList<>();

    private static final ErrorWorker[] errorWorkers = new ErrorWorker[3];

    /**
     * Also the lock and wait object for error workers.
     */
    private static final List<PendingLoad> errorQueue = new ArrayList<>();

    /**
     * Time until which the workers pause before processing the next request (0 = no pause).
     */
    private static long blockedUntil = 0;

}
