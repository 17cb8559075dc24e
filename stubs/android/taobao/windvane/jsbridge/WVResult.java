/*
 * Stand-in for WindVane's JS call result (maker's SDK): a JSON object handed back to the page.
 */
package android.taobao.windvane.jsbridge;

import org.json.JSONException;
import org.json.JSONObject;

public class WVResult {
    public static final String SUCCESS = "HY_SUCCESS";
    public static final String FAIL = "HY_FAILED";

    private JSONObject mData = new JSONObject();
    private String mRet;

    public void setResult(String ret) {
        mRet = ret;
    }

    public void addData(String key, Object value) {
        try {
            mData.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public void setData(JSONObject data) {
        mData = null == data ? new JSONObject() : data;
    }

    public void setData(String json) {
        try {
            mData = null == json ? new JSONObject() : new JSONObject(json);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public String toJsonString() {
        if (null != mRet && !mData.has("ret")) {
            try {
                JSONObject copy = new JSONObject(mData.toString());
                copy.put("ret", mRet);
                return copy.toString();
            } catch (JSONException e) {
                return mData.toString();
            }
        }
        return mData.toString();
    }

    @Override
    public String toString() {
        return toJsonString();
    }
}
