/*
 * Builds and parses the login response body: three fixed ints (version, connection key, UDP port),
 * a JSON string with device name, model, uuid and the list of DDH parameter names, then one
 * encoded byte array per listed name in the same order. param_preEncode turns the fields into the
 * JSON text in mJStr, which param_length and param_encode then read, so it must run before both on
 * the encode side. param_decode reverses this, pairing each JSON key with the next byte array read
 * from the buffer. A body holding only the three ints is accepted with empty device info.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包分区： | Y(4 byte) | Z(4 byte) | U(4 byte) | J(N byte) | W(M byte) ... |
 * <p>
 * 包定义：
 * <p>
 * Y: 服务版本号 int
 * <p>
 * Z: connKey int
 * <p>
 * U: UDP port int
 * <p>
 * J: json string，包含dev_name、dev_model、dev_uuid、dev_ddhparamkeys
 * <p>
 * W: DDH参数，按dev_ddhparamkeys的顺序依次排列
 * <p>
 * W的个数与dev_ddhparamkeys的长度一致，可能为0
 */
public class IdcPacket_LoginResp extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * 服务版本号
     */
    public int mVer;

    /**
     * connKey
     */
    public int mConnKey;

    /**
     * UDP port
     */
    public int mUdpPort;

    /**
     * 设备名
     */
    public String mDevName;

    /**
     * 设备型号
     */
    public String mDevModel;

    /**
     * 设备uuid
     */
    public String mDevUuid;

    /**
     * DDH参数，key为参数名
     */
    public Map<String, byte[]> mDdhParams;

    /**********************************************************************************************/

    public IdcPacket_LoginResp() {
        super(10100);
    }

    /**
     * JSON text built by param_preEncode or read by param_decode; the length and encode steps
     * depend on it being set first.
     */
    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        // deal with ddh param
        JSONArray jArr_ddh = new JSONArray();
        try {
            // A null map becomes empty here so the later length and encode loops can iterate it
            // without a null check. A missing map then sends an empty key array and no byte
            // arrays.
            if (mDdhParams == null) {
                mDdhParams = new HashMap<String, byte[]>();
            }
            // Keys go into the JSON in keySet order, while param_encode writes values in entrySet
            // order. For the same unmodified HashMap both views walk the table alike, so the n-th
            // value matches the n-th key. Changing the map between preEncode and encode would
            // break that pairing.
            for (String key : mDdhParams.keySet()) {
                jArr_ddh.put(key);
            }

            jObj.put("dev_name", (StrUtil.isValidStr(mDevName) ? mDevName : ""));
            jObj.put("dev_model", (StrUtil.isValidStr(mDevModel) ? mDevModel : ""));
            jObj.put("dev_uuid", (StrUtil.isValidStr(mDevUuid) ? mDevUuid : ""));
            jObj.put("dev_ddhparamkeys", jArr_ddh);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // programming error
            throw new RuntimeException(ex);
        }
        mJStr = jObj.toString();
    }

    @Override public int param_length() {
        int ddhParamsLen = 0;
        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            ddhParamsLen += PacketUtil.getByteArrEncodeSize(entry.getValue());
        }
        // The fixed part is 4 + 4 + 4 = 12 bytes. On top of it come the JSON string's encoded size
        // and, for example with two DDH params, the encoded size of each of the two arrays.
        return 4 + 4 + 4/*mVer mConnKey, mUdpPort*/
                + PacketUtil.getStringEncodeSize(mJStr) + ddhParamsLen/*mJStr, mDdhParams*/;
    }

    @Override public void param_encode(ByteBuffer buf) {
        buf.putInt(mVer);
        buf.putInt(mConnKey);
        buf.putInt(mUdpPort);
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            PacketUtil.encodeByteArrToByteBuffer(entry.getValue(), buf);
        }
    }

    @Override public boolean param_decode(ByteBuffer buf) {
        mVer = buf.getInt();
        mConnKey = buf.getInt();
        mUdpPort = buf.getInt();

        // The map is replaced even on the short path, so a successful decode never leaves a stale
        // or null map.
        mDdhParams = new HashMap<String, byte[]>();

        // A body of exactly 12 bytes ends here: the three ints are read and nothing remains. The
        // packet then counts as valid, with null name, model and uuid.
        if (!buf.hasRemaining()) {
            LogEx.i(tag(), "no more infomation");
            return true;
        }

        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);
        if (!StrUtil.isValidStr(mJStr)) {
            return false;
        }

        try {
            JSONObject jObj = new JSONObject(mJStr);

            // getString throws when a key is absent, and the catch turns that into a false result.
            // Fields set before the failure keep their new values.
            mDevName = jObj.getString("dev_name");
            mDevModel = jObj.getString("dev_model");
            mDevUuid = jObj.getString("dev_uuid");

            JSONArray jArr_ddh = jObj.getJSONArray("dev_ddhparamkeys");
            // One byte array is read per key, so the buffer must hold as many arrays as
            // dev_ddhparamkeys has entries. With an empty key array nothing further is read.
            for (int i = 0; i < jArr_ddh.length(); ++i) {
                String ddhKey = jArr_ddh.getString(i);
                byte[] ddhParams = PacketUtil.decodeByteArrFromByteBuffer(buf);
                mDdhParams.put(ddhKey, ddhParams);
            }
            return true;
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }
    }

    @Override public String param_toString() {
        String desc;
        desc = "ver: " + mVer + ", conn key: " + mConnKey + ", udp port: " + mUdpPort + ", dev name: " + mDevName + ", dev model: "
                + mDevModel + ", dev uuid: " + mDevUuid + ". ";
        desc += "ddh params count: " + mDdhParams.size();
        desc += mDdhParams.isEmpty() ? ". " : ", details: ";
        int i = 0;
        for (Map.Entry<String, byte[]> entry : mDdhParams.entrySet()) {
            byte[] params = entry.getValue();
            ++i;
            desc += "(" + i + ") key: " + entry.getKey() + ", params length: "
                    + (params != null ? params.length : -1) + " ";
        }
        return desc;
    }
}
