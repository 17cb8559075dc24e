/*
 * Serves as the single entry point that starts the framework, runs tasks and tears it down,
 * coordinating the parse, model, business-interface, task and thread-pool managers. init must come
 * first: it stores request parameters, parses the config text, appends caller-supplied entries,
 * registers and loads models, then registers and loads business interfaces. Each task call checks
 * the input and output types, attaches SDK info to the input, logs the call, and then hands off to
 * TaskManager or BizInterfaceManager. destroy shuts down the shared thread pool and clears models,
 * task results and business interfaces.
 */
package com.youku.ai.sdk.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.youku.ai.sdk.common.data.AiSdkConfigData;
import com.youku.ai.sdk.common.entity.AiInitParams;
import com.youku.ai.sdk.common.entity.AiRequestParams;
import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.enums.FrameworkErrorCodeEnums;
import com.youku.ai.sdk.common.enums.MachineTypeEnums;
import com.youku.ai.sdk.common.enums.TaskTypeEnums;
import com.youku.ai.sdk.common.exceptions.AiSdkException;
import com.youku.ai.sdk.common.interfaces.IAiCallback;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.common.tools.CommonTools;
import com.youku.ai.sdk.common.tools.DeviceTools;
import com.youku.ai.sdk.common.utanalytics.AiSdkUtAnalytics;
import com.youku.ai.sdk.core.entity.TaskEntity;
import com.youku.ai.sdk.core.impl.AiDefaultListener;
import com.youku.ai.sdk.core.test.data.ConfigParams;
import com.youku.ai.sdk.core.tools.DataTools;

import org.json.JSONObject;

/**
 * 业务对外的框架入口管理
 */
public class FrameworkManager {
    /**
     * Created lazily by instance(); only the context from the first call is ever used, and later
     * calls with another context get the same object back.
     */
    private static FrameworkManager frameworkManagerInstance = null;// FrameworkManager单例
    /**
     * Static and shared by every FrameworkManager; its application context is set only when the
     * singleton is first created, and ModelManager passes this object to each model it builds.
     */
    private static final FrameworkInfo frameworkInfo = new FrameworkInfo();// 获取框架常用信息

    private Context appContext;// Context上下文
    private ModelManager modelManager;// 模型管理
    private BizInterfaceManager bizInterfaceManager;// 业务接口管理
    private ParseManager parseManager;// 解析管理
    private TaskManager taskManager;// 任务执行管理
    private ThreadExecutorManager threadExecutorManager;// 线程池管理

    /**
     * 单例get
     * 
     * @return FrameworkManager
     */
    public static FrameworkManager instance(Context context) {
        // Double-checked locking: the outer check skips the lock once the instance exists, and the
        // inner check stops two racing threads from both constructing it.
        if (frameworkManagerInstance == null) {
            synchronized (FrameworkManager.class) {
                if (frameworkManagerInstance == null) {
                    frameworkManagerInstance = new FrameworkManager(context);
                    // frameworkInfo is static, so this sets the shared object even though it is
                    // reached through the instance.
                    frameworkManagerInstance.frameworkInfo.setApplicationContext(context);
                }
            }
        }
        return frameworkManagerInstance;
    }

    /**
     * 获取框架常用信息
     * 
     * @return FrameworkInfo
     */
    public static FrameworkInfo getFrameworkInfo() {
        return frameworkInfo;
    }

    /**
     * Each FrameworkManager gets its own ParseManager and TaskManager but shares the ModelManager,
     * BizInterfaceManager and ThreadExecutorManager singletons; calling this constructor directly
     * skips the frameworkInfo context setup done in instance().
     */
    public FrameworkManager(Context context) {
        this.appContext = context;
        this.modelManager = ModelManager.instance(context);
        this.bizInterfaceManager = BizInterfaceManager.instance(context);
        this.parseManager = new ParseManager();
        this.taskManager = new TaskManager(context);
        this.threadExecutorManager = ThreadExecutorManager.getSingleton();
    }

    /**
     * 初始化框架
     * 
     * @param aiInitParams 初始化参数
     * @return true：成功；false：失败
     */
    public boolean init(AiInitParams aiInitParams) {
        // Runs before parsing so the request parameters are already in AiSdkConfigData when models
        // and interfaces load; a null aiInitParams leaves them unset.
        handleAiRequestParams(aiInitParams);// 这里需要从aiInitParams中取一些参数给到AiSdkConfigData#setAiRequestParams

        // 解析配置文件
        String content = ConfigParams.text;// 使用本地静态变量的方式加载配置文件
        // The boolean from parse is not checked; on a failed parse both lists are null, and the
        // custom-entry calls below still work because they create the lists when missing.
        parseManager.parse(content);

        // 注入用户自定义的业务接口和模型配置
        if (aiInitParams != null) {
            // Custom entries are appended after the parsed ones, so in ModelManager.register a
            // custom model with the same name as a configured one is put later and replaces it in
            // the map.
            if (aiInitParams.getCustomizeBiz() != null) {// 业务接口
                parseManager.addCustomizeBizInterfaceInfos(aiInitParams.getCustomizeBiz());
            }
            if (aiInitParams.getCustomizeModel() != null) {// 模型配置
                parseManager.addCustomizeModelConfigInfos(aiInitParams.getCustomizeModel());
            }
        }

        // 注册模型到manager
        modelManager.register(parseManager.getModelInfos());
        // 注册业务接口到manager
        bizInterfaceManager.register(parseManager.getBizInterfaceInfos());

        // 加载模型框架代码
        modelManager.loadAll();
        // 加载所有业务接口的模型
        bizInterfaceManager.loadAll();

        // Only reached after every register and load step has returned without throwing, and init
        // then returns true.
        DataTools.utInterface("init", null);

        return true;
    }

    /**
     * 销毁框架
     * 
     * @return true：成功；false：失败
     */
    public boolean destroy() {
        // 关闭线程池
        ThreadExecutorManager.getSingleton().release();

        // 先卸载模型框架代码
        if (modelManager != null) {
            // Unloads every model first and then empties the static model map.
            modelManager.clearup();
        }

        // 清除任务数据
        if (taskManager != null) {
            taskManager.release();
        }

        // 清除所有业务接口的模型
        if (bizInterfaceManager != null) {
            bizInterfaceManager.clearup();
        }

        DataTools.utInterface("destroy", null);
        // After this, the thread pool stays shut down, so a later submitAsynTask that reaches the
        // executor throws RejectedExecutionException from the JDK executor.
        AiSdkUtAnalytics.release();

        return true;
    }

    /**
     * 执行任务
     * 
     * @param taskEntity
     * @return AiResult
     */
    public AiResult execTask(TaskEntity taskEntity) throws Throwable {
        // 检查输入和输出的数据类型是否支持
        checkTypes(taskEntity);

        // 输入参数填充一些公共信息
        fillCommonInputParams(taskEntity);

        // Runs after the type check, so calls rejected by checkTypes are never logged here; the
        // task then runs on the caller's thread.
        DataTools.utInterface("execTask", taskEntity);

        return taskManager.execTask(taskEntity);
    }

    /**
     * 异步提交任务
     * 
     * @param taskEntity
     * @return AiResult：业务结果只表示提交结果
     */
    public AiResult submitAsynTask(TaskEntity taskEntity) throws Throwable {
        // 检查输入和输出的数据类型是否支持
        checkTypes(taskEntity);

        // 输入参数填充一些公共信息
        fillCommonInputParams(taskEntity);

        // ADD_LISTENER is matched by its code, not by enum identity, and is handled at once
        // without being queued.
        DataTools.utInterface("submitAsynTask", taskEntity);

        // addListener任务直接处理，不放入线程池
        if (taskEntity.getTaskType() != null && taskEntity.getTaskType().getCode() == TaskTypeEnums.ADD_LISTENER.getCode()) {
            // 生成监听器
            generateListener(taskEntity);
            // 添加监听到业务
            return bizInterfaceManager.addListener(taskEntity.getBizName(), taskEntity.getJobId(),
                    taskEntity.getInputParams(), taskEntity.getOutputType(), taskEntity.getAiListener());
        }
        // 其他任务的提交，需要放入线程池中等待执行
        return taskManager.submitAsynTask(taskEntity);
    }

    /**
     * 添加监听任务
     * 
     * @param taskEntity
     * @return AiResult：业务结果只表示添加监听结果
     */
    public AiResult addListenerTask(TaskEntity taskEntity) throws Throwable {
        // 检查输入和输出的数据类型是否支持
        checkTypes(taskEntity);

        // 输入参数填充一些公共信息
        fillCommonInputParams(taskEntity);

        DataTools.utInterface("addListener", taskEntity);

        // Unlike the ADD_LISTENER path in submitAsynTask, no listener is generated here; whatever
        // listener is already on the entity is passed through, including null.
        return bizInterfaceManager.addListener(taskEntity.getBizName(), taskEntity.getJobId(),
                taskEntity.getInputParams(), taskEntity.getOutputType(), taskEntity.getAiListener());
    }

    /**
     * 移除监听任务
     *
     * @param taskEntity
     * @return AiResult：业务结果只表示移除监听处理结果
     */
    public AiResult removeListener(TaskEntity taskEntity) throws Throwable {
        // Skips checkTypes and fillCommonInputParams; only the business name, job id and listener
        // id are used.
        DataTools.utInterface("removeListener", taskEntity);

        return bizInterfaceManager.removeListener(taskEntity.getBizName(), taskEntity.getJobId(),
                taskEntity.getListenerId());
    }

    /**
     * 根据taskId获取任务结果
     *
     * @param taskId
     * @return AiResult
     */
    public AiResult getResult(String taskId) {
        return taskManager.getResult(taskId);
    }

    /**
     * 检查业务名称是否合法
     * 
     * @param bizName
     * @return true：合法；false：不合法
     */
    public boolean isValid(String bizName) {
        return bizInterfaceManager.isValid(bizName);
    }

    /**
     * 检查输入和输出的数据类型是否支持
     * 
     * @param taskEntity
     * @throws AiSdkException 检查结果的返回码不是OK时抛出
     */
    private void checkTypes(TaskEntity taskEntity) throws AiSdkException {
        AiResult checkResult = bizInterfaceManager.checkSupportTypes(taskEntity.getBizName(),
                taskEntity.getInputParams(), taskEntity.getOutputType());
        // A null result or a null code counts as supported, and the method returns without
        // throwing.
        if (checkResult == null || checkResult.getCode() == null) {
            return;
        }
        // Codes are compared as ints, so any code other than OK's throws an AiSdkException that
        // carries the whole check result back to the caller.
        if (checkResult.getCode().intValue() != FrameworkErrorCodeEnums.OK.getCode().intValue()) {// 返回码不是OK时抛出
            throw new AiSdkException(checkResult);
        }
    }

    /**
     * 输入参数填充一些公共信息
     * 
     * @param taskEntity
     */
    private void fillCommonInputParams(TaskEntity taskEntity) {
        if (taskEntity == null) {
            return;
        }
        BaseAiInputParams baseAiInputParams = taskEntity.getInputParams();
        if (baseAiInputParams == null) {
            return;
        }
        // Overwrites any SDK info already on the input, each time a task is checked and submitted.
        baseAiInputParams.setAiSdkInfo(CommonTools.getAiSdkConfigInfo());
    }

    /**
     * 加载一些SDK所需要的配置数据
     * 
     * @param aiInitParams
     */
    private void handleAiRequestParams(AiInitParams aiInitParams) {
        if (aiInitParams == null) {
            return;
        }
        AiRequestParams aiRequestParams = new AiRequestParams();
        aiRequestParams.setAppKey(aiInitParams.getAppKey());
        aiRequestParams.setToken(aiInitParams.getToken());
        // Both null and "" fall back to DeviceTools.getDeviceId(); any other value is used as
        // given.
        if (TextUtils.isEmpty(aiInitParams.getDeviceId())) {
            aiRequestParams.setUtdid(DeviceTools.getDeviceId());
        } else {
            aiRequestParams.setUtdid(aiInitParams.getDeviceId());
        }
        // A missing machine type becomes MachineTypeEnums.DEFAULT's type string.
        if (aiInitParams.getMachineType() == null) {
            aiRequestParams.setMachineType(MachineTypeEnums.DEFAULT.getType());
        } else {
            aiRequestParams.setMachineType(aiInitParams.getMachineType().getType());
        }
        if (appContext != null) {
            aiRequestParams.setPackageName(appContext.getPackageName());
        }
        // Bad JSON from getSystemInfo is only logged; the other fields are still stored below
        // without systemInfo.
        try {
            String result = DeviceTools.getSystemInfo();
            if (!TextUtils.isEmpty(result)) {
                aiRequestParams.setSystemInfo(new JSONObject(result));
            }
        } catch (Throwable e) {
            AiSdkLogTools.printStackTrace(e);
        }
        AiSdkConfigData.setAiRequestParams(aiRequestParams);
    }

    /**
     * 生成一个监听类
     * 
     * @param taskEntity
     */
    private void generateListener(TaskEntity taskEntity) {
        if (taskEntity == null) {
            return;
        }
        // With no callback the entity keeps whatever listener it already had; otherwise that
        // listener is replaced by one wrapping the callback.
        IAiCallback iAiCallback = taskEntity.getAiCallback();
        if (iAiCallback == null) {
            return;
        }
        taskEntity.setAiListener(new AiDefaultListener(iAiCallback));
    }
}
