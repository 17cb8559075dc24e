/*
 * Saves raw image bytes as a timestamped .jpg in a folder under the public DCIM directory and
 * returns the file's absolute path. An empty string stands for every failure: bad input, a
 * rejected directory path, or an I/O error while writing or closing.
 */
package com.yunos.tvhelper.ui.screenshot.util;

import android.content.Context;
import android.os.Environment;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class PhotoSaveUtil {
    /**
     * The slashes on both ends let the name be joined straight onto the DCIM path, and the result
     * ends in a separator.
     */
    public static String TV_SCREEN = "/电视截屏/";//存放目录

    public static String getScreenShootStorePath() {
        File dir = Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DCIM);
        return dir.getAbsolutePath() + TV_SCREEN;
    }

    /**
     * Returns "" for null or empty data, an invalid store path or a failed write. Otherwise it returns the
     * absolute path of the .jpg under DCIM.
     */
    public static String saveToImgByBytes(Context ctx, byte[] rawData) {
        String phoneRealPath = "";
        if (null == rawData || rawData.length <= 0) {
            LogEx.i("PhotoSaveUtil", "invalid image byte");
            return phoneRealPath;
        }

        // 获取存储目录
        String imgStorePath = getScreenShootStorePath();
        if (!StrUtil.isValidStr(imgStorePath)) {
            return phoneRealPath;
        }

        File currentDir = new File(imgStorePath);
        if (!currentDir.exists()) {
            // mkdir creates only the last folder and its result is not checked; if the folder is
            // still missing, opening the stream throws and the method returns "".
            currentDir.mkdir();
        }
        // TimeUtil gives a millisecond timestamp, so two saves in the same millisecond get the
        // same name and the later one overwrites the file.
        String imageName = TimeUtil.getCurrentTime() + ".jpg";
        File file = new File(imgStorePath, imageName);
        phoneRealPath = file.getAbsolutePath();
        InputStream bais = null;
        FileOutputStream fos = null;
        try {
            bais = new ByteArrayInputStream(rawData);
            fos = new FileOutputStream(file);
            int byteCount;
            // Copies in 1024-byte chunks until read returns -1.
            byte[] bytes = new byte[1024];
            while ((byteCount = bais.read(bytes)) != -1) {
                fos.write(bytes, 0, byteCount);
            }
            fos.flush();
        } catch (IOException e) {
            LogEx.e("PhotoSaveUtil", "occur exception:" + e.getMessage());
            phoneRealPath = "";
        } finally {
            // A failure while closing also counts as a failed save.
            try {
                if (fos != null) {
                    fos.close();
                }
                if (bais != null) {
                    bais.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                phoneRealPath = "";
            }
        }

        return phoneRealPath;
    }
}
