/*
 * Carries one module's availability as a single JSON string with category, name, version, id and
 * online flag. param_preEncode serialises the fields into mJStr, which param_length and
 * param_encode read, so it must run first. param_decode parses the string back and rejects it
 * unless name, version, id and the online flag are all present.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.nio.ByteBuffer;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 包分区： | Y(N byte) |
 * <p>
 * 包定义：
 * <p>
 * Y: JSON string，结构为｛“m_category”: “module_category”，“m_name”: “module_name”, 
 * “m_ver”: Y, “m_id”: id, 'isOnline': }
 */
public class IdcPacket_ModuleAvailability extends BaseIdcPacket {
    private String tag() {
        return LogEx.tag(this);
    }

    /**********************************************************************************************/

    /**
     * 模块种类
     */
    public String mModuleCategory;

    /**
     * 模块名
     */
    public String mModuleName;

    /**
     * 模块版本
     */
    public int mModuleVer;

    /**
     * 模块id
     */
    public int mModuleID;

    /**
     * 是否在线
     */
    public boolean mIsOnLine;

    /**********************************************************************************************/

    public IdcPacket_ModuleAvailability() {
        super(20000);
    }

    private String mJStr;

    @Override public void param_preEncode() {
        JSONObject jObj = new JSONObject();

        try {
            jObj.put("m_category", mModuleCategory);
            jObj.put("m_name", mModuleName);
            jObj.put("m_ver", mModuleVer);
            jObj.put("m_id", mModuleID);
            jObj.put("isOnline", mIsOnLine);
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            // programming error
            throw new RuntimeException(ex);
        }

        mJStr = jObj.toString();
    }

    @Override public int param_length() {
        return PacketUtil.getStringEncodeSize(mJStr);
    }

    @Override public void param_encode(ByteBuffer buf) {
        PacketUtil.encodeStringToByteBuffer(mJStr, buf);
    }

    /**
     * Returns false on any parse failure, and fields already assigned before the failure keep
     * their new values.
     */
    @Override public boolean param_decode(ByteBuffer buf) {
        mJStr = PacketUtil.decodeStringFromByteBuffer(buf);

        try {
            JSONObject jObj = new JSONObject(mJStr);
            // Category is the only optional key: when it is absent, the decode still succeeds with
            // category "default".
            if (jObj.has("m_category")) {
                mModuleCategory = jObj.getString("m_category");
            } else {
                // no category given, fall back to the default one
                LogEx.w(tag(), "use default category");
                mModuleCategory = "default";
            }

            mModuleName = jObj.getString("m_name");
            // A name that is present but rejected by StrUtil.isValidStr goes through the same
            // JSONException path, so it fails just like a missing key.
            if (!StrUtil.isValidStr(mModuleName)) {
                throw new JSONException("m_name is empty");
            }

            // getInt and getBoolean throw when the key is missing or its value cannot be read as
            // that type, which ends in a false result.
            mModuleVer = jObj.getInt("m_ver");

            mModuleID = jObj.getInt("m_id");

            mIsOnLine = jObj.getBoolean("isOnline");

            return true;
        } catch (JSONException ex) {
            LogEx.e(tag(), "JSONException: " + ex);
            return false;
        }
    }

    @Override public String param_toString() {
        return "category: " + mModuleCategory + ", name: " + mModuleName + ", ver: " + mModuleVer + ", id: "
                + mModuleID + ", " + (mIsOnLine ? "Online" : "Offline");
    }
}
