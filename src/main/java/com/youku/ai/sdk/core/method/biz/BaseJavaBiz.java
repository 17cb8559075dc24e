/*
 * Adapts a business interface whose implementation class is picked at runtime. The constructor
 * passes the framework info, inference models and config to the base class, then creates the class
 * named by getMainFile() by reflection as an IBizInterface. Each operation forwards its arguments
 * unchanged to that instance, except bizLoad, which also supplies the framework info and inference
 * models held by the base class. instanceSuccess() reports whether the reflective creation
 * produced a delegate.
 */
package com.youku.ai.sdk.core.method.biz;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.BaseAiInputParams;
import com.youku.ai.sdk.common.entity.BaseAiOutPutParams;
import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.SupportTypeEntity;
import com.youku.ai.sdk.common.interfaces.IAiListener;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.interfaces.IBizInterface;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.core.base.BaseBizInterface;

import java.util.Map;

/**
 * 封装instance
 */

public
class BaseJavaBiz extends BaseBizInterface {

    /**
     * Delegate created once by instance(); it is null when the named class could not be loaded,
     * constructed or cast.
     */
    private IBizInterface iBizInterface;

    public BaseJavaBiz(FrameworkInfo baseFrameworkInfo, Map<String, IBaseInference> inferenceModels, BizInterfaceConfigInfo
        bizInterfaceConfigInfo) {
        super(baseFrameworkInfo, inferenceModels, bizInterfaceConfigInfo);
        instance();
    }

    public
    @Override
    AiResult setListener(String bizName, String interfaceName, String listenerId, BaseAiInputParams params, Class<? extends
        BaseAiOutPutParams> clazz, IAiListener iAiListener) {
        return iBizInterface.setListener(bizName, interfaceName, listenerId, params, clazz, iAiListener);
    }

    public
    @Override
    AiResult removeListener(String bizName, String interfaceName, String listenerId) {
        return iBizInterface.removeListener(bizName, interfaceName, listenerId);
    }

    public
    @Override
    AiResult bizCall(String bizName, String interfaceName, BaseAiInputParams params, Class<? extends BaseAiOutPutParams> clazz) {
        return iBizInterface.bizCall(bizName, interfaceName, params, clazz);
    }

    public
    @Override
    AiResult busy() {
        return iBizInterface.busy();
    }

    public
    @Override
    AiResult bizLoad(BizInterfaceConfigInfo bizInterfaceConfigInfo) {
        // Unlike the other forwards, this one adds the framework info and inference models
        // captured at construction to the new config.
        return iBizInterface.bizLoad(getFrameworkInfo(), getInferenceModels(), bizInterfaceConfigInfo);
    }

    public
    @Override
    AiResult bizUnLoad() {
        return iBizInterface.bizUnLoad();
    }

    public
    @Override
    SupportTypeEntity getSupportTypes() {
        return iBizInterface.getSupportTypes();
    }

    /**
     * 实例化成功
     */
    @Override
    public boolean instanceSuccess() {
        return iBizInterface != null;
    }

    private void instance() {
        try {
            // Class.forName plus newInstance needs a public no-argument constructor. Any
            // Throwable, including a ClassCastException from the cast or a linkage error, is
            // caught and leaves the delegate null.
            iBizInterface = (IBizInterface) Class.forName(getMainFile()).newInstance();
        } catch (Throwable ex) {
            iBizInterface = null;
        }
        // Runs on both outcomes, so the class name is reported even when the delegate is null.
        AiSdkLogTools.E("iBizInterface = " + iBizInterface + "; " + "className = " + getMainFile());
    }

}
