/*
 * Recursively copies a folder of the app's assets to disk, keeping its relative layout.
 */
package com.youku.ai.biz.beauty.tools;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies a folder of the app's assets, with its subfolders, into a folder on disk (assetDir
 * becomes destDir/assetDir).
 */
public class AssetsCopyerTools {

    /**
     * Worked example: releaseAssets(ctx, "filters", "/data/x") copies asset "filters/a/b.png" to
     * /data/x/filters/a/b.png.
     */
    public static void releaseAssets(Context context, String assetDir, String destDir) throws IOException {
        copy(context.getAssets(), assetDir, new File(destDir, assetDir));
    }

    private static void copy(AssetManager assets, String path, File dest) throws IOException {
        // AssetManager.list gives the child names under the path. A path with a non-empty list is
        // treated as a folder; any other path is treated as a file and opened.
        String[] children = assets.list(path);
        if (children != null && children.length > 0) {
            // mkdirs also creates missing parents. An existing folder is reused, and the code
            // throws only when the folder cannot be made.
            if (!dest.exists() && !dest.mkdirs()) {
                throw new IOException("cannot create " + dest);
            }
            for (String child : children) {
                // Asset paths always use "/" as separator, whatever the platform, while dest is
                // built through File.
                copy(assets, path + "/" + child, new File(dest, child));
            }
            return;
        }
        InputStream in = assets.open(path);
        // FileOutputStream truncates an existing file, so files copied earlier are overwritten
        // rather than appended to.
        OutputStream out = new FileOutputStream(dest);
        try {
            byte[] buf = new byte[8192];
            int n;
            // read returns -1 at end of stream, which ends the loop.
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        } finally {
            // The finally block closes both streams even when a read or write fails midway; the
            // IOException still propagates to the caller.
            in.close();
            out.close();
        }
    }
}
