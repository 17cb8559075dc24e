/*
 * Plain description of one mtop request: its API name and version, the ecode and session flags,
 * the HTTP method and the parameters.
 */
package com.youku.ai.sdk.common.mtop;

import java.util.Map;
import mtopsdk.mtop.domain.MethodEnum;

/**
 * A request of the SDK to its configuration server.
 */
public class AiSdkMtopRequest {
    private String apiName;
    private String version;
    /**
     * Both flags are boxed Boolean, so each is null until set; unboxing one into a boolean while
     * null throws NullPointerException.
     */
    private Boolean needEcode;
    private Boolean needSession;
    /**
     * MethodEnum comes from the mtop SDK and selects the request's HTTP method; it is null until
     * set.
     */
    private MethodEnum method;
    /**
     * Kept by reference; entries changed after setParams change the request.
     */
    private Map<String, String> params;

    public String getApiName() {
        return apiName;
    }

    public void setApiName(String apiName) {
        this.apiName = apiName;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public Boolean getNeedEcode() {
        return needEcode;
    }

    public void setNeedEcode(Boolean needEcode) {
        this.needEcode = needEcode;
    }

    public Boolean getNeedSession() {
        return needSession;
    }

    public void setNeedSession(Boolean needSession) {
        this.needSession = needSession;
    }

    public MethodEnum getMethod() {
        return method;
    }

    public void setMethod(MethodEnum method) {
        this.method = method;
    }

    public Map<String, String> getParams() {
        return params;
    }

    public void setParams(Map<String, String> params) {
        this.params = params;
    }
}
