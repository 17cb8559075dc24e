/*
 * Describes one remote device found on the network by its UUID, name, model, IP address, discovery
 * source and media projection port. The packet constructor copies these from a login response. It
 * reads the optional "mediaprojection" entry as a JSON object holding "features" and
 * "projectionport". The no-argument constructor leaves every field for the caller to set.
 */
package com.yunos.lib.tvhelperengine.devmgr;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class DevInfo {

    private final static String PROJECTION_KEY = "mediaprojection";

    public String mDevUUID;
    public String mDevName;
    public String mModel;
    private String mIp;
    public DevSource mSource;
    /**
     * Stays 0 when the login response has no non-empty projection entry, and becomes -1 when that
     * entry's JSON cannot be parsed or lacks a key.
     */
    public int mProjectionPort;

    private String tag() {

        return LogEx.tag(this);
    }

    /**
     * Requires a non-empty remote IP and a non-null packet, both checked through AssertEx.logic;
     * mSource is not set here.
     */
    public DevInfo(String remoteIp, IdcPacket_LoginResp in) {

        AssertEx.logic(StrUtil.isValidStr(remoteIp));
        AssertEx.logic(null != in);

        // -1 marks values the JSON did not supply; feat is only logged, never stored.
        int feat = -1;
        int port = -1;
        mIp = remoteIp;

        // 记录端口号
        if (!in.mDdhParams.containsKey(PROJECTION_KEY)) {
            LogEx.w(tag(), "didn't contain media projection key");
        } else {
            String projectStr = new String(in.mDdhParams.get(PROJECTION_KEY));
            LogEx.i(tag(), "projection str: " + projectStr);
            if (StrUtil.isValidStr(projectStr)) {
                try {
                    JSONObject obj = new JSONObject(projectStr);
                    feat = obj.getInt("features");
                    port = obj.getInt("projectionport");
                } catch (JSONException e) {
                    LogEx.w(tag(), "failed to decode projection key: " + e.toString());
                }
                LogEx.i(tag(), "projection feature: " + feat + ", projection port: " + port);
                mProjectionPort = port;
            }
        }

        if (StrUtil.isValidStr(in.mDevName)) {
            mDevName = in.mDevName;
        } else {
            mDevName = mIp;
        }
        mModel = in.mDevModel;
        mDevUUID = in.mDevUuid;
    }

    public DevInfo() {
    }

    public String getIp() {

        return mIp;
    }

    public void setIp(String ip) {

        this.mIp = ip;
    }

    @Override
    public String toString() {
        return "[name: " + mDevName + ", ip: " + mIp + ", model: " + mModel + ", source: "
                + mSource + ", port: " + mProjectionPort + "]";
    }

    public enum DevSource {
        DLNA, // @formatter:off
        IpDetect
    }// @formatter:on
}
