/*
 * Plain description of one model as configured: its identity, implementing class, implementation
 * kind, resource location and free-form metadata.
 */
package com.youku.ai.sdk.common.entity;

import java.util.Map;

/**
 * Configuration of one model: its implementing class (mainFile), how it is implemented (method) and where its resources are.
 */
public class ModelConfigInfo {
    private String id;
    private String name;
    private String version;
    private String method;
    private String mainFile;
    /**
     * Kept as the text given; nothing here checks its form.
     */
    private String resourceUrl;
    /**
     * Values are untyped Objects, so readers must check and cast each entry themselves.
     */
    private Map<String, Object> metaData;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getMainFile() {
        return mainFile;
    }

    public void setMainFile(String mainFile) {
        this.mainFile = mainFile;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public Map<String, Object> getMetaData() {
        return metaData;
    }

    public void setMetaData(Map<String, Object> metaData) {
        this.metaData = metaData;
    }
}
