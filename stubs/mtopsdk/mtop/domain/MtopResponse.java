/*
 * Stand-in for the mtop SDK's response (stubs/). The body is the server's JSON:
 * {"api": ..., "v": ..., "ret": ["CODE::message"], "data": {...}}; ret's first entry gives the
 * return code. Answers that never reached the app carry one of the CLIENT_* codes.
 */
package mtopsdk.mtop.domain;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.nio.charset.StandardCharsets;

public class MtopResponse implements Serializable {
    public static final String RET_SUCCESS = "SUCCESS";
    /** the server could not be reached or the connection broke */
    public static final String RET_CLIENT_NETWORK_ERROR = "CLIENT_NETWORK_ERROR";
    /** the body was not the JSON the server sends */
    public static final String RET_CLIENT_PARSE_ERROR = "CLIENT_PARSE_ERROR";
    /** the request lacked an API name or version and was not sent */
    public static final String RET_CLIENT_ILLEGAL_REQUEST = "CLIENT_ILLEGAL_REQUEST";

    private String api;
    private String v;
    private String retCode;
    private String retMsg;
    private byte[] bytedata;
    private String dataStr;
    private int responseCode;

    public MtopResponse() {
    }

    public MtopResponse(String api, String v, String retCode, String retMsg) {
        this.api = api;
        this.v = v;
        this.retCode = retCode;
        this.retMsg = retMsg;
    }

    /**
     * Reads api, v, ret and data from bytedata. A body that doesn't parse sets
     * RET_CLIENT_PARSE_ERROR.
     */
    public void parseJsonByte() {
        if (bytedata == null || bytedata.length == 0) {
            setRet(RET_CLIENT_PARSE_ERROR, "empty body");
            return;
        }
        try {
            com.alibaba.fastjson.JSONObject root = JSON.parseObject(new String(bytedata, StandardCharsets.UTF_8));
            if (root == null) {
                setRet(RET_CLIENT_PARSE_ERROR, "empty body");
                return;
            }
            if (root.containsKey("api")) {
                api = root.getString("api");
            }
            if (root.containsKey("v")) {
                v = root.getString("v");
            }
            JSONArray retArr = root.getJSONArray("ret");
            if (retArr == null || retArr.isEmpty()) {
                setRet(RET_CLIENT_PARSE_ERROR, "no ret in body");
                return;
            }
            String[] codeMsg = String.valueOf(retArr.get(0)).split("::", 2);
            retCode = codeMsg[0];
            retMsg = codeMsg.length > 1 ? codeMsg[1] : "";
            Object data = root.get("data");
            dataStr = (data == null) ? null : JSON.toJSONString(data);
        } catch (RuntimeException e) {
            setRet(RET_CLIENT_PARSE_ERROR, e.toString());
        }
    }

    private void setRet(String code, String msg) {
        retCode = code;
        retMsg = msg;
        dataStr = null;
    }

    public boolean isApiSuccess() {
        return RET_SUCCESS.equals(retCode);
    }

    public boolean isNetworkError() {
        return RET_CLIENT_NETWORK_ERROR.equals(retCode);
    }

    /** Failures of the client or of the server's system, as opposed to a business answer. */
    public boolean isSystemError() {
        return retCode == null || retCode.startsWith("CLIENT_") || retCode.startsWith("FAIL_SYS_");
    }

    public String getApi() {
        return api;
    }

    public String getRetCode() {
        return retCode;
    }

    public void setRetCode(String retCode) {
        this.retCode = retCode;
    }

    public String getRetMsg() {
        return retMsg;
    }

    public void setRetMsg(String retMsg) {
        this.retMsg = retMsg;
    }

    public byte[] getBytedata() {
        return bytedata;
    }

    public void setBytedata(byte[] bytedata) {
        this.bytedata = bytedata;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The "data" member, or null when the body had none or it is not an object. */
    public JSONObject getDataJsonObject() {
        if (dataStr == null) {
            return null;
        }
        try {
            return new JSONObject(dataStr);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "MtopResponse [api=" + api + ", v=" + v + ", retCode=" + retCode + ", retMsg=" + retMsg
                + ", responseCode=" + responseCode + ", data=" + dataStr + "]";
    }
}
