/*
 * Gives paths under the app's private files folder.
 */
package com.yunos.tv.utils;

import android.content.Context;

import java.io.File;

/**
 * Where the app keeps its files.
 */
public class FileUtils {

    /** The folder downloaded upgrade packages go to (created when missing). */
    public static String getUpgradeApkFilePath(Context context) {
        // The path is under getFilesDir(), for example ".../files/upgrade". It needs no storage
        // permission and is private to the app.
        File dir = new File(context.getFilesDir(), "upgrade");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getAbsolutePath();
    }
}
