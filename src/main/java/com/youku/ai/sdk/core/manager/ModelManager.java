/*
 * Keeps a process-wide registry of models keyed by name, built from parsed config entries. A
 * model's "method" string picks a Java or a dynamic-library model class; instances that fail to
 * build are dropped before registration. loadAll and unLoadAll walk the registry to load or unload
 * every model, and getInferenceModel returns the registered models that a business interface asks
 * for by name.
 */
package com.youku.ai.sdk.core.manager;

import android.content.Context;
import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.interfaces.IBaseInference;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;
import com.youku.ai.sdk.core.base.BaseModel;
import com.youku.ai.sdk.core.enums.MethodTypeEnums;
import com.youku.ai.sdk.core.method.model.BaseDynamicSoModel;
import com.youku.ai.sdk.core.method.model.BaseJavaModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

/**
 * 支持多种模型管理，如java模型，动态库模型等
 */
public class ModelManager {
    /**
     * 日志前缀TAG
     */
    private static final String TAG = "ModelManager";

    private static ModelManager modelManagerInstance = null;// 单例
    /**
     * Static, so register and clearup affect every ModelManager in the process, not just the
     * singleton.
     */
    private static Map<String, BaseModel> allModels = new HashMap<>();// 存储所有模型的实例
    private Context applicationContext;// 上下文

    /**
     * 单例get
     * 
     * @return ModelManager
     */
    public static ModelManager instance(Context context) {
        if (modelManagerInstance == null) {
            synchronized (ModelManager.class) {
                if (modelManagerInstance == null) {
                    modelManagerInstance = new ModelManager(context);
                }
            }
        }
        return modelManagerInstance;
    }

    private ModelManager(Context context) {
        this.applicationContext = context;
    }

    /**
     * 判断模型名称有效否
     * 
     * @param modelName
     * @return true：模型有效；false：模型失效
     */
    public boolean isValid(String modelName) {
        // Null or empty names are invalid, as is any name not registered.
        return !TextUtils.isEmpty(modelName) && allModels.containsKey(modelName);
    }

    /**
     * 根据模型名称获取已注册的模型实例
     * 
     * @param modelName
     * @return BaseModel
     */
    private BaseModel getInstance(String modelName) {
        if (!isValid(modelName)) {
            return null;
        }
        return allModels.get(modelName);
    }

    /**
     * 注册所有配置的模型
     * 
     * @param modelConfigInfos
     */
    public void register(List<ModelConfigInfo> modelConfigInfos) {
        // Returns before the clear below, so an empty or null list leaves the previously
        // registered models in place.
        if (modelConfigInfos == null || modelConfigInfos.isEmpty()) {
            AiSdkLogTools.E("register fail, modelConfigInfos is empty");
            return;
        }
        // Models registered earlier are dropped from the map here without unLoad being called on
        // them in this method.
        allModels.clear();// 先清空之前注册的model集合数据

        BaseModel baseModel;
        int size = modelConfigInfos.size();
        for (int i = 0; i < size; i++) {
            ModelConfigInfo modelConfigInfo = modelConfigInfos.get(i);
            if (modelConfigInfo == null) {
                continue;
            }
            // Returns null for an unknown method string, and such entries are skipped.
            baseModel = generateInstance(modelConfigInfo);// 生成某种类型Model的实例；这里尚未loadModel
            if (baseModel == null) {
                continue;
            }
            // A model whose construction reported failure is never stored, so isValid and
            // getInferenceModel will not see it.
            if (!baseModel.instanceSuccess()) {
                continue;
            }
            // HashMap put means duplicate names keep only the last entry; with two configs named
            // "x", the second replaces the first.
            allModels.put(baseModel.getName(), baseModel);// 将新生成的实例存储到缓存
        }
    }

    /**
     * 生成某种类型Model的实例；这里尚未loadModel
     * 
     * @param modelInfo
     * @return BaseModel
     */
    private BaseModel generateInstance(ModelConfigInfo modelInfo) {
        if (modelInfo == null) {
            AiSdkLogTools.E("modelInfo is null");
            return null;
        }

        String method = modelInfo.getMethod();
        if (TextUtils.isEmpty(method)) {
            AiSdkLogTools.E("method is null");
            return null;
        }

        BaseModel baseModel = null;
        // The method must equal the describe string of JAVA or SO exactly; any other value yields
        // null.
        if (TextUtils.equals(method, MethodTypeEnums.JAVA.getDescribe())) {
            baseModel = new BaseJavaModel(FrameworkManager.getFrameworkInfo(), modelInfo);
        } else if (TextUtils.equals(method, MethodTypeEnums.SO.getDescribe())) {
            baseModel = new BaseDynamicSoModel(FrameworkManager.getFrameworkInfo(), modelInfo);
        }

        return baseModel;
    }

    /**
     * 卸载所有的模型
     */
    public void clearup() {
        // Unloads while the map still holds the models, because clearing first would leave nothing
        // for unLoadAll to reach.
        unLoadAll();

        if (allModels != null) {
            allModels.clear();
        }
    }

    /**
     * 加载所有的模型
     */
    public void loadAll() {
        if (allModels == null) {
            return;
        }
        Iterator<Entry<String, BaseModel>> iterator = allModels.entrySet().iterator();
        Entry<String, BaseModel> entry;
        BaseModel baseModel;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry == null) {
                continue;
            }

            baseModel = entry.getValue();
            if (baseModel == null) {
                continue;
            }
            // 加载某个模型
            baseModel.load();
        }
    }

    /**
     * 卸载所有的模型
     */
    public void unLoadAll() {
        if (allModels == null) {
            return;
        }
        Iterator<Entry<String, BaseModel>> iterator = allModels.entrySet().iterator();
        Entry<String, BaseModel> entry;
        BaseModel baseModel;
        while (iterator.hasNext()) {
            entry = iterator.next();
            if (entry == null) {
                continue;
            }

            baseModel = entry.getValue();
            if (baseModel == null) {
                continue;
            }
            // 卸载某个模型
            baseModel.unLoad();
        }
    }

    /**
     * 根据所需模型名称取得模型实例集合
     * 
     * @param containModels
     * @return BaseModel集合
     */
    public Map<String, IBaseInference> getInferenceModel(List<String> containModels) {
        // Null comes back for empty input or an empty registry, but an empty map comes back when
        // nothing matches.
        if (containModels == null || containModels.isEmpty()) {
            return null;
        }
        if (allModels == null || allModels.isEmpty()) {
            return null;
        }

        Map<String, IBaseInference> needModels = new HashMap<>();
        BaseModel baseModel;
        String modelName;
        int size = containModels.size();
        for (int i = 0; i < size; i++) {
            modelName = containModels.get(i);
            if (TextUtils.isEmpty(modelName)) {
                continue;
            }
            if (!allModels.containsKey(modelName)) {
                continue;
            }
            baseModel = allModels.get(modelName);
            if (baseModel == null) {
                continue;
            }
            // Unknown names are silently left out; asking for ["a","b"] with only "b" registered
            // gives a map holding just "b".
            needModels.put(modelName, baseModel);
        }

        return needModels;
    }

}
