/*
 * Loads the face detection net on a background thread. run copies three model files from the app's
 * assets into the cache directory, records them in a map keyed by file name, and passes that map
 * to FaceDetectionNet.prepareNet. The success callback stores the net that getFaceDetectionNet
 * later returns. setFrameworkInfo must be called before start, since run exits without loading
 * when the info or its application context is null.
 */
package com.youku.ai.biz.track.thread;

import android.content.Context;

import com.taobao.android.alinn.utils.Common;
import com.taobao.android.alinnkit.intf.NetPreparedListener;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public class FaceNetThread extends Thread {
    private FrameworkInfo frameworkInfo = null;

    private Map<String, String> localModels;

    private FaceDetectionNet mFaceDetectionNet = null;

    /**
     * Asset paths of the three models; the part after the slash becomes both the cache file name
     * and the map key.
     */
    private static final String SSDModel = "FaceDetection106/fd_00002_1";
    private static final String rcnnModel = "FaceDetection106/fd_00002_3";
    private static final String upadtePstModel = "FaceDetection106/fd_00002_12";

    public FaceNetThread() {
        reset();
    }

    public void setFrameworkInfo(FrameworkInfo frameworkInfo) {
        this.frameworkInfo = frameworkInfo;
    }

    /**
     * Drops references without freeing the net; run calls it first so that earlier state is
     * cleared before loading.
     */
    public void reset() {
        mFaceDetectionNet = null;
        localModels = null;
    }

    /**
     * Releases the net through its own release call and empties the model map; afterward
     * getFaceDetectionNet returns null until a new load succeeds.
     */
    public void release() {
        if (mFaceDetectionNet != null) {
            mFaceDetectionNet.release();
            mFaceDetectionNet = null;
        }
        if (localModels != null) {
            localModels.clear();
            localModels = null;
        }
    }

    public FaceDetectionNet getFaceDetectionNet() {
        return mFaceDetectionNet;
    }

    @Override
    public void run() {
        reset();
        if (frameworkInfo == null || frameworkInfo.getApplicationContext() == null) {
            return;
        }
        Context appContext = frameworkInfo.getApplicationContext();
        // If any copy failed, this is null and is still passed on to prepareNet.
        localModels = prepareModel(appContext);
        //创建图片模型
        prepareImageNet(appContext);
    }

    /**
     * Each asset is copied to the cache path plus the text from its slash, so
     * FaceDetection106/fd_00002_1 goes to the cache path plus /fd_00002_1 and is mapped from key
     * fd_00002_1. The first IOException stops the copying and makes the whole result null, so no
     * partial map is returned.
     */
    private Map<String, String> prepareModel(Context context) {
        Map<String, String> localModels = new HashMap<>();
        try {
            String ModulePath1 = context.getCacheDir().getPath() +
                    SSDModel
                            .substring(SSDModel.indexOf('/'));
            Common.copyAssetResource2File(context, SSDModel, ModulePath1);
            localModels.put(SSDModel
                    .substring(SSDModel.indexOf('/') + 1), ModulePath1);
            String ModulePath3 = context.getCacheDir().getPath()
                    + rcnnModel
                    .substring(rcnnModel.indexOf('/'));
            Common.copyAssetResource2File(context, rcnnModel, ModulePath3);
            localModels.put(rcnnModel
                    .substring(rcnnModel.indexOf('/') + 1), ModulePath3);
            String ModulePath12 = context.getCacheDir().getPath()
                    + upadtePstModel
                    .substring(upadtePstModel.indexOf('/'));
            Common.copyAssetResource2File(context, upadtePstModel, ModulePath12);
            localModels.put(upadtePstModel
                            .substring(upadtePstModel.indexOf('/') + 1),
                    ModulePath12);

            AiSdkLogTools.D("ModulePath1 = " + ModulePath1 + "; ModulePath3 = " + ModulePath3 + "; " +
                    "ModulePath12 = " + ModulePath12);
        } catch (IOException e) {
            AiSdkLogTools.printStackTrace(e);
            localModels = null;
        }
        return localModels;
    }

    private void prepareImageNet(Context appContext) {
        FaceDetectionNet.FaceCreateConfig config = new FaceDetectionNet.FaceCreateConfig();
        // Image mode with face recognition turned off; the net is built from the model map in the
        // field, which run set just before.
        config.mode = FaceDetectionNet.FaceDetectMode.MOBILE_DETECT_MODE_IMAGE;
        config.supportFaceRecognition = false;
        AiSdkLogTools.D("prepareImageNet, config = " + config);
        FaceDetectionNet.prepareNet(appContext, localModels, config,
                null, new NetPreparedListener<FaceDetectionNet>() {
                    @Override
                    public void onSucceeded(FaceDetectionNet faceDetectionNet) {
                        AiSdkLogTools.D("faceDetectionNet , faceDetectionNet = " + faceDetectionNet);
                        // The only place the net is set; until this callback runs, the module's
                        // inference sees null and reports MODEL_FAIL.
                        mFaceDetectionNet = faceDetectionNet;
                    }

                    @Override
                    public void onProgressUpdate(int progress) {
                        AiSdkLogTools.D("onProgressUpdate , i = " + progress);

                    }

                    @Override
                    public void onFailed(Throwable throwable) {
                        // A failure is only logged, so the net stays null and the module keeps
                        // returning MODEL_FAIL.
                        AiSdkLogTools.printStackTrace(throwable);
                    }
                });
    }
}
