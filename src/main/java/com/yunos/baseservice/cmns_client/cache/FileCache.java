/*
 * Keeps one string in one file and judges its freshness by the file's last-modified time. update
 * replaces the whole content as UTF-8, get reads it back, valid checks age and size, and clear
 * deletes the file. Failures come back as "" or false rather than exceptions. get does not check
 * validity, so callers ask valid first when age matters.
 */
package com.yunos.baseservice.cmns_client.cache;

import com.yunos.baseservice.cmns_client.client.LoginStatus;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * One string kept in a file of the service's cache folder, valid for a fixed time after it was
 * written.
 */
public class FileCache {
    private final File mFile;
    private final long mValidMillis;

    public FileCache(String fileName, long validMillis) {
        // The folder is fixed here, so a later change to LoginStatus.cacheFilePath does not move
        // this instance's file.
        String dir = LoginStatus.cacheFilePath != null ? LoginStatus.cacheFilePath : System.getProperty("java.io.tmpdir");
        mFile = new File(dir, fileName);
        mValidMillis = validMillis;
    }

    /** True while the file exists, holds something and is younger than the valid time. */
    public boolean valid() {
        // An empty file is never valid, so after update(null) or update("") valid returns false;
        // with validMillis 0 the cache is never valid.
        return mFile.exists() && mFile.length() > 0
                && System.currentTimeMillis() - mFile.lastModified() < mValidMillis;
    }

    public String get() {
        if (!mFile.exists()) {
            return "";
        }
        FileInputStream in = null;
        try {
            in = new FileInputStream(mFile);
            byte[] buf = new byte[(int) mFile.length()];
            int off = 0;
            int n;
            // read may return fewer bytes than asked, so the loop goes on until the buffer is full
            // or the stream ends.
            while (off < buf.length && (n = in.read(buf, off, buf.length - off)) > 0) {
                off += n;
            }
            return new String(buf, 0, off, "UTF-8");
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean update(String content) {
        FileOutputStream out = null;
        try {
            File parent = mFile.getParentFile();
            if (parent != null && !parent.exists()) {
                parent.mkdirs();
            }
            out = new FileOutputStream(mFile);
            out.write((content == null ? "" : content).getBytes("UTF-8"));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException ignored) {
                }
            }
        }
    }

    public boolean clear() {
        return !mFile.exists() || mFile.delete();
    }
}
