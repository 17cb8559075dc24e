/*
 * Saves and loads whole text files by path, using UTF-8 both ways so a saved string reads back
 * unchanged. Neither method throws: saving reports failure as false and loading as an empty
 * string, and loading also returns that for a missing file.
 */
package com.yunos.tvhelper.videopush;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Text files that the presentation page keeps on the phone, stored as UTF-8.
 */
public class FileCacheUtil {

    private static final String CHARSET = "UTF-8";

    /**
     * Writes content to fileName, replacing what was there and creating missing folders. A null
     * content counts as empty. Returns false when the file cannot be written.
     */
    public static boolean saveCacheContent(String fileName, String content) {
        File file = new File(fileName);
        File dir = file.getParentFile();
        // A file with no parent folder, or whose folder already exists, skips mkdirs; a failed
        // mkdirs returns false before anything is written.
        if (dir != null && !dir.exists() && !dir.mkdirs()) {
            return false;
        }
        OutputStream out = null;
        try {
            // FileOutputStream truncates an existing file, so longer old content never lingers
            // past the new text.
            out = new FileOutputStream(file);
            out.write((content != null ? content : "").getBytes(CHARSET));
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }

    /**
     * Returns the text of fileName, or "" when there is no such file or it cannot be read.
     */
    public static String getCacheContent(String fileName) {
        File file = new File(fileName);
        // A folder or a missing path reads as empty, the same as an empty file.
        if (!file.isFile()) {
            return "";
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] chunk = new byte[4096];
            int n;
            // read returns -1 at the end, and since the chunk is not empty it never returns 0
            // here.
            while ((n = in.read(chunk)) > 0) {
                buf.write(chunk, 0, n);
            }
            return buf.toString(CHARSET);
        } catch (IOException e) {
            return "";
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    // nothing more to do
                }
            }
        }
    }
}
