/*
 * Runs face detection on one YUV image frame per call, as a business module of the AI SDK. bizLoad
 * starts a FaceNetThread that copies model assets and prepares the detection net. bizCall
 * validates the input with checkParams, then inference reads the net from that thread and turns
 * each detection report into a FaceInfo rectangle inside a TrackBizOutputParam. The thread field
 * is the only shared state, so bizLoad must run before bizCall can succeed; once the net is
 * released by bizUnLoad, inference returns MODEL_FAIL.
 */
package com.youku.ai.biz.track;

import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.youku.ai.biz.track.entity.FaceInfo;
import com.youku.ai.biz.track.entity.TrackBizInputParam;
import com.youku.ai.biz.track.entity.TrackBizOutputParam;
import com.youku.ai.biz.track.enums.TrackErrorCodeEnums;
import com.youku.ai.biz.track.thread.FaceNetThread;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.interfaces.IBizInterface;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;

import java.util.Map;

public class TrackBizImpl implements IBizInterface {

    /**
     * Loader thread whose net inference reads; bizLoad replaces it with a fresh instance when it
     * has already been started.
     */
    private FaceNetThread faceNetThread = new FaceNetThread();

    public TrackBizImpl() {
    }

    @Override
    public AiResult setListener(String aiBizId, String listenerId, String tagId,
                                BaseAiInputParams inputParams, Class<? extends BaseAiOutPutParams> classType,
                                IAiListener aiListener) {
        //暂时无用
        return CommonTools.buildSuccessResult(null, null);
    }

    @Override
    public AiResult removeListener(String aiBizId, String listenerId, String tagId) {
        //暂时无用
        return CommonTools.buildSuccessResult(null, null);
    }

    /**
     * Validation failures and other AiSdkException errors come back as the fail result carried by
     * the exception; any other throwable is only logged, and the returned result stays null.
     */
    @Override
    public AiResult bizCall(String moduleID, String callCode, BaseAiInputParams inputParams,
                            Class<? extends BaseAiOutPutParams> classType) {
        AiResult aiResult = null;
        TrackBizInputParam trackBizInputParam = (TrackBizInputParam) inputParams;
        try {
            checkParams(trackBizInputParam);
            aiResult = inference(trackBizInputParam);
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            if (e instanceof AiSdkException) {
                aiResult = ((AiSdkException) e).getAiResult();
            }
        }
        return aiResult;
    }

    @Override
    public AiResult busy() {
        //暂时无用
        return CommonTools.buildSuccessResult(null, null);
    }

    @Override
    public AiResult bizLoad(FrameworkInfo frameworkInfo, Map<String, IBaseInference> external_inference,
                            BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        if (faceNetThread != null) {
            // A Java Thread can be started only once, so a running or finished thread is swapped
            // for a new one before start; the first bizLoad uses the instance created with the
            // field.
            if (faceNetThread.getState() != Thread.State.NEW) {
                faceNetThread = new FaceNetThread();
            }
            faceNetThread.setFrameworkInfo(frameworkInfo);
            // Model loading happens on the thread, so this returns success before the net exists.
            faceNetThread.start();
        }
        AiSdkLogTools.D("bizLoad");
        return CommonTools.buildSuccessResult(null, null);
    }

    /**
     * Releases the net and model map held by the thread; a later bizLoad builds a new thread to
     * load them again.
     */
    @Override
    public AiResult bizUnLoad() {
        AiSdkLogTools.D("unLoad");
        if (faceNetThread != null) {
            faceNetThread.release();
        }
        return CommonTools.buildSuccessResult(null, null);
    }

    /**
     * Tells the framework which input and output classes this module works with; bizCall casts its
     * input to the first.
     */
    @Override
    public SupportTypeEntity getSupportTypes() {
        SupportTypeEntity supportTypeEntity = new SupportTypeEntity();

        supportTypeEntity.setInputTypes(TrackBizInputParam.class);
        supportTypeEntity.setOutputTypes(TrackBizOutputParam.class);

        return supportTypeEntity;
    }

    //检查入参
    private void checkParams(TrackBizInputParam inputParams) throws Throwable {
        // Only presence is checked. A null param gives INVALID_PARAM, and a missing or empty frame
        // or a null width or height gives LACK_PARAM with the failed condition formatted into its
        // description. Each fail result is thrown inside an AiSdkException so that bizCall can
        // return it.
        if (inputParams == null) {
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.INVALID_PARAM.getCode(), FrameworkErrorCodeEnums.INVALID_PARAM.getDescribe(), null, inputParams));
        }
        byte[] yuv420sp = inputParams.getYuv420sp();
        if (yuv420sp == null || yuv420sp.length == 0) {
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(), "yuv420sp = null || yuv420sp len is 0"), null, inputParams));
        }
        Integer width = inputParams.getWidth();
        Integer height = inputParams.getHeight();
        if (width == null || height == null) {
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(), "width == null || height == null"), null, inputParams));
        }
    }

    //算法推理
    private AiResult inference(TrackBizInputParam inputParams) throws Exception {
        // Null until the thread's prepareNet callback has succeeded, so calls made before loading
        // finishes, or after bizUnLoad, get a MODEL_FAIL result instead of an exception.
        if (faceNetThread.getFaceDetectionNet() == null) {
            return CommonTools.buildFailResult(TrackErrorCodeEnums.MODEL_FAIL.getCode(), TrackErrorCodeEnums.MODEL_FAIL.getDescribe(), null, inputParams);
        }
        FaceDetectionNet.FacePixelFormat pixelFormat = inputParams.getPixelFormat();
        // A missing format falls back to FACE_PIXEL_FORMAT_Y.
        if (pixelFormat == null) {
            pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y;
        }

        //inference
        FaceDetectionReport[] faceDetectionReports = faceNetThread.getFaceDetectionNet()
                .inference(inputParams.getYuv420sp(), pixelFormat, inputParams.getWidth(), inputParams.getHeight(),
                        0, 0L, 0,
                        AliNNFlipType.FLIP_NONE, true, null);
        // When nothing is detected, the output is still returned, with faceInfos left null rather
        // than an empty array.
        TrackBizOutputParam trackBizOutputParam = new TrackBizOutputParam();
        //convert
        if (faceDetectionReports != null && faceDetectionReports.length > 0) {
            FaceInfo[] faceInfos = new FaceInfo[faceDetectionReports.length];
            FaceDetectionReport faceDetectionReport;
            FaceInfo faceInfo;
            for (int i = 0; i < faceDetectionReports.length; i++) {
                faceDetectionReport = faceDetectionReports[i];
                faceInfo = new FaceInfo();
                // Only each report's rect is copied, in report order, so two reports give a
                // two-element array.
                faceInfo.setFaceRect(faceDetectionReport.rect);
                faceInfos[i] = faceInfo;
            }
            trackBizOutputParam.setFaceInfos(faceInfos);
        }
        return CommonTools.buildSuccessResult(trackBizOutputParam, inputParams);
    }

}
