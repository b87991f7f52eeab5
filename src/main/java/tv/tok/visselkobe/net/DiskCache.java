/*
 * Stores keyed payloads as files in a folder under the app cache directory, each named "cache-"
 * plus the MD5 of its key and holding a header (write time and a string map) followed by the body.
 * Writers fill a temp file that replaces the entry when its stream is closed, and that close adds
 * the file's length to a running byte total. When the total passes the limit, one background
 * thread deletes the least recently modified entries. Readers get a CacheEntry whose stream starts
 * just after the header; its file is kept in an open list, which eviction skips, until the entry
 * is finalized.
 */
package tv.tok.visselkobe.net;

import android.content.Context;
import android.os.SystemClock;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import tv.tok.visselkobe.AppState;
import tv.tok.visselkobe.utils.Md5Hasher;

class DiskCache {
    private volatile File directory;
    private volatile long maxSize;
    /**
     * Running byte total of the cache- files, seeded in the constructor and adjusted on each
     * remove, commit and eviction.
     */
    private volatile long currentSize;
    /**
     * Non-null while an eviction thread is running, so startCleanup never launches a second one.
     */
    private volatile Thread cleanerThread;
    /**
     * A file appears once per CacheEntry handed out by get and still live, so two reads of one key
     * add it twice.
     */
    private volatile List<File> openFiles;
    private final Object lock = new Object();

    /**
     * Temp files left in an existing folder are not counted in the starting size; a newly created
     * folder starts at zero.
     */
    DiskCache(Context context, String directoryName, long maxSize) {
        directory = new File(context.getCacheDir(), directoryName);
        this.maxSize = maxSize;
        currentSize = 0;
        cleanerThread = null;
        openFiles = new ArrayList<>();
        if (!directory.exists())
            directory.mkdirs();
        else {
            // listFiles returns null on an I/O error, hence the null check below.
            File[] files = directory.listFiles(f -> isCacheEntryFile(f));
            if (files!=null) {
                for (File file : files)
                    currentSize += file.length();
            }
        }
    }

    private static boolean isCacheEntry(File f) {
        return f.isFile() && f.getName().startsWith("cache-");
    }

    void remove(String key) {
        File file = new File(directory, "cache-" + Md5Hasher.md5(key));
        synchronized (lock) {
            if (file.exists()) {
                currentSize -= file.length();
                //noinspection ResultOfMethodCallIgnored
                file.delete();
            }
        }
    }

    /**
     * preservedFile is the entry just written, so a single entry larger than the whole limit is
     * never deleted right after being stored.
     */
    private void startCleanup(File preservedFile) {
        synchronized (lock) {
            if (currentSize>maxSize && cleanerThread==null) {
                AppState.logDebug("VK.FileCache", "CHECK CACHE SIZE");
                cleanerThread = new Thread(() -> evictEntries(preservedFile));
                cleanerThread.start();
            }
        }
    }

    /**
     * Runs on its own thread, sorts the entries oldest first by modification time, then deletes
     * until the size falls to three quarters of the limit.
     */
    private void evictEntries(File preservedFile) {
        long startTime = SystemClock.elapsedRealtime();
        File[] files = directory.listFiles(f -> isCacheEntry(f));
        if (files!=null) {

            // sort by increasing last modified time
            for (int i=0; i<files.length-1; i++) {
                // Selection sort, quadratic in the number of entries.
                int min = i;
                for (int j=i+1; j<files.length; j++)
                    if (files[j].lastModified()<files[min].lastModified())
                        min = j;
                if (min!=i) {
                    File tmp = files[i];
                    files[i] = files[min];
                    files[min] = tmp;
                }
            }

            // Kept only to report the bytes erased in the log line.
            long savedCurrentSize = currentSize;
            int filesDeleted = 0;
            for (File file : files) {
                boolean inUse;
                synchronized (lock) {
                    inUse = openFiles.contains(file);
                }
                // A failed delete leaves the size unchanged and moves on to the next file.
                if (!inUse && (preservedFile==null || !preservedFile.equals(file))) {
                    long size = file.length();
                    if (file.delete()) {
                        ++filesDeleted;
                        currentSize -= size;
                        // With maxSize 1000 and currentSize 1200, deleting a 300-byte file leaves
                        // 900 (still above 750), and deleting a further 200-byte file leaves 700,
                        // which stops the loop.
                        if (currentSize <= maxSize*0.75f)
                            break;
                    }
                }
            }

            long time = SystemClock.elapsedRealtime() - startTime;
            AppState.logDebug("VK.FileCache", "CACHE CLEANED IN " + time + " MS; " + files.length + " FILES " +
                    "INSPECTED; " + filesDeleted + " FILES DELETED; " + (savedCurrentSize-currentSize) + " BYTES " +
                    "ERASED.");
        }

        synchronized (lock) {
            // Cleared under the lock so a later commit can start a fresh cleaner.
            cleanerThread = null;
        }
    }

    private static boolean isCacheEntryFile(File f) {
        return f.isFile() && f.getName().startsWith("cache-");
    }

    /**
     * An inner class, so its finalizer reaches the enclosing cache's lock and open list.
     */
    class CacheEntry {

        private File file;
        private long timestamp;
        private long lastModified;
        private Map<String,String> headers;
        private InputStream stream;
        private String key;

        static void setLastModified(CacheEntry entry, long lastModified) {
            entry.lastModified = lastModified;
        }

        static void setTimestamp(CacheEntry entry, long timestamp) {
            entry.timestamp = timestamp;
        }

        static void setFile(CacheEntry entry, File file) {
            entry.file = file;
        }

        static void setHeaders(CacheEntry entry, Map headers) {
            entry.headers = headers;
        }

        static void setStream(CacheEntry entry, InputStream stream) {
            entry.stream = stream;
        }

        static void setKey(CacheEntry entry, String key) {
            entry.key = key;
        }

        @Override
        protected void finalize() throws Throwable {
            super.finalize();
            synchronized (lock) {
                if (file!=null)
                    openFiles.remove(file);
            }
        }

        long getLastModified() {
            return lastModified;
        }

        Map<String,String> getHeaders() {
            return headers;
        }

        InputStream getStream() {
            return stream;
        }

        void touch() {
            // Writing the file's modification time also makes eviction treat the entry as recently
            // used.
            lastModified = System.currentTimeMillis();
            file.setLastModified(lastModified);
        }

    }

    /**
     * The header holds a long timestamp, an int count, then count key/value pairs in modified
     * UTF-8. DataInputStream does no buffering, so the raw stream stored in the entry is left
     * positioned at the body.
     */
    private void readEntry(CacheEntry entry, InputStream stream) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        long timestamp = input.readLong();
        if (timestamp<0)
            throw new IOException("invalid timestamp value in cache file");
        int count = input.readInt();
        if (count<0)
            throw new IOException("invalid headers counter value in cache file");
        Map<String,String> headers = new HashMap<>();
        for (int i=0; i<count; i++) {
            String key = input.readUTF();
            String val = input.readUTF();
            headers.put(key, val);
        }
        CacheEntry.setTimestamp(entry, timestamp);
        CacheEntry.setHeaders(entry, headers);
        CacheEntry.setStream(entry, stream);
    }

    /**
     * Returns null when no file exists for the key.
     */
    CacheEntry get(String key) throws IOException {

        File file = new File(directory, "cache-" + Md5Hasher.md5(key));

        synchronized (lock) {
            if (file.exists()) {
                // Registered before the header is read. If reading fails, the entry is dropped,
                // and only its finalizer takes the file back off the list.
                openFiles.add(file);
            }
            else {
                return null;
            }

            CacheEntry entry = new CacheEntry();
            CacheEntry.setKey(entry, key);
            CacheEntry.setFile(entry, file);
            // The entry's age comes from the file's modification time, not from the timestamp
            // stored in its header.
            CacheEntry.setLastModified(entry, file.lastModified());
            FileInputStream fileInputStream = null;
            try {
                fileInputStream = new FileInputStream(file);
                readEntry(entry, fileInputStream);
            }
            catch (IOException e) {
                if (fileInputStream!=null) {
                    try {
                        fileInputStream.close();
                    }
                    catch (Throwable ignore) { }
                }
                throw e;
            }
            return entry;
        }
    }

    /**
     * The caller writes the body to the returned stream, and closing it is what commits the entry.
     */
    OutputStream openForWrite(String key, Map<String,String> headers) throws IOException {
        File destFile = new File(directory, "cache-" + Md5Hasher.md5(key));
        // A random temp name keeps concurrent writes of the same key from sharing a file.
        File tempFile = new File(directory, "temp-" + UUID.randomUUID().toString().replaceAll("-",""));
        FileOutputStream fileStream = null;
        try {
            fileStream = new FileOutputStream(tempFile) {
                private volatile boolean closed = false;
                @Override
                public void close() throws IOException {
                    //noinspection UnnecessaryReturnStatement
                    if (closed)
                        return;
                    // Later close calls return early, so the commit happens only once.
                    closed = true;
                    super.close();
                    synchronized (lock) {
                        if (destFile.exists()) {
                            // The old entry's length is removed from the total before the new
                            // file's length is added, so replacing an entry does not count it
                            // twice.
                            currentSize -= destFile.length();
                            //noinspection ResultOfMethodCallIgnored
                            destFile.delete();
                        }
                        currentSize += tempFile.length();
                        //noinspection ResultOfMethodCallIgnored
                        tempFile.renameTo(destFile);
                        // Called while holding the lock; Java monitors are reentrant, so the
                        // nested synchronized block does not deadlock.
                        startCleanup(destFile);
                    }
                }
            };
            // DataOutputStream does no buffering, so the header bytes have already reached
            // fileStream when it is returned.
            DataOutputStream output = new DataOutputStream(fileStream);
            output.writeLong(System.currentTimeMillis());
            // A null map is written as a count of zero, which readEntry reads back as an empty
            // map.
            if (headers!=null) {
                output.writeInt(headers.size());
                for (Map.Entry<String,String> entry : headers.entrySet()) {
                    output.writeUTF(entry.getKey());
                    output.writeUTF(entry.getValue());
                }
            }
            else
                output.writeInt(0);
            return fileStream;
        }
        catch (IOException e) {
            if (fileStream!=null) {
                try {
                    fileStream.close();
                }
                catch (Throwable ignore) { }
            }
            throw e;
        }
    }

}
