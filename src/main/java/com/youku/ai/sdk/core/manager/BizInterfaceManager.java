/*
 * Registry that turns business interface configs into BaseBizInterface instances and routes calls
 * to them by name. register builds one instance per config and keeps those whose instanceSuccess
 * is true, keyed by name. loadAll loads each one and then records its supported types, which
 * checkSupportTypes reads. call, busy, addListener and removeListener look the instance up by name
 * and turn a missing name or a thrown Exception into an error result. Both maps are static and
 * shared at class level, and clearup unloads everything before emptying them. Type checks only
 * work after register and then loadAll have run.
 */
package com.youku.ai.sdk.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.base.BaseBizInterface;
import com.youku.ai.sdk.core.enums.MethodTypeEnums;
import com.youku.ai.sdk.core.method.biz.BaseDynamicSoBiz;
import com.youku.ai.sdk.core.method.biz.BaseJavaBiz;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BizInterfaceManager {

    private static final String TAG = "BizInterfaceManager";
    /**
     * Singleton created by the first instance() call.
     */
    private static BizInterfaceManager bizInterfaceManagerInstance = null;
    /**
     * Context from the first instance() call. It is passed to ModelManager when models are
     * resolved, and contexts given in later calls are ignored.
     */
    private Context applicationContext;
    /**
     * Keyed by the name each instance reads from its config. A later config with the same name
     * replaces the earlier one.
     */
    private static Map<String, BaseBizInterface> bizInterfaceMap = new HashMap<>();
    /**
     * Filled only by collectTypes during loadAll, so after a new register it can lag behind
     * bizInterfaceMap until loadAll runs again.
     */
    private static Map<String, SupportTypeEntity> bizSupportTypeMap = new HashMap<>();

    /**
     * Double-checked locking: the lock is taken only while no instance exists, and the second
     * check stops two racing threads from both constructing one.
     */
    public static BizInterfaceManager instance(Context context){
        if (null == bizInterfaceManagerInstance) {
            synchronized (BizInterfaceManager.class) {
                if (null == bizInterfaceManagerInstance) {
                    bizInterfaceManagerInstance = new BizInterfaceManager(context);
                }
            }
        }

        return bizInterfaceManagerInstance;
    }

    private BizInterfaceManager(Context context){
        applicationContext = context;
    }

    /**
     * Null or empty names are rejected before the map lookup. A name is valid only while it is
     * registered, so after clearup no name is valid.
     */
    public boolean isValid(String name){
        if (TextUtils.isEmpty(name) || !bizInterfaceMap.containsKey(name)){
            return false;
        }
        return true;
    }

    /**
     * Logs and returns null for an invalid name. Each public routing method turns that null into a
     * NO_INTERFACE result.
     */
    private BaseBizInterface getInstance(String name){
        if (!isValid(name)){
            AiSdkLogTools.E(String.format("name(%s) is not valid", name));
            return null;
        }

        return bizInterfaceMap.get(name);
    }

    /**
     * Returns null when the config or its method is missing, or when the method matches neither
     * the JAVA nor the SO describe value, so register drops such configs.
     */
    private BaseBizInterface generateInstance(BizInterfaceConfigInfo bizInterfaceConfigInfo){
        if (bizInterfaceConfigInfo == null){
            AiSdkLogTools.E("configInfo is null");
            return null;
        }

        String method = bizInterfaceConfigInfo.getMethod();
        if (TextUtils.isEmpty(method)){
            AiSdkLogTools.E("method is null");
            return null;
        }

        BaseBizInterface baseBizInterface = null;

        // Resolves the config's model list through ModelManager. A null map is replaced by an
        // empty one so the interface is never handed null.
        Map<String, IBaseInference> baseModelMap = ModelManager.instance(applicationContext).getInferenceModel(bizInterfaceConfigInfo.getModels());

        if (baseModelMap == null){
            baseModelMap = new HashMap<>();
        }

        // Uses exact string equality; for example, a method that differs from the enum's describe
        // value only in letter case falls through and yields null.
        if (TextUtils.equals(method, MethodTypeEnums.JAVA.getDescribe())){
            baseBizInterface = new BaseJavaBiz(FrameworkManager.getFrameworkInfo(), baseModelMap, bizInterfaceConfigInfo);
        }else if (TextUtils.equals(method, MethodTypeEnums.SO.getDescribe())){
            baseBizInterface = new BaseDynamicSoBiz(FrameworkManager.getFrameworkInfo(), baseModelMap, bizInterfaceConfigInfo);
        }

        return baseBizInterface;
    }

    /**
     * A null or empty list returns early and leaves the previous registrations in place. Otherwise
     * the map is cleared first, so the new list replaces the old one entirely instead of adding to
     * it.
     */
    public void register(List<BizInterfaceConfigInfo> bizInterfaceConfigInfos){
        if (bizInterfaceConfigInfos == null || bizInterfaceConfigInfos.isEmpty()){
            AiSdkLogTools.E("register fail, bizInterfaceConfigInfos is empty");
            return;
        }

        bizInterfaceMap.clear();
        int size = bizInterfaceConfigInfos.size();

        for (int i = 0; i < size; i++){

            BizInterfaceConfigInfo configInfo = bizInterfaceConfigInfos.get(i);
            if (configInfo == null){
                continue;
            }

            BaseBizInterface baseBizInterface = generateInstance(configInfo);
            // Instances whose construction did not succeed are skipped without a log line.
            if (baseBizInterface != null && baseBizInterface.instanceSuccess()){
                bizInterfaceMap.put(baseBizInterface.getName(), baseBizInterface);
            }
        }
    }

    /**
     * Load results are ignored. Afterwards collectTypes rebuilds the supported-type map, so
     * checkSupportTypes only knows the interfaces present at the last loadAll.
     */
    public void loadAll(){

        if (bizInterfaceMap != null) {
            for (Map.Entry<String, BaseBizInterface> biz : bizInterfaceMap.entrySet()) {

                String name = biz.getKey();
                BaseBizInterface baseBizInterface = biz.getValue();
                if (baseBizInterface == null){
                    continue;
                }

                baseBizInterface.bizLoad(baseBizInterface.getConfigInfo());
            }
        }
        collectTypes();
    }

    /**
     * Unload results are ignored, and the map is left intact so the same instances can be loaded
     * again.
     */
    public void unLoadAll(){

        if (bizInterfaceMap != null) {
            for (Map.Entry<String, BaseBizInterface> biz : bizInterfaceMap.entrySet()) {

                BaseBizInterface baseBizInterface = biz.getValue();
                if (baseBizInterface == null){
                    continue;
                }

                baseBizInterface.bizUnLoad();
            }
        }
    }

    /**
     * Follows the same pattern as call. An unknown name gives NO_INTERFACE and an Exception from
     * the interface gives UNKNOWN_EXCEPTION. Errors are not caught, and a null from the interface
     * is returned as is.
     */
    public AiResult busy(String bizInterfaceName){

        BaseBizInterface bizInterface = getInstance(bizInterfaceName);
        if (bizInterface == null){
            AiResult aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.NO_INTERFACE.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe());
            AiSdkLogTools.E(String.format("busy, name(%s), instance is null", bizInterfaceName));
            return aiResult;
        }

        AiResult aiResult = null;

        try{
            aiResult = bizInterface.busy();
        }catch (Exception e){
            aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe());
            AiSdkLogTools.printStackTrace(e);
        }

        return aiResult;
    }

    /**
     * Unloads before clearing, because once the map is cleared the instances can no longer be
     * reached. The singleton survives, so register and loadAll can run again afterwards.
     */
    public void clearup(){

        unLoadAll();

        if (bizInterfaceMap != null){
            bizInterfaceMap.clear();
        }

        if (bizSupportTypeMap != null){
            bizSupportTypeMap.clear();
        }
    }

    /**
     * The lookup name is passed on as bizName, so the implementation receives the same name it was
     * registered under.
     */
    public AiResult call(String bizInterfaceName, String code, BaseAiInputParams params,
                  Class<? extends BaseAiOutPutParams> outputType){

        BaseBizInterface bizInterface = getInstance(bizInterfaceName);
        if (bizInterface == null){
            AiResult aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.NO_INTERFACE.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe());
            AiSdkLogTools.E(String.format("call, name(%s), instance is null", bizInterfaceName));
            return aiResult;
        }

        AiResult aiResult = null;

        try{
            aiResult = bizInterface.bizCall(bizInterfaceName, code, params, outputType);
        }catch (Exception e){
            aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe());
            AiSdkLogTools.printStackTrace(e);
        }
        return aiResult;
    }

    public AiResult addListener(String bizInterfaceName, String code, BaseAiInputParams params,
                         Class<? extends BaseAiOutPutParams> outputType, IAiListener listener){

        BaseBizInterface bizInterface = getInstance(bizInterfaceName);
        if (bizInterface == null){
            AiResult aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.NO_INTERFACE.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe());
            AiSdkLogTools.E(String.format("addListener, name(%s), instance is null", bizInterfaceName));
            return aiResult;
        }

        AiResult aiResult = null;

        try{
            // The single code argument fills both the listenerCode and the id parameter.
            aiResult = bizInterface.setListener(bizInterfaceName, code, code, params, outputType, listener);
        }catch (Exception e){
            aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe());
            AiSdkLogTools.printStackTrace(e);
        }
        return aiResult;
    }

    /**
     * subCode reaches the interface as the id. For a listener added through addListener that id
     * equals the code, because addListener uses the code for both.
     */
    public AiResult removeListener(String bizInterfaceName, String code, String subCode){

        BaseBizInterface bizInterface = getInstance(bizInterfaceName);
        if (bizInterface == null){
            AiResult aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.NO_INTERFACE.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe());
            AiSdkLogTools.E(String.format("removeListener, name(%s), instance is null", bizInterfaceName));
            return aiResult;
        }

        AiResult aiResult = null;

        try{
            aiResult = bizInterface.removeListener(bizInterfaceName, code, subCode);
        }catch (Exception e){
            aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe());
            AiSdkLogTools.printStackTrace(e);
        }
        return aiResult;
    }

    /**
     * Checks run in order. Null params or outputType give INVALID_PARAM. A name missing from the
     * supported-type map gives NO_INTERFACE. A null entity, or a missing input or output type,
     * gives UNKNOWN_SUPPORT. Otherwise the result is success unless a type comparison fails.
     */
    public AiResult checkSupportTypes(String bizInterfaceName,
                                      BaseAiInputParams params,
                                      Class<? extends BaseAiOutPutParams> outputType){

        if (outputType == null || params == null){
            AiResult aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.INVALID_PARAM.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.INVALID_PARAM.getDescribe());
            AiSdkLogTools.E("checkSupportInputTypes, outputType == null or params == null");
            return aiResult;
        }

        AiResult aiResult = null;
        try{
            // Consults the type map, not bizInterfaceMap. A name that was registered but not
            // loaded through loadAll is reported as NO_INTERFACE here, although call would find
            // it.
            if (!bizSupportTypeMap.containsKey(bizInterfaceName)){
                aiResult = new AiResult();
                aiResult.setCode(FrameworkErrorCodeEnums.NO_INTERFACE.getCode());
                aiResult.setMessage(FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe());
                AiSdkLogTools.E(String.format("checkSupportTypes, name(%s), instance is null", bizInterfaceName));
                return aiResult;
            }

            SupportTypeEntity supportTypeEntity = bizSupportTypeMap.get(bizInterfaceName);
            if (supportTypeEntity == null || supportTypeEntity.getInputTypes() == null || supportTypeEntity.getOutputTypes() == null){
                aiResult = new AiResult();
                aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_SUPPORT.getCode());
                aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_SUPPORT.getDescribe());
                AiSdkLogTools.E("checkSupportInputTypes, supportTypeEntity = null");
                return aiResult;
            }

            // Starts as success and is replaced only when one of the two comparisons below fails.
            aiResult = CommonTools.buildSuccessResult(null, null);

            // Compares the runtime class of params, using CommonTools.equalsType for both sides.
            // On a mismatch the message names both supported types, even when only one side
            // differs.
            if (!CommonTools.equalsType(supportTypeEntity.getInputTypes(), params.getClass()) ||
                    !CommonTools.equalsType(supportTypeEntity.getOutputTypes(), outputType)){
                String message = String.format(FrameworkErrorCodeEnums.NOT_SUPPORT.getDescribe(),
                        supportTypeEntity.getInputTypes().getName(),
                        supportTypeEntity.getOutputTypes().getName());
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.NOT_SUPPORT.getCode(),
                        message,
                        null,
                        null);
            }
        }catch (Exception e){
            aiResult = new AiResult();
            aiResult.setCode(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe());
            AiSdkLogTools.printStackTrace(e);
        }

        return aiResult;
    }

    /**
     * Clears the map and refills it from every registered instance. A null returned by
     * getSupportTypes is stored as is and later gives UNKNOWN_SUPPORT in checkSupportTypes.
     */
    private void collectTypes(){

        if (bizSupportTypeMap == null){
            bizSupportTypeMap = new HashMap<>();
        }

        bizSupportTypeMap.clear();

        if (bizInterfaceMap != null){
            for (Map.Entry<String, BaseBizInterface> biz: bizInterfaceMap.entrySet()){
                String bizName = biz.getKey();
                BaseBizInterface baseBizInterface = biz.getValue();
                if (baseBizInterface == null){
                    continue;
                }
                SupportTypeEntity supportTypeEntity = baseBizInterface.getSupportTypes();
                bizSupportTypeMap.put(bizName, supportTypeEntity);
            }
        }
    }
}
