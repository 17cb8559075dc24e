/*
 * Base for one inference model built from a framework info and a model config. Its getters
 * delegate to the config, and fillConfigInfo copies those values into a map. inference wraps the
 * subclass's exec and turns thrown failures and a missing result into a failure result. A
 * successful result is kept only when its data is a ModelOutputParams. Loading, unloading and
 * instanceSuccess are left to subclasses.
 */
package com.youku.ai.sdk.core.base;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.entity.ModelInputParams;
import com.youku.ai.sdk.common.entity.ModelOutputParams;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;

import java.util.Map;

public abstract class BaseModel implements IBaseInference {

    private ModelConfigInfo modelInfo;

    private FrameworkInfo frameworkInfo;

    public BaseModel(FrameworkInfo frameworkInfo,
                     ModelConfigInfo modelInfo) {
        this.modelInfo = modelInfo;
        this.frameworkInfo = frameworkInfo;
    }

    protected ModelConfigInfo getConfigInfo() {
        return modelInfo;
    }

    protected FrameworkInfo getFrameworkInfo(){
        return frameworkInfo;
    }

    public String getMethod(){
        return modelInfo.getMethod();
    }

    public String getId(){
        return modelInfo.getId();
    }

    public String getName(){
        return modelInfo.getName();
    }

    public String getMainFile(){
        return modelInfo.getMainFile();
    }

    public String getResourceUrl(){
        return modelInfo.getResourceUrl();
    }

    public Map<String, Object> getMetaData(){
        return modelInfo.getMetaData();
    }

    public String getVersion(){
        return modelInfo.getVersion();
    }

    /**
     * Writes seven entries into the caller's map and overwrites any values already under those
     * keys. The main file goes under "main", not "mainFile".
     */
    public void fillConfigInfo(Map<String, Object> configInfoMap){
        configInfoMap.put("main", getMainFile());
        configInfoMap.put("metaData", getMetaData());
        configInfoMap.put("id", getId());
        configInfoMap.put("method", getMethod());
        configInfoMap.put("resourceUrl", getResourceUrl());
        configInfoMap.put("name", getName());
        configInfoMap.put("version", getVersion());
    }

    @Override
    public AiResult inference(ModelInputParams inputParams) {
        // Stays null when neither exec nor an AiSdkException produced a result.
        AiResult aiResult = null;
        try{
            aiResult = exec(inputParams);
        }catch (Throwable throwable){
            AiSdkLogTools.printStackTrace(throwable);
            if (throwable instanceof AiSdkException){
                aiResult = ((AiSdkException) throwable).getAiResult();
            }
        }
        // Reached in three cases: exec returned null, it threw anything other than an
        // AiSdkException, or it threw one whose result is null.
        if (aiResult == null){
            aiResult = CommonTools.buildFailResult(
                    FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode(),
                    FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe(),
                    null,
                    null);
        }

        // A success whose data is null or of another type becomes MODEL_RESULT_TYPE_ERROR, with
        // "ModelOutputParams" filled into the describe template. Failed results pass through
        // without this check.
        if (CommonTools.isSuccess(aiResult) && !(aiResult.getData() instanceof ModelOutputParams)) {
            String errMessage = String.format(FrameworkErrorCodeEnums.MODEL_RESULT_TYPE_ERROR.getDescribe(), "ModelOutputParams");
            aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.MODEL_RESULT_TYPE_ERROR.getCode(), errMessage, null, null);
        }

        return aiResult;
    }

    public abstract AiResult load();

    /**
     * May throw; callers are expected to go through inference, which turns failures into results.
     */
    public abstract AiResult exec(ModelInputParams inputParam) throws Exception;

    public abstract AiResult unLoad();

    public abstract boolean instanceSuccess();
}
