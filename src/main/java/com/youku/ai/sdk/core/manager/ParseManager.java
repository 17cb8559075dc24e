/*
 * Turns the JSON config text into lists of business-interface entries and model entries. Each
 * parse call resets all state before it reads, so callers must run parse first and only then
 * append custom entries with the add methods. The getters return the same list objects that the
 * add methods extend, so appended entries also show up in lists fetched earlier.
 */
package com.youku.ai.sdk.core.manager;

import android.text.TextUtils;

import com.youku.ai.sdk.common.entity.BizInterfaceConfigInfo;
import com.youku.ai.sdk.common.entity.ModelConfigInfo;
import com.youku.ai.sdk.common.tools.AiSdkLogTools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 解析处理
 */
public class ParseManager {
    /**
     * Set only by parse; it is null before the first parse and after a parse whose JSON is
     * invalid.
     */
    private JSONObject configContent;// 配置文件内容

    private List<ModelConfigInfo> modelConfigInfos;// 模型信息集合
    private List<BizInterfaceConfigInfo> bizInterfaceConfigInfos;// 业务接口信息集合

    /**
     * 解析配置文件
     * 
     * @param content 配置文件内容
     * @return true：解析成功；false：解析失败
     */
    public boolean parse(String content) {
        // Resetting first means nothing from a previous parse survives, even when this parse
        // fails.
        modelConfigInfos = null;
        bizInterfaceConfigInfos = null;
        configContent = null;
        // Invalid JSON is logged. configContent stays null, both lists stay null, and
        // parse() returns false.
        try {
            configContent = new JSONObject(content);
        } catch (Exception e) {
            AiSdkLogTools.printStackTrace(e);
            return false;
        }

        try {
            // 优先解析业务信息
            bizInterfaceConfigInfos = parseBizInfo();
            // 解析模型信息
            modelConfigInfos = parseModelInfo();
        } catch (Exception e) {
            AiSdkLogTools.printStackTrace(e);
            // False also when parsing throws, e.g. an entry in "biz" or "models" that is not a
            // JSON object makes getJSONObject throw and aborts the whole parse.
            return false;
        }
        return true;
    }

    /**
     * 获取模型信息集合
     * 
     * @return List<ModelConfigInfo>
     */
    public List<ModelConfigInfo> getModelInfos() {
        return modelConfigInfos;
    }

    /**
     * 获取业务信息集合
     * 
     * @return List<BizInterfaceConfigInfo>
     */
    public List<BizInterfaceConfigInfo> getBizInterfaceInfos() {
        return bizInterfaceConfigInfos;
    }

    /**
     * 添加自定义的业务接口信息集合
     * 
     * @param customizeBizInterfaceConfigInfos
     */
    public void addCustomizeBizInterfaceInfos(List<BizInterfaceConfigInfo> customizeBizInterfaceConfigInfos) {
        if (customizeBizInterfaceConfigInfos == null) {
            return;
        }
        // Creates the list when parse failed or was never called, so custom entries still
        // register.
        if (bizInterfaceConfigInfos == null) {
            bizInterfaceConfigInfos = new ArrayList<>();
        }
        // Appends to the list the getter returns; this list is not copied, so callers holding the
        // parse result see the additions too.
        bizInterfaceConfigInfos.addAll(customizeBizInterfaceConfigInfos);
    }

    /**
     * 添加自定义的模型信息集合
     * 
     * @param customizeModelConfigInfos
     */
    public void addCustomizeModelConfigInfos(List<ModelConfigInfo> customizeModelConfigInfos) {
        if (customizeModelConfigInfos == null) {
            return;
        }
        if (modelConfigInfos == null) {
            modelConfigInfos = new ArrayList<>();
        }
        modelConfigInfos.addAll(customizeModelConfigInfos);
    }

    /**
     * 解析模型信息
     * 
     * @return List<ModelConfigInfo>
     */
    private List<ModelConfigInfo> parseModelInfo() throws Exception {
        List<ModelConfigInfo> list = new ArrayList<>();
        // Null means no parsed JSON; a missing "models" key instead gives an empty list.
        if (configContent == null) {
            return null;
        }
        JSONArray jsonArray = configContent.optJSONArray("models");
        if (jsonArray == null) {
            return list;
        }
        if (jsonArray.length() <= 0) {
            return list;
        }

        int length = jsonArray.length();
        JSONObject jsonObject;
        ModelConfigInfo modelConfigInfo;
        // The array keeps its order, so later entries come after earlier ones and win on duplicate
        // names in ModelManager.register.
        for (int i = 0; i < length; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            modelConfigInfo = buildModelConfigInfo(jsonObject);
            if (modelConfigInfo == null) {
                continue;
            }
            list.add(modelConfigInfo);
        }

        return list;
    }

    /**
     * 解析业务信息
     * 
     * @return List<BizInterfaceConfigInfo>
     */
    private List<BizInterfaceConfigInfo> parseBizInfo() throws Exception {
        List<BizInterfaceConfigInfo> list = new ArrayList<>();
        if (configContent == null) {
            return null;
        }
        JSONArray jsonArray = configContent.optJSONArray("biz");
        if (jsonArray == null) {
            return list;
        }
        if (jsonArray.length() <= 0) {
            return list;
        }

        int length = jsonArray.length();
        JSONObject jsonObject;
        BizInterfaceConfigInfo bizInterfaceInfo;
        for (int i = 0; i < length; i++) {
            jsonObject = jsonArray.getJSONObject(i);
            if (jsonObject == null) {
                continue;
            }
            bizInterfaceInfo = buildBizInterfaceConfigInfo(jsonObject);
            if (bizInterfaceInfo == null) {
                continue;
            }
            list.add(bizInterfaceInfo);
        }

        return list;
    }

    /**
     * 生成ModelInfo对象
     * 
     * @param jsonObject
     * @return ModelConfigInfo
     */
    private ModelConfigInfo buildModelConfigInfo(JSONObject jsonObject) {
        // An empty object is skipped the same way as one without a name.
        if (jsonObject == null || jsonObject.length() <= 0) {
            return null;
        }
        String name = jsonObject.optString("name");// 模型名称
        if (TextUtils.isEmpty(name)) {// 模型名称为必要字段
            return null;
        }

        // org.json optString returns "" when a key is absent, so every optional field below is ""
        // rather than null when missing.
        String id = jsonObject.optString("id");// 模型ID
        String main = jsonObject.optString("main");// 模型主文件
        String method = jsonObject.optString("method");// 模型调用方式
        String resourceUrl = jsonObject.optString("resourceUrl");// 模型资源地址
        String version = jsonObject.optString("version");// 模型版本

        // Values are copied as raw org.json types, so nested objects and arrays stay JSONObject or
        // JSONArray; an absent or empty metaData leaves the entry's default untouched.
        JSONObject jsonObjectMetadata = jsonObject.optJSONObject("metaData");
        Map<String, Object> metaDataMap = null;
        if (jsonObjectMetadata != null && jsonObjectMetadata.length() > 0) {
            metaDataMap = new HashMap<>();
            Iterator<String> iterator = jsonObjectMetadata.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObjectMetadata.opt(key);
                metaDataMap.put(key, value);
            }
        }

        ModelConfigInfo modelInfo = new ModelConfigInfo();
        modelInfo.setId(id);
        modelInfo.setName(name);
        modelInfo.setMainFile(main);
        modelInfo.setMethod(method);
        modelInfo.setResourceUrl(resourceUrl);
        modelInfo.setVersion(version);
        if (metaDataMap != null) {
            modelInfo.setMetaData(metaDataMap);
        }

        return modelInfo;
    }

    /**
     * 生成BizInterfaceInfo对象
     * 
     * @param jsonObject
     * @return BizInterfaceConfigInfo
     */
    private BizInterfaceConfigInfo buildBizInterfaceConfigInfo(JSONObject jsonObject) {
        if (jsonObject == null || jsonObject.length() <= 0) {
            return null;
        }
        String name = jsonObject.optString("name");// 业务名称
        if (TextUtils.isEmpty(name)) {// 业务名称为必要字段
            return null;
        }

        String id = jsonObject.optString("id");// 业务ID
        String main = jsonObject.optString("main");// 业务主文件
        String method = jsonObject.optString("method");// 业务调用方式
        String version = jsonObject.optString("version");// 业务版本

        // Business entries also carry a list of model names, which ModelManager.getInferenceModel
        // later resolves against the registry.
        JSONArray jsonArrayModels = jsonObject.optJSONArray("models");
        List<String> bizModels = null;
        if (jsonArrayModels != null && jsonArrayModels.length() > 0) {
            bizModels = new ArrayList<>();
            String model;
            for (int j = 0, size = jsonArrayModels.length(); j < size; j++) {
                // optString turns non-string items into text and empty ones are dropped, so
                // ["a","",3] becomes ["a","3"].
                model = jsonArrayModels.optString(j);
                if (!TextUtils.isEmpty(model)) {
                    bizModels.add(model);
                }
            }
        }

        JSONObject jsonObjectMetadata = jsonObject.optJSONObject("metaData");
        Map<String, Object> metaDataMap = null;
        if (jsonObjectMetadata != null && jsonObjectMetadata.length() > 0) {
            metaDataMap = new HashMap<>();
            Iterator<String> iterator = jsonObjectMetadata.keys();
            String key;
            Object value;
            while (iterator.hasNext()) {
                key = iterator.next();
                value = jsonObjectMetadata.opt(key);
                metaDataMap.put(key, value);
            }
        }

        BizInterfaceConfigInfo bizInterfaceInfo = new BizInterfaceConfigInfo();
        bizInterfaceInfo.setId(id);
        bizInterfaceInfo.setName(name);
        bizInterfaceInfo.setMainFile(main);
        bizInterfaceInfo.setMethod(method);
        bizInterfaceInfo.setVersion(version);
        if (bizModels != null) {
            bizInterfaceInfo.setModels(bizModels);
        }
        if (metaDataMap != null) {
            bizInterfaceInfo.setMetaData(metaDataMap);
        }

        return bizInterfaceInfo;
    }

}
