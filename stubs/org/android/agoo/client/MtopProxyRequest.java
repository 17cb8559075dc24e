/*
 * Stand-in for the push SDK's mtop request (the maker's push service, not served): an API name,
 * version and parameters that the push channel would carry to the server.
 */
package org.android.agoo.client;

import java.util.HashMap;
import java.util.Map;

public class MtopProxyRequest {
    private String mApi;
    private String mV;
    private final Map<String, String> mParams = new HashMap<String, String>();

    public void setApi(String api) {
        mApi = api;
    }

    public String getApi() {
        return mApi;
    }

    public void setV(String v) {
        mV = v;
    }

    public String getV() {
        return mV;
    }

    public void putParams(String key, String value) {
        mParams.put(key, value);
    }

    public Map<String, String> getParams() {
        return mParams;
    }
}
