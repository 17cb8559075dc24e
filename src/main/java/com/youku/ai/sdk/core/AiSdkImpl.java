/*
 * Acts as a singleton front end that checks init parameters, forwards work to FrameworkManager and
 * reports each outcome through DataTools. exec, asynExec, addListener and removeListener each
 * build a TaskEntity with a job id generated from aiName, ask the manager whether aiName is valid,
 * and then call the matching manager method. A name the manager rejects gives a NO_INTERFACE
 * result, an AiSdkException gives the result it carries, and any other Throwable gives
 * UNKNOWN_EXCEPTION, so these four methods never return null. The static isInit flag is set only
 * by a successful init and cleared by destroy, and only isValid reads it.
 */
package com.youku.ai.sdk.core;

import android.content.Context;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.AiInitParams;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.enums.TaskTypeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.security.AiSdkSecurity;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.core.entity.TaskEntity;
import com.youku.ai.sdk.core.manager.FrameworkManager;
import com.youku.ai.sdk.core.tools.DataTools;

public class AiSdkImpl {
    private static AiSdkImpl aiSdkInstance = null;
    /**
     * Static and shared by the single instance; it is set true only in init's success branch.
     */
    private static boolean isInit = false;
    private Context appContext = null;
    private FrameworkManager frameworkManager = null;

    /**
     * Because construction happens once, the context from the first instance call is the one kept,
     * and it is also the one given to AiSdkSecurity.
     */
    private AiSdkImpl(Context context) {
        this.appContext = context;
        this.frameworkManager = FrameworkManager.instance(this.appContext);
        isInit = false;
        AiSdkSecurity.setApplicationContext(this.appContext);
    }

    /**
     * Later calls return the existing instance and ignore their context argument.
     */
    public static AiSdkImpl instance(Context context) {
        if (aiSdkInstance == null) {
            synchronized (AiSdkImpl.class) {
                if (aiSdkInstance == null) {
                    aiSdkInstance = new AiSdkImpl(context);
                }
            }
        }
        return aiSdkInstance;
    }

    /**
     * If init has already succeeded, returns false without calling the manager or reporting
     * anything. A null params object, an empty appKey or an empty token throws AiSdkException
     * before any report is made. Otherwise the "init" outcome is always reported; for example, if
     * the manager throws with message "m", the report carries the FAIL_MSG code with "m" formatted
     * in, the method returns false and isInit stays false.
     */
    public boolean init(@NonNull AiInitParams aiInitParams) throws Exception {
        boolean isSuccess = true;
        AiSdkLogTools.D("aiInitParams");
        if (isInit) {
            isSuccess = false;
            AiSdkLogTools.D("init,  isInit");
        } else {
            if (aiInitParams == null) {
                AiResult aiResult = new AiResult();
                aiResult.setMessage("aiInitParams = null");
                throw new AiSdkException(aiResult);
            } else if (TextUtils.isEmpty(aiInitParams.getAppKey())) {
                AiResult aiResult = new AiResult();
                aiResult.setMessage("appKey = null");
                throw new AiSdkException(aiResult);
            } else if (TextUtils.isEmpty(aiInitParams.getToken())) {
                AiResult aiResult = new AiResult();
                aiResult.setMessage("token = null");
                throw new AiSdkException(aiResult);
            } else {
                AiResult aiResultInit = new AiResult();
                aiResultInit.setCode(FrameworkErrorCodeEnums.FAIL_MSG.getCode());
                // The FAIL_MSG description is a format string with one argument; "init fail" is
                // the message used when the manager simply returns false.
                aiResultInit.setMessage(String.format(FrameworkErrorCodeEnums.FAIL_MSG.getDescribe(), new Object[]{"init fail"}));
                try {
                    isSuccess = this.frameworkManager.init(aiInitParams);
                } catch (Throwable e) {
                    AiSdkLogTools.printStackTrace(e);
                    isSuccess = false;
                    aiResultInit.setMessage(String.format(FrameworkErrorCodeEnums.FAIL_MSG.getDescribe(), new Object[]{e.getMessage()}));
                }
                if (isSuccess) {
                    isInit = true;
                    aiResultInit.setCode(FrameworkErrorCodeEnums.OK.getCode());
                    aiResultInit.setMessage(FrameworkErrorCodeEnums.OK.getDescribe());
                }
                DataTools.utInterfaceAiResult("init", null, aiResultInit);
            }
        }
        return isSuccess;
    }

    /**
     * isInit is cleared before the manager is called, so even a failed destroy leaves isValid
     * false and lets init run again.
     */
    public boolean destroy() {
        AiSdkLogTools.D("destroy");
        boolean isSuccess = true;
        AiResult aiResult = new AiResult();
        aiResult.setCode(FrameworkErrorCodeEnums.FAIL_MSG.getCode());
        aiResult.setMessage(String.format(FrameworkErrorCodeEnums.FAIL_MSG.getDescribe(), new Object[]{"destroy fail"}));
        isInit = false;
        try {
            isSuccess = this.frameworkManager.destroy();
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            isSuccess = false;
            aiResult.setMessage(String.format(FrameworkErrorCodeEnums.FAIL_MSG.getDescribe(), new Object[]{e.getMessage()}));
        }
        if (isSuccess) {
            aiResult.setCode(FrameworkErrorCodeEnums.OK.getCode());
            aiResult.setMessage(FrameworkErrorCodeEnums.OK.getDescribe());
        }
        DataTools.utInterfaceAiResult("destroy", null, aiResult);
        return isSuccess;
    }

    /**
     * Runs synchronously with no callback or listener set, and the outcome is reported as
     * "execTask" whether it succeeds or fails.
     */
    public AiResult exec(@NonNull String aiName, @NonNull BaseAiInputParams baseAiInputParams, @NonNull Class<? extends BaseAiOutPutParams> outPutParamClass) {
        AiResult aiResult = null;
        TaskEntity aiTask = new TaskEntity();
        aiTask.setBizName(aiName);
        aiTask.setCreatTimes(System.currentTimeMillis());
        aiTask.setAiCallback(null);
        aiTask.setAiListener(null);
        aiTask.setInputParams(baseAiInputParams);
        aiTask.setJobId(CommonTools.generateJobId(aiName));
        aiTask.setOutputType(outPutParamClass);
        aiTask.setTaskType(TaskTypeEnums.SYNC);
        try {
            if (this.frameworkManager.isValid(aiName)) {
                aiResult = this.frameworkManager.execTask(aiTask);
                // Logs the elapsed milliseconds from task creation to completion; this happens
                // only on the path where the manager returned normally.
                AiSdkLogTools.D(String.format("%s -->jobId(%s) --> space(%s)", new Object[]{"exec", aiTask.getJobId(), String.valueOf(System.currentTimeMillis() - aiTask.getCreatTimes())}));
            } else {
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.NO_INTERFACE.getCode(), FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe(), null, aiTask.getInputParams());
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            // Any other Throwable leaves aiResult null, and orUnknownFailure replaces it below.
            if (e instanceof AiSdkException) {
                aiResult = ((AiSdkException) e).getAiResult();
            }
        }
        aiResult = orUnknownFailure(aiResult, aiTask);
        // DataTools.fillAiesult receives the task on every path, failures included, after the
        // final result is chosen.
        DataTools.fillAiesult(aiResult, aiTask);
        DataTools.utInterfaceAiResult("execTask", aiTask, aiResult);
        return aiResult;
    }

    /**
     * The listener id is set to the task's own job id.
     */
    public AiResult asynExec(@NonNull String aiName, @NonNull BaseAiInputParams baseAiInputParams, @NonNull Class<? extends BaseAiOutPutParams> outPutParamClass, @NonNull IAiCallback aiCallback) {
        AiResult aiResult = null;
        TaskEntity aiTask = new TaskEntity();
        aiTask.setBizName(aiName);
        aiTask.setCreatTimes(System.currentTimeMillis());
        aiTask.setAiCallback(aiCallback);
        aiTask.setAiListener(null);
        aiTask.setInputParams(baseAiInputParams);
        aiTask.setJobId(CommonTools.generateJobId(aiName));
        aiTask.setOutputType(outPutParamClass);
        aiTask.setTaskType(TaskTypeEnums.ASYN);
        aiTask.setListenerId(aiTask.getJobId());
        // baseAiInputParams is read here, outside the try, so a null argument throws
        // NullPointerException to the caller. A non-null task type from the input replaces ASYN.
        if (baseAiInputParams.getTaskType() != null) {
            aiTask.setTaskType(baseAiInputParams.getTaskType());
        }
        try {
            if (this.frameworkManager.isValid(aiName)) {
                aiResult = this.frameworkManager.submitAsynTask(aiTask);
            } else {
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.NO_INTERFACE.getCode(), FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe(), null, aiTask.getInputParams());
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            if (e instanceof AiSdkException) {
                aiResult = ((AiSdkException) e).getAiResult();
            }
        }
        aiResult = orUnknownFailure(aiResult, aiTask);
        DataTools.fillAiesult(aiResult, aiTask);
        // Only a failed submission is reported from this method.
        if (!CommonTools.isSuccess(aiResult)) {
            DataTools.utInterfaceAiResult("submitAsynTask", aiTask, aiResult);
        }
        return aiResult;
    }

    /**
     * Passes the call straight to the manager with no try block, so exceptions from the manager
     * reach the caller and a null result is returned unchanged.
     */
    public AiResult getResult(@NonNull String aiName) {
        return this.frameworkManager.getResult(aiName);
    }

    /**
     * The listener is registered under the task's own job id, and the outcome is reported as
     * "addListener" whether it succeeds or fails.
     */
    public AiResult addListener(@NonNull String aiName, @NonNull BaseAiInputParams baseAiInputParams, @NonNull Class<? extends BaseAiOutPutParams> outPutParamClass, @NonNull IAiListener aiListener) {
        AiResult aiResult = null;
        TaskEntity aiTask = new TaskEntity();
        aiTask.setBizName(aiName);
        aiTask.setCreatTimes(System.currentTimeMillis());
        aiTask.setAiCallback(null);
        aiTask.setAiListener(aiListener);
        aiTask.setInputParams(baseAiInputParams);
        aiTask.setJobId(CommonTools.generateJobId(aiName));
        aiTask.setOutputType(outPutParamClass);
        aiTask.setTaskType(TaskTypeEnums.ADD_LISTENER);
        aiTask.setListenerId(aiTask.getJobId());
        try {
            if (this.frameworkManager.isValid(aiName)) {
                aiResult = this.frameworkManager.addListenerTask(aiTask);
            } else {
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.NO_INTERFACE.getCode(), FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe(), null, aiTask.getInputParams());
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            if (e instanceof AiSdkException) {
                aiResult = ((AiSdkException) e).getAiResult();
            }
        }
        aiResult = orUnknownFailure(aiResult, aiTask);
        DataTools.fillAiesult(aiResult, aiTask);
        DataTools.utInterfaceAiResult("addListener", aiTask, aiResult);
        return aiResult;
    }

    /**
     * Unlike addListener, the listener id comes from the caller. Input params are null, so failure
     * results built here carry null input params.
     */
    public AiResult removeListener(@NonNull String aiName, String listenerId) {
        AiResult aiResult = null;
        TaskEntity aiTask = new TaskEntity();
        aiTask.setBizName(aiName);
        aiTask.setCreatTimes(System.currentTimeMillis());
        aiTask.setAiCallback(null);
        aiTask.setAiListener(null);
        aiTask.setInputParams(null);
        aiTask.setJobId(CommonTools.generateJobId(aiName));
        aiTask.setOutputType(null);
        aiTask.setTaskType(TaskTypeEnums.REMOVE_LISTENER);
        aiTask.setListenerId(listenerId);
        try {
            if (this.frameworkManager.isValid(aiName)) {
                aiResult = this.frameworkManager.removeListener(aiTask);
            } else {
                aiResult = CommonTools.buildFailResult(FrameworkErrorCodeEnums.NO_INTERFACE.getCode(), FrameworkErrorCodeEnums.NO_INTERFACE.getDescribe(), null, aiTask.getInputParams());
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
            if (e instanceof AiSdkException) {
                aiResult = ((AiSdkException) e).getAiResult();
            }
        }
        aiResult = orUnknownFailure(aiResult, aiTask);
        DataTools.fillAiesult(aiResult, aiTask);
        DataTools.utInterfaceAiResult("removeListener", aiTask, aiResult);
        return aiResult;
    }

    /**
     * aiResult, or an UNKNOWN_EXCEPTION failure when a throwable other than AiSdkException left it
     * null.
     */
    private static AiResult orUnknownFailure(AiResult aiResult, TaskEntity aiTask) {
        if (aiResult == null) {
            return CommonTools.buildFailResult(FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getCode(), FrameworkErrorCodeEnums.UNKNOWN_EXCEPTION.getDescribe(), null, aiTask.getInputParams());
        }
        return aiResult;
    }

    /**
     * Reflects only whether init has succeeded since the last destroy; it does not query the
     * manager.
     */
    public boolean isValid() {
        if (isInit) {
            return true;
        }
        return false;
    }
}
