/*
 * Base for a business interface. It keeps the framework info, the inference models keyed by string
 * and the config it was built with, and exposes the config's method, id, name, main file, metadata
 * and version through getters that delegate to that config. Subclasses supply loading and
 * unloading, calls, the busy state, supported types, and adding and removing listeners.
 */
package com.youku.ai.sdk.core.base;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;

import java.util.Map;

public abstract class BaseBizInterface {

    private BizInterfaceConfigInfo bizInterfaceConfigInfo;

    private FrameworkInfo frameworkInfo;

    private Map<String, IBaseInference> inferenceModels;

    /**
     * The three references are stored as passed. The config must be non-null, because every
     * delegating getter below dereferences it.
     */
    public BaseBizInterface(FrameworkInfo frameworkInfo,
                            Map<String, IBaseInference> inferenceModels,
                            BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        this.bizInterfaceConfigInfo = bizInterfaceConfigInfo;
        this.frameworkInfo = frameworkInfo;
        this.inferenceModels = inferenceModels;
    }

    public BizInterfaceConfigInfo getConfigInfo() {
        return bizInterfaceConfigInfo;
    }

    protected FrameworkInfo getFrameworkInfo(){
        return frameworkInfo;
    }

    /**
     * When BizInterfaceManager builds the instance this map is never null, since a missing model
     * map is replaced by an empty one there.
     */
    protected Map<String, IBaseInference> getInferenceModels(){
        return inferenceModels;
    }

    public String getMethod(){
        return bizInterfaceConfigInfo.getMethod();
    }

    public String getId(){
        return bizInterfaceConfigInfo.getId();
    }

    public String getName(){
        return bizInterfaceConfigInfo.getName();
    }

    public String getMainFile(){
        return bizInterfaceConfigInfo.getMainFile();
    }

    public Map<String, Object> getMetaData(){
        return bizInterfaceConfigInfo.getMetaData();
    }

    public String getVersion(){
        return bizInterfaceConfigInfo.getVersion();
    }

    /**
     * BizInterfaceManager.register checks this right after construction, and an instance that
     * reports false is not registered.
     */
    public abstract boolean instanceSuccess();

    /**
     * BizInterfaceManager.loadAll calls this with the instance's own stored config and ignores the
     * returned result.
     */
    public abstract AiResult bizLoad(BizInterfaceConfigInfo bizInterfaceConfigInfo);

    public abstract AiResult bizUnLoad();

    public abstract AiResult bizCall(String bizName, String callCode, BaseAiInputParams params,
                                     Class<? extends BaseAiOutPutParams> outputType);

    public abstract AiResult busy();

    public abstract SupportTypeEntity getSupportTypes();

    /**
     * BizInterfaceManager.addListener passes the same code as both listenerCode and id.
     */
    public abstract AiResult setListener(String bizName, String listenerCode, String id, BaseAiInputParams params,
                              Class<? extends BaseAiOutPutParams> outputType, IAiListener listener);

    public abstract AiResult removeListener(String bizName, String listenerCode, String id);
}
