/*
 * Copies the AX3D assets folder to external storage on a background thread and records where it
 * went. run resets the result fields, then picks a destination: the app's external files
 * directory, or the external storage root if that is unavailable. It releases the assets there,
 * then marks success only if effectconfiguration.plist exists under the new AX3D folder.
 * setFrameworkInfo must be called before the thread starts, because the context comes from it. The
 * getters are meaningful once run has finished.
 */
package com.youku.ai.biz.beauty.thread;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.youku.ai.biz.beauty.tools.AssetsCopyerTools;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;

import java.io.File;

/**
 * 资源拷贝线程
 *
 */
public class FileThread extends Thread {

    /**
     * 资源在assets文件夹下面的文件夹
     */
    public final static String AX3D_RES_DIR = "AX3D";

    /**
     * effectconfiguration.plist相对资源目录的路径
     */
    public final static String AX3D_RES_EFFECT_CONFIG_DIR = "Beauty/effectconfiguration.plist";

    /**
     * 美妆资源的目标路径
     */
    private String ax3dResDir = null;

    /**
     * effectconfiguration.plist文件的路径
     */
    private String configPlistFile = null;

    /**
     * 是否拷贝成功
     */
    private boolean success = false;


    private FrameworkInfo frameworkInfo = null;


    @Override
    public void run() {
        // Resetting first means run never reports paths or a success flag left over from an
        // earlier call.
        init();
        copyAssetsFile();
        checkSuccess();
    }

    public String getAx3dResDir() {
        return this.ax3dResDir;
    }

    public String getConfigPlistFile() {
        return this.configPlistFile;
    }

    public boolean isSuccess() {
        return success;
    }


    private void init() {
        this.ax3dResDir = null;
        this.configPlistFile = null;
        this.success = false;
    }

    /**
     * 检测是否成功
     */
    private void checkSuccess() {
        try {
            // If copyAssetsFile returned or failed before setting configPlistFile, the path is
            // still null and new File throws. The catch then leaves success false.
            File file = new File(configPlistFile);
            if (file.exists()) {
                this.success = true;
            }
        } catch (Throwable e) {
            this.success = false;
        }
    }


    /**
     * 拷贝assets文件下的美妆模型文件
     */
    private void copyAssetsFile() {
        try {
            // 复制到应用外部文件目录下，不可用时复制到外部存储根目录下
            Context context = this.frameworkInfo.getApplicationContext();
            File file = context.getExternalFilesDir(null);
            String destDir = null;
            if (file != null) {
                destDir = file.getAbsolutePath();
            }
            // Falls back when getExternalFilesDir gives null or a directory that does not exist on
            // disk.
            if (TextUtils.isEmpty(destDir) || !file.exists()) {
                destDir = Environment.getExternalStorageDirectory().getPath(); // sdcard
            }
            File sdcardFile = new File(destDir);
            // With no usable destination both paths stay null, so checkSuccess reports failure.
            if (!sdcardFile.exists()) {
                return;
            }
            this.ax3dResDir = destDir + File.separator + AX3D_RES_DIR;
            // For destDir "/d" this gives ax3dResDir "/d/AX3D" and configPlistFile
            // "/d/AX3D/Beauty/effectconfiguration.plist".
            this.configPlistFile = String.format("%s/%s", this.ax3dResDir, AX3D_RES_EFFECT_CONFIG_DIR);
            AiSdkLogTools.D(String.format("ax3dResDir = %s, configPlistFile = %s", this.ax3dResDir, this.configPlistFile));
            long start = System.currentTimeMillis();
            AssetsCopyerTools.releaseAssets(this.frameworkInfo.getApplicationContext(), AX3D_RES_DIR, destDir);
            AiSdkLogTools.D("copyAssetsFile, releaseAssets, consume = " + (System.currentTimeMillis() - start));
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
        }
    }


    public void setFrameworkInfo(FrameworkInfo frameworkInfo) {
        this.frameworkInfo = frameworkInfo;
    }
}
