/*
 * Wraps a model implementation loaded by reflection. The constructor hands the framework info and
 * model config to the base class, then creates the class named by getMainFile() as an
 * IModelInterface. load, unLoad and exec forward to that instance, with load supplying the stored
 * framework info and config, and instanceSuccess() reports whether creation succeeded.
 */
package com.youku.ai.sdk.core.method.model;

import com.youku.ai.sdk.common.entity.AiResult;
import com.youku.ai.sdk.common.entity.FrameworkInfo;
import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.entity.ModelInputParams;
import com.youku.ai.sdk.common.interfaces.IModelInterface;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.core.base.BaseModel;

public
class BaseJavaModel extends BaseModel {

    private IModelInterface iModelInterface;

    public BaseJavaModel(FrameworkInfo baseFrameworkInfo, ModelConfigInfo modelConfigInfo) {
        super(baseFrameworkInfo, modelConfigInfo);
        instance();
    }

    /**
     * 加载模型文件
     */
    @Override
    public AiResult load() {
        return iModelInterface.load(getFrameworkInfo(), getConfigInfo());
    }

    /**
     * 释放资源
     */
    @Override
    public AiResult unLoad() {
        return iModelInterface.unLoad();
    }

    @Override
    public AiResult exec(ModelInputParams modelInputParams) throws Exception {
        return iModelInterface.exec(modelInputParams);
    }

    @Override
    public boolean instanceSuccess() {
        return iModelInterface != null;
    }

    private void instance() {
        try {
            // Any Throwable from loading, constructing or casting is caught. The stack trace goes
            // to AiSdkLogTools and the delegate stays null.
            iModelInterface = (IModelInterface) Class.forName(getMainFile()).newInstance();
        } catch (Throwable e) {
            iModelInterface = null;
            AiSdkLogTools.printStackTrace(e);
        }
        AiSdkLogTools.D("iModelInterface = " + iModelInterface);
    }

}
