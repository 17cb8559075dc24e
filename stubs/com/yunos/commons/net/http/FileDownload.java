/*
 * Replacement for the maker's commons file download (stub of an outside library, called members
 * only): fetches a URL into a file over HTTP. The listener hears (message, total bytes) when the
 * transfer starts, (bytes so far) while it runs, and () when it ends or fails.
 */
package com.yunos.commons.net.http;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileDownload {

    public interface FileDowningListener {
        void downing(Object... objects);
    }

    /** Downloads url into path; true when the whole body was written. */
    public static boolean download(String url, String path, FileDowningListener listener) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            int total = conn.getContentLength();
            if (null != listener) {
                listener.downing(url, total);
            }
            File file = new File(path);
            if (null != file.getParentFile()) {
                file.getParentFile().mkdirs();
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int done = 0;
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                    done += n;
                    if (null != listener) {
                        listener.downing(done);
                    }
                }
                return total < 0 || done == total;
            } finally {
                out.close();
                in.close();
            }
        } catch (IOException e) {
            return false;
        } finally {
            if (null != conn) {
                conn.disconnect();
            }
            if (null != listener) {
                listener.downing();
            }
        }
    }
}
