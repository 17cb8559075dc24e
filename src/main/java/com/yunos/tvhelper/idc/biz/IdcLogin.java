/*
 * Builds the login request and reads the TV's login response: isAccepted decides whether an answer
 * counts, and toDevInfo turns an accepted answer into the device info the rest of the app sees.
 */
package com.yunos.tvhelper.idc.biz;

import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginResp;
import com.yunos.tvhelper.idc.api.IdcPublic;

import java.util.HashMap;

/**
 * The login handshake shared by the connection and the detector.
 */
class IdcLogin {
    static IdcPacket_LoginReq createReq(IdcPacket_LoginReq.IdcLoginType loginType, int magicNumber) {
        IdcPacket_LoginReq req = new IdcPacket_LoginReq();
        req.mName = "ali-tvhelper";
        req.mClientType = "android";
        req.mLoginType = loginType;
        req.mMagicNumber = magicNumber;
        return req;
    }

    /** The TV accepts a login by answering with a positive connection key and version. */
    static boolean isAccepted(IdcPacket_LoginResp resp) {
        // A zero or negative value in either field counts as a rejection, and the detector then
        // reports null.
        return resp.mConnKey > 0 && resp.mVer > 0;
    }

    static IdcPublic.IdcDevInfo toDevInfo(IdcPacket_LoginResp resp, IdcPublic.IdcDevType type, String addr) {
        IdcPublic.IdcDevInfo info = new IdcPublic.IdcDevInfo();
        info.mDevType = type;
        info.mDevAddr = addr;
        // A TV without a name is shown by its address.
        info.mDevName = (null == resp.mDevName || resp.mDevName.isEmpty()) ? addr : resp.mDevName;
        info.mDevModel = resp.mDevModel;
        info.mVer = resp.mVer;
        // An empty uuid becomes null and a missing ddh map becomes an empty one, so readers test
        // only the uuid for null and never the map.
        info.mDevUuid = (null == resp.mDevUuid || resp.mDevUuid.isEmpty()) ? null : resp.mDevUuid;
        info.mDdhParams = null != resp.mDdhParams ? resp.mDdhParams : new HashMap<String, byte[]>();
        return info;
    }
}
