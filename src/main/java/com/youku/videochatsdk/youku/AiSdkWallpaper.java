/*
 * Wraps one AiSdkImpl for beauty filtering and face tracking on video frames. initAiSdk registers
 * two custom modules, beauty and track, by class name, then initializes the SDK. The beauty module
 * is driven through ActiveOpEnums: onInitBeauty sends START_INIT, onDrawFrame sends EXEC for each
 * frame, and onReleaseBeauty sends RELEASE. hasInit records whether a successful START_INIT is
 * current. onTrack submits a YUV420SP frame to the track module asynchronously and reports the
 * result through ITrackCallback. Every SDK call sits inside a try block that logs failures instead
 * of throwing them.
 */
package com.youku.videochatsdk.youku;

import static com.youku.ai.sdk.common.tools.AiSdkLogTools.D;
import static com.youku.ai.sdk.common.tools.AiSdkLogTools.E;
import static com.youku.ai.sdk.common.tools.AiSdkLogTools.printStackTrace;
import static com.youku.ai.sdk.common.tools.CommonTools.isSuccess;

import android.content.Context;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.youku.ai.biz.beauty.entity.BeautyBizInputParams;
import com.youku.ai.biz.beauty.entity.BeautyBizOutputParams;
import com.youku.ai.biz.beauty.entity.TexParamsEntity;
import com.youku.ai.biz.beauty.enums.ActiveOpEnums;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.ai.biz.track.entity.TrackBizInputParam;
import com.youku.ai.biz.track.entity.TrackBizOutputParam;
import com.youku.ai.sdk.common.entity.AiInitParams;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.enums.MachineTypeEnums;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.core.AiSdkImpl;

import java.util.ArrayList;
import java.util.List;

public class AiSdkWallpaper {

    private static final String TAG = "AiSdkWallpaper";

    private static final String BEAUTY_BIZ_NAME = "beauty";
    private static final String TRACK_BIZ_NAME = "track";

    /**
     * Process-wide instance, created on the first instance(context) call.
     */
    private static AiSdkWallpaper aiSdkWallpaperInstance;
    private AiSdkImpl aiSdkImpl = null;
    public boolean isOn = false;
    private boolean hasInit;
    private int count=0;

    /**
     * If AiSdkImpl.instance throws, aiSdkImpl stays null. Each later SDK call then throws inside
     * its own try block, which logs the error and returns that method's failure value.
     */
    private AiSdkWallpaper(Context context) {
        updateInitState(false);

        try {
            aiSdkImpl = AiSdkImpl.instance(context);
        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * Only the first call's context is used; later calls return the existing instance and ignore
     * their argument.
     */
    public static AiSdkWallpaper instance(Context context) {
        if (aiSdkWallpaperInstance == null) {
            synchronized (AiSdkWallpaper.class) {
                if (aiSdkWallpaperInstance == null) {
                    aiSdkWallpaperInstance = new AiSdkWallpaper(context);
                }
            }
        }
        return aiSdkWallpaperInstance;
    }

    public void initAiSdk(String clientId, String token, String deviceId) {
        try {
            // An empty clientId or token throws into this method's own catch, so the SDK is not
            // initialized and only a stack trace is logged. deviceId is passed on as given.
            if (TextUtils.isEmpty(clientId) || TextUtils.isEmpty(token)) {
                throw new Exception("appkey is null or token is null");
            }
            AiInitParams aiInitParams = new AiInitParams();
            aiInitParams.setAppKey(clientId);
            aiInitParams.setToken(token);
            aiInitParams.setMachineType(MachineTypeEnums.OTT);
            aiInitParams.setDeviceId(deviceId);

            // 自定义算法流程
            setCustomizeBiz(aiInitParams);

            long startTime = System.currentTimeMillis();
            aiSdkImpl.init(aiInitParams);
            // Logs how many milliseconds aiSdkImpl.init took.
            D(String.format("initAiSdk， cos = %s ", System.currentTimeMillis() - startTime));

        } catch (Exception e) {
            printStackTrace(e);
        }
    }

    /**
     * Clears hasInit before destroying, so the next onInitBeauty sends START_INIT again. Returns
     * the SDK's result, or false if the call throws.
     */
    public boolean destroyAiSdk() {
        updateInitState(false);

        D("destroy");
        try {
            return aiSdkImpl.destroy();
        } catch (Throwable e) {
            printStackTrace(e);
            return false;
        }
    }

    /**
     * Registers both modules as java-method modules. The names beauty and track are the keys that
     * exec and asynExec later pass to select a module.
     */
    private void setCustomizeBiz(AiInitParams aiInitParams) {
        BizInterfaceConfigInfo bizBeautyConfigInfo = generateBizInterfaceConfigInfo(BEAUTY_BIZ_NAME, "java", "com.youku.ai.biz.beauty.BeautyBizImpl");
        BizInterfaceConfigInfo bizTrackConfigInfo = generateBizInterfaceConfigInfo(TRACK_BIZ_NAME, "java", "com.youku.ai.biz.track.TrackBizImpl");
        List<BizInterfaceConfigInfo> customizeBizs = new ArrayList<>();
        customizeBizs.add(bizBeautyConfigInfo);
        customizeBizs.add(bizTrackConfigInfo);
        aiInitParams.setCustomizeBiz(customizeBizs);
    }

    private BizInterfaceConfigInfo generateBizInterfaceConfigInfo(String bizName, String bizMethodType, String mainFile) {
        BizInterfaceConfigInfo info = new BizInterfaceConfigInfo();
        info.setName(bizName);
        info.setMethod(bizMethodType);
        info.setMainFile(mainFile);
        return info;
    }

    /**
     * Synchronous SDK call. Any Throwable is logged and null is returned, and the callers then
     * hand that value to isSuccess.
     */
    private AiResult exec(
            String bizName,
            BaseAiInputParams aiInputParams,
            Class<? extends BaseAiOutPutParams> outputParamsClass) {
        AiResult aiResult = null;
        try {
            aiResult = aiSdkImpl.exec(bizName, aiInputParams, outputParamsClass);

        } catch (Throwable e) {
            printStackTrace(e);
        }

        return aiResult;
    }

    /**
     * Same as exec, but also forwards iAiCallback to the SDK; a throw yields null.
     */
    private AiResult asynExec(
            String bizName,
            BaseAiInputParams aiInputParams,
            Class<? extends BaseAiOutPutParams> outputParamsClass,
            IAiCallback iAiCallback) {
        AiResult aiResult = null;
        try {
            aiResult = aiSdkImpl.asynExec(bizName, aiInputParams, outputParamsClass, iAiCallback);

        } catch (Throwable e) {
            printStackTrace(e);
        }

        return aiResult;
    }

    /**
     * Sends START_INIT with the texture geometry only once. While hasInit is true, it returns true
     * without touching the SDK, so new width, height, stride or rotate values are ignored until
     * onReleaseBeauty or destroyAiSdk clears the flag. A failed result clears hasInit and logs the
     * result as JSON.
     */
    public boolean onInitBeauty(int width, int height, int stride, int rotate, final long trackId) {//导入美颜素材

        if (isHasInit()) {
            D("onInit， isHasInit ");
            return true;
        }

        BeautyBizInputParams aiInputParams = new BeautyBizInputParams();
        aiInputParams.setActiveOpEnums(ActiveOpEnums.START_INIT);
        TexParamsEntity texParamsEntity = new TexParamsEntity();
        texParamsEntity.setTexWidth(width);
        texParamsEntity.setTexHeight(height);
        texParamsEntity.setRotate(rotate);
        texParamsEntity.setStride(stride);
        aiInputParams.setTexParamsEntity(texParamsEntity);
        AiResult aiResult = exec(BEAUTY_BIZ_NAME, aiInputParams, BeautyBizOutputParams.class);
        D("aiResult = " + aiResult);

        if (!isSuccess(aiResult)) {
            updateInitState(false);
            E(JSON.toJSONString(aiResult));
            return false;
        }

        updateInitState(true);
        return true;
    }

    /**
     * 释放美颜资源
     */
    public boolean onReleaseBeauty() {
        BeautyBizInputParams aiInputParams = new BeautyBizInputParams();
        aiInputParams.setActiveOpEnums(ActiveOpEnums.RELEASE);
        AiResult aiResult = exec(BEAUTY_BIZ_NAME, aiInputParams, BeautyBizOutputParams.class);
        D("aiResult = " + aiResult);
        // Cleared before the result is checked, so even a failed release lets the next
        // onInitBeauty send START_INIT again.
        updateInitState(false);
        if (!isSuccess(aiResult)) {
            E(JSON.toJSONString(aiResult));
            return false;
        }
        return true;
    }

    public boolean isHasInit() {
        return hasInit;
    }

    /**
     * Runs one EXEC pass of the beauty module on textureId and returns the processed texture id,
     * or -1 on failure; it does not check hasInit. For example, an output id of 7 is returned as
     * 7. An output id of 0, a null id, data that is not BeautyBizOutputParams, or an unsuccessful
     * call all give -1.
     */
    public int onDrawFrame(int textureId, int width, int height, int stride, int rotate, long trackId, BeautyNameEnums filterName) {
        BeautyBizInputParams aiInputParams = new BeautyBizInputParams();
        aiInputParams.setActiveOpEnums(ActiveOpEnums.EXEC);
        TexParamsEntity texParamsEntity = new TexParamsEntity();
        texParamsEntity.setTexIn(textureId);
        texParamsEntity.setTexWidth(width);
        texParamsEntity.setTexHeight(height);
        texParamsEntity.setRotate(rotate);
        texParamsEntity.setStride(stride);

        // A null filter falls back to JI_YI.
        if (filterName == null) {
            texParamsEntity.setFilterName(BeautyNameEnums.JI_YI);
        } else {
            texParamsEntity.setFilterName(filterName);
        }

        aiInputParams.setTexParamsEntity(texParamsEntity);

        AiResult aiResult = exec(BEAUTY_BIZ_NAME, aiInputParams, BeautyBizOutputParams.class);

        if (!isSuccess(aiResult)) {
            E(JSON.toJSONString(aiResult));
            return -1;
        }

        if (aiResult.getData() == null) {
            return -1;
        }
        int outputTexId = -1;
        if (aiResult.getData() instanceof BeautyBizOutputParams) {
            BeautyBizOutputParams beautyBizOutputParams = (BeautyBizOutputParams) aiResult.getData();
            // Only positive ids count as valid output textures.
            if (beautyBizOutputParams.getOutputTexId() != null && beautyBizOutputParams.getOutputTexId() > 0) {
                outputTexId = beautyBizOutputParams.getOutputTexId().intValue();
            }
        }

        return outputTexId;
    }

    private void updateInitState(boolean isInit) {
        this.hasInit = isInit;
    }

    /**
     * Submits one frame to the track module, where data is the YUV420SP buffer for width by height
     * pixels. Both SDK callbacks pass the outcome to iTrackCallback with a non-null
     * TrackBizOutputParam, substituting an empty one when the result or its data is null, and both
     * return true.
     */
    public void onTrack(byte[] data, int width, int height, final ITrackCallback iTrackCallback) {
        //人脸检测入参
        TrackBizInputParam trackBizInputParam = new TrackBizInputParam();
        trackBizInputParam.setWidth(width);
        trackBizInputParam.setHeight(height);
        trackBizInputParam.setYuv420sp(data);
        //人脸检测回调
        AiResult aiResult = asynExec(TRACK_BIZ_NAME, trackBizInputParam, TrackBizOutputParam.class, new IAiCallback() {
            @Override
            public boolean onFail(String job, AiResult aiResult) {
                D("onFail,  aiResult = " + JSON.toJSONString(aiResult));
                TrackBizOutputParam trackBizOutputParam = new TrackBizOutputParam();
                if (aiResult != null) {
                    if (aiResult.getData() != null) {
                        // The cast assumes the track module returns a TrackBizOutputParam as its
                        // data.
                        trackBizOutputParam = (TrackBizOutputParam) aiResult.getData();
                    }
                }
                if (iTrackCallback != null) {
                    iTrackCallback.track(false, trackBizOutputParam);
                }

                return true;
            }

            @Override
            public boolean onSuccess(String s, AiResult aiResult) {
                D("onSuccess,  aiResult = " + JSON.toJSONString(aiResult));
                TrackBizOutputParam trackBizOutputParam = new TrackBizOutputParam();
                if (aiResult != null) {
                    if (aiResult.getData() != null) {
                        trackBizOutputParam = (TrackBizOutputParam) aiResult.getData();
                    }
                }

                if (iTrackCallback != null) {
                    iTrackCallback.track(true, trackBizOutputParam);
                }

                return true;
            }
        });

        //人脸检测请求失败
        if (!isSuccess(aiResult)) {
            // An unsuccessful submission result is reported here as hasFace false with an empty
            // output, separately from the asynchronous callbacks.
            if (iTrackCallback != null) {
                iTrackCallback.track(false, new TrackBizOutputParam());
            }
        }
    }

}
