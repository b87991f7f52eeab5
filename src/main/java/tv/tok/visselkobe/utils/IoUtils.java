/*
 * Reads and writes whole text files and closes streams, readers and writers quietly. readFile and
 * writeFile use FileReader and FileWriter, so text goes through the platform default charset. Each
 * closes its own handle in a finally block through the matching close helper.
 */
package tv.tok.visselkobe.utils;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.io.Writer;

public class IoUtils {

    public static String readFile(File file) throws IOException {
        FileReader r= null;
        try {
            r = new FileReader(file);
            return readAll(r);
        } finally {
            // Runs even when reading throws; r is null only if opening failed, and closeReader
            // ignores null.
            closeReader(r);
        }
    }

    /**
     * Copies up to 1024 chars per read until read returns -1. The caller keeps ownership and must
     * close the reader.
     */
    public static String readAll(Reader r) throws IOException {
        StringBuilder sb = new StringBuilder();
        char[] buf = new char[1024];
        int cnt;
        while ((cnt = r.read(buf)) != -1) {
            sb.append(buf, 0, cnt);
        }
        return sb.toString();
    }

    /**
     * Any Throwable from close is dropped, as in the other close helpers, so a failed close is
     * never reported.
     */
    public static void closeInputStream(InputStream in) {
        if (in != null) {
            try {
                in.close();
            } catch (Throwable ignored) {}
        }
    }

    public static void closeOutputStream(OutputStream out) {
        if (out != null) {
            try {
                out.close();
            } catch (Throwable ignored) {}
        }
    }

    public static void closeReader(Reader reader) {
        if (reader != null) {
            try {
                reader.close();
            } catch (Throwable ignored) {}
        }
    }

    public static void closeWriter(Writer writer) {
        if (writer != null) {
            try {
                writer.close();
            } catch (Throwable ignored) {}
        }
    }

    public static void writeFile(String content, File file) throws IOException {
        FileWriter w= null;
        try {
            // FileWriter without append truncates an existing file before writing.
            w = new FileWriter(file);
            w.write(content);
        } finally {
            closeWriter(w);
        }
    }
}
