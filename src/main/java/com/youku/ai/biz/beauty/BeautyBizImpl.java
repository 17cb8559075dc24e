/*
 * Implements the beauty-filter business interface over the shared Ax3dEngine. bizLoad hands the
 * framework info to a FileThread and starts it. bizCall then dispatches on the input's operation
 * code to initialise the engine from that thread's resource directory and config file, draw one
 * frame into an output texture, or release. The init flag and the output texture id, together with
 * the width and height it was made for, are shared state. Init gates drawing, and the recorded id
 * and size are handed back to the engine each time an output texture id is requested.
 */
package com.youku.ai.biz.beauty;

import com.youku.ai.biz.beauty.ax3d.Ax3dEngine;
import com.youku.ai.biz.beauty.ax3d.jni.FilterInfoEntity;
import com.youku.ai.biz.beauty.entity.BeautyBizInputParams;
import com.youku.ai.biz.beauty.entity.BeautyBizOutputParams;
import com.youku.ai.biz.beauty.entity.TexParamsEntity;
import com.youku.ai.biz.beauty.enums.ActiveOpEnums;
import com.youku.ai.biz.beauty.enums.BeautyErrorCodeEnums;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.ai.biz.beauty.manage.BeautyFactory;
import com.youku.ai.biz.beauty.thread.FileThread;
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

/**
 *美颜的业务接口实现类
 */
public class BeautyBizImpl implements IBizInterface {
    /**
     * Obtained once in the constructor and shared by init, draw, release and output-texture
     * creation.
     */
    private Ax3dEngine ax3dEngine = null;
    /**
     * True only after an init whose result was a success; release and a failed init set it back to
     * false.
     */
    private boolean init = false;

    /**
     * Order: take the engine, clear init, call BeautyFactory.toArray, then create the FileThread,
     * which is only started later in bizLoad.
     */
    public BeautyBizImpl(){
        ax3dEngine = Ax3dEngine.getInstance();
        upDateInit(false);
        BeautyFactory.toArray();
        mFileThread = new FileThread();
    }

    /**
     * Set in the constructor; bizLoad starts it and onInit reads its success flag and file paths.
     */
    private FileThread mFileThread = null;
    /**
     * Listeners are not kept: this method and removeListener report success without storing or
     * removing anything.
     */
    @Override
    public AiResult setListener(String bizId, String aiType, String model, BaseAiInputParams inputParams, Class<? extends BaseAiOutPutParams> outputParams, IAiListener iAiListener) {
        return CommonTools.buildSuccessResult(null,null);
    }

    @Override
    public AiResult removeListener(String bizId, String aiType, String model) {
        return CommonTools.buildSuccessResult(null,null);
    }

    @Override
    public AiResult bizCall(String bizId, String aiType, BaseAiInputParams params, Class<? extends BaseAiOutPutParams> outputParams) {
        AiResult aiResult = null;
        BeautyBizInputParams inputParams = (BeautyBizInputParams) params;
        //错误合并
        try{
            do{
                // A null input or a null op enum defaults to START_INIT, so a call with no params
                // initialises.
                Integer activeOpCode = ActiveOpEnums.START_INIT.getCode();//默认是初始化操作
                if(inputParams != null && inputParams.getActiveOpEnums() != null){
                    activeOpCode = inputParams.getActiveOpEnums().getCode();
                }
                // Codes are Integer objects compared with equals rather than ==, so boxed values
                // outside the small-integer cache still match.
                if(activeOpCode.equals(ActiveOpEnums.START_INIT.getCode())){//初始化操作
                    aiResult = onInit(inputParams);
                }else if(activeOpCode.equals(ActiveOpEnums.EXEC.getCode())){//美颜执行
                    // checkParams throws AiSdkException for a missing input, texture entity,
                    // texIn, width or height, so the draw is skipped.
                    checkParams(inputParams);//参数校验
                    aiResult = onDrawFrame(inputParams);
                }else if(activeOpCode.equals(ActiveOpEnums.RELEASE.getCode())){//回收操作
                    aiResult = onRelease();
                }else{//错误
                    // An unknown code yields a NOT_OP failure result rather than an exception.
                    aiResult = CommonTools.buildFailResult(BeautyErrorCodeEnums.NOT_OP.getCode(),BeautyErrorCodeEnums.NOT_OP.getDescribe(),null,null);
                }
            }while (false);
        }catch (Throwable e){
            // An AiSdkException carries its own failure result, which becomes the return value;
            // any other Throwable is only logged and leaves aiResult null.
            AiSdkLogTools.printStackTrace(e);
            if(e instanceof AiSdkException){//是自己主动抛出的异常
                AiSdkException aE = (AiSdkException)e;
                aiResult = aE.getAiResult();
            }
        }
        return aiResult;
    }

    @Override
    public AiResult busy() {
        return CommonTools.buildSuccessResult(null,null);
    }

    @Override
    public AiResult bizLoad(FrameworkInfo frameworkInfo, Map<String, IBaseInference> map, BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        // Success is returned regardless of what the thread later finds; onInit checks that
        // outcome through isSuccess.
        if(null != mFileThread) {
            mFileThread.setFrameworkInfo(frameworkInfo);
            mFileThread.start();
        }
        return CommonTools.buildSuccessResult(null,null);
    }

    @Override
    public AiResult bizUnLoad() {
        // Unload runs the same release as the RELEASE op and succeeds even when nothing was
        // initialised.
        onRelease();
        return CommonTools.buildSuccessResult(null,null);
    }

    @Override
    public SupportTypeEntity getSupportTypes() {
        SupportTypeEntity supportTypeEntity = new SupportTypeEntity();
        supportTypeEntity.setInputTypes(BeautyBizInputParams.class);
        supportTypeEntity.setOutputTypes(BeautyBizOutputParams.class);
        return supportTypeEntity;
    }

    /**
     * 参数校验
     *
     * */
    private void checkParams(BeautyBizInputParams inputParams) throws Throwable{
        // Checks run in order, so the first missing item decides the error; the LACK_PARAM
        // description is formatted with the missing field's name, e.g. "texWidth" when only the
        // width is null.
        if(inputParams == null){
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.INVALID_PARAM.getCode(), FrameworkErrorCodeEnums.INVALID_PARAM.getDescribe(), null, inputParams));
        }
        TexParamsEntity texParamsEntity = inputParams.getTexParamsEntity();
        if(texParamsEntity == null){
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(),"texParamsEntity"), null, inputParams));
        }
        if(texParamsEntity.getTexIn() == null){
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(),"texIn"), null, inputParams));
        }
        if(texParamsEntity.getTexWidth() == null){
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(),"texWidth"), null, inputParams));
        }
        if(texParamsEntity.getTexHeight() == null){
            throw new AiSdkException(CommonTools.buildFailResult(FrameworkErrorCodeEnums.LACK_PARAM.getCode(), String.format(FrameworkErrorCodeEnums.LACK_PARAM.getDescribe(),"texHeight"), null, inputParams));
        }
    }

    /**
     * 美颜初始化
     */
    private AiResult onInit(BeautyBizInputParams inputParams){
        AiResult aiResult = null;
        do{
            // After a successful init, repeated init calls return success without touching the
            // engine or the output texture.
            if(isInit() == true){//初始化过了，就不需要初始化了
                aiResult = CommonTools.buildSuccessResult(null,null);
                break;
            }
            // Engine init needs the FileThread to report success; if it has not, a NO_DIR failure
            // naming the plist path is returned and init stays false.
            if(mFileThread != null && mFileThread.isSuccess()) {
                String configPlistFile = mFileThread.getConfigPlistFile();
                String ax3DResDir = mFileThread.getAx3dResDir();
                ax3dEngine.onInitAx3d(ax3DResDir,configPlistFile);
                aiResult = CommonTools.buildSuccessResult(null,null);
            }else{
                String desDirDesc = String.format(BeautyErrorCodeEnums.NO_DIR.getDescribe(),"Beauty/effectconfiguration.plist");
                aiResult = CommonTools.buildFailResult(BeautyErrorCodeEnums.NO_DIR.getCode(),desDirDesc,null,null);
                AiSdkLogTools.E(desDirDesc);
            }
            // Sets init from this result, so a failure here also clears it.
            upDateInit(aiResult);
            if(CommonTools.isSuccess(aiResult)){//如果初始化时成功的，就要创建OutPut tex，并且记录宽高
                do{
                    // Creating the output texture here is optional: without texture params init
                    // still succeeds, and the first draw requests the texture instead.
                    if(inputParams == null || inputParams.getTexParamsEntity() == null){
                        break;
                    }
                    TexParamsEntity texParamsEntity = inputParams.getTexParamsEntity();
                    // On a first init the engine receives -1 for the old id, width and height,
                    // since nothing is recorded yet.
                    mOutputTexId = generateOutputTexId(texParamsEntity);
                    updateOutputTexInfo(mOutputTexId,texParamsEntity.getTexWidth(),texParamsEntity.getTexHeight());
                }while (false);
            }
        }while (false);
        return aiResult;
    }

    /**
     * 美颜释放操作
     * */
    private AiResult onRelease(){
        // consume1 stays -1 when nothing was initialised, which shows in the log; consume2 covers
        // the whole call.
        long consume1 = -1;//时间消耗
        long startTime = System.currentTimeMillis();
        do{
            if(isInit() != true || ax3dEngine == null){
                break;
            }
            // The output texture is freed and its record reset to -1 before the engine itself is
            // released, so a later init or draw starts with no texture held.
            ax3dEngine.releaseTexture(mOutputTexId);//释放OutPutTex
            updateOutputTexInfo(-1,-1,-1);
            consume1 = System.currentTimeMillis() - startTime;
            ax3dEngine.OnRelease();
        }while (false);
        AiSdkLogTools.D("onRelease, consume1 = " + consume1 + ";  consume2 = " + (System.currentTimeMillis() - startTime));
        // Init is cleared on every path, and success is returned even when there was nothing to
        // release.
        upDateInit(false);//设为false
        return CommonTools.buildSuccessResult(null,null);
    }

    /**
     * 美颜执行
     */
    private AiResult onDrawFrame(BeautyBizInputParams inputParams) throws Throwable{
        AiResult aiResult = null;
        do{
            // Engine and init are checked before filters, so drawing before a successful init
            // throws AX3DENGINE_NOT_INIT, which bizCall turns into the returned failure.
            if(ax3dEngine == null){//如果美颜Engine为null
                throw new AiSdkException(CommonTools.buildFailResult(BeautyErrorCodeEnums.AX3DENGINE_NULL.getCode(),BeautyErrorCodeEnums.AX3DENGINE_NULL.getDescribe(),null,inputParams));
            }
            if(isInit() == false){
                throw new AiSdkException(CommonTools.buildFailResult(BeautyErrorCodeEnums.AX3DENGINE_NOT_INIT.getCode(),BeautyErrorCodeEnums.AX3DENGINE_NOT_INIT.getDescribe(),null,inputParams));
            }
            // Filters come from the built-in YING_HUA set; the input params are not consulted.
            FilterInfoEntity[] filterInfoEntity = getFilterParams(inputParams);
            if(filterInfoEntity == null || filterInfoEntity.length <= 0){
                throw new AiSdkException(CommonTools.buildFailResult(BeautyErrorCodeEnums.NO_FILTER.getCode(),BeautyErrorCodeEnums.NO_FILTER.getDescribe(),null,inputParams));
            }
            TexParamsEntity texParamsEntity = inputParams.getTexParamsEntity();
            // A new output id is requested every frame, passing the previously recorded id and
            // size along with this frame's width and height.
            mOutputTexId = generateOutputTexId(texParamsEntity);
            long t1 = System.currentTimeMillis();
            int aRet = ax3dEngine.OnDrawFrame(filterInfoEntity,texParamsEntity.getTexIn(),mOutputTexId,texParamsEntity.getTexWidth(),texParamsEntity.getTexHeight());
            long t2 = System.currentTimeMillis();
            AiSdkLogTools.D(String.format("OnDrawFrame_JAVA, consume = %s",(t2 - t1)));
            // A negative return from the native draw maps to UNKNOWN_EXCEPTION; the recorded width
            // and height then keep their previous values, while mOutputTexId already holds the new
            // id.
            if(aRet < 0 ){
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode(),FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe(),null,inputParams);
                break;
            }
            BeautyBizOutputParams beautyBizOutputParams = new BeautyBizOutputParams();
            beautyBizOutputParams.setOutputTexId(mOutputTexId);
            aiResult = CommonTools.buildSuccessResult(beautyBizOutputParams,inputParams);
            // Recording the id and size after a successful draw means the next frame's texture
            // request receives this frame's dimensions as the old ones.
            updateOutputTexInfo(mOutputTexId,texParamsEntity.getTexWidth(),texParamsEntity.getTexHeight());
        }while (false);
        return aiResult;
    }

    /**
     * 是否初始化过
     */
    private boolean isInit(){
        return init;
    }

    private void upDateInit(boolean init){
        this.init = init;
    }

    /**
     * Success sets the flag true; any other result sets it false.
     */
    private void upDateInit(AiResult aiResult){
        if(CommonTools.isSuccess(aiResult)){//如果是成功的，就为true
            upDateInit(true);
        }else{//否则为false
            upDateInit(false);
        }
    }

    /**
     * Output texture id plus the width and height it was made for; -1 in all three means no
     * texture is held.
     */
    private int mOutputTexId = -1;
    private int mOldTexWidth = -1;
    private int mOldTexHeight = -1;
    /**
     * Stores the three values as the current record; release passes -1 for each.
     */
    private void updateOutputTexInfo(int outPutTexId,int oldTexWidth,int oldTexHeight){
        mOldTexWidth = oldTexWidth;
        mOldTexHeight = oldTexHeight;
        mOutputTexId = outPutTexId;
    }

    /**
     * 根据输入参数，生成对应的output纹理id
     *
     * @param inputTexParamsEntity
     *
     * */
    private int generateOutputTexId(TexParamsEntity inputTexParamsEntity){
        // Returns -1 without calling the engine when the params or either dimension is missing;
        // e.g. width 720 with a null height gives -1.
        int outputTexId = -1;
        do{
            if(inputTexParamsEntity == null){
                break;
            }
            if(inputTexParamsEntity.getTexHeight() == null || inputTexParamsEntity.getTexWidth() == null){
                break;
            }
            outputTexId = ax3dEngine.getOutputTexId(mOutputTexId,mOldTexWidth,mOldTexHeight,inputTexParamsEntity.getTexWidth(),inputTexParamsEntity.getTexHeight());
        }while (false);
        return outputTexId;
    }

    /**
     * 滤镜参数
     */
    private FilterInfoEntity[] getFilterParams(BeautyBizInputParams inputParams){
        return getBuiltInBeauty(inputParams);
    }

    /**
     * 内置美颜
     */
    private FilterInfoEntity[] getBuiltInBeauty(BeautyBizInputParams inputParams){
        // The filter list is fixed to YING_HUA whatever the input holds.
        BeautyNameEnums beautyNameEnums = BeautyNameEnums.YING_HUA;
        return BeautyFactory.getFilterInfo(beautyNameEnums);
    }

    /**
     * 自定义美颜
     */
    private FilterInfoEntity[] getCustomizeBeauty(BeautyBizInputParams inputParams){
        // Returns the caller-supplied filter entities from the texture params, or null when the
        // params or the texture entity are missing.
        FilterInfoEntity[] ret = null;
        do{
            if(inputParams == null){
                break;
            }
            TexParamsEntity texParamsEntity = inputParams.getTexParamsEntity();
            if(texParamsEntity == null){
                break;
            }
            ret = texParamsEntity.getFilterInfoEntities();
        }while (false);
        return ret;
    }

    /**
     * 获取调试美颜
     */
    private FilterInfoEntity[] getDebugBeauty(BeautyBizInputParams inputParams){
        // Returns a fresh array of length three whose entries are null, or null when the params or
        // the texture entity are missing; the checked index is read but not used.
        FilterInfoEntity[] debugBeautyEntity = null;
        do{
            if(inputParams == null){
                break;
            }
            TexParamsEntity texParamsEntity = inputParams.getTexParamsEntity();
            if(texParamsEntity == null){
                break;
            }
            texParamsEntity.getCheckedIndex();
            debugBeautyEntity = new FilterInfoEntity[3];
        }while (false);
        return debugBeautyEntity;
    }
}
