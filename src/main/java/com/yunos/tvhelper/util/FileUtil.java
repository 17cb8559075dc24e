/*
 * Checks whether a path relative to the external storage root exists, returning false when storage
 * is not mounted or any exception occurs.
 */
package com.yunos.tvhelper.util;

import android.os.Environment;

import java.io.File;

public class FileUtil {

    public static boolean IsFileExistOnSDCard(String filePath){
        boolean isExist=false;
        try {
            if(filePath==null||filePath.length()<=1)
                return true;

            if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) ){

                // Example: filePath 'a/b.txt' becomes the storage root path plus '/a/b.txt'.
                String fullPath= Environment.getExternalStorageDirectory().getPath()+"/"+filePath;
                File f= new File(fullPath);
                isExist = f.exists();
            }
        } catch (Exception e) {
        }
        return isExist;
    }

}
