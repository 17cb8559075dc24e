/*
 * Holds a two-way table between packet ids and packet classes, filled once in the static block.
 * createPacket turns an id read from the wire into an empty packet object ready for decode.
 * BaseIdcPacket's no-argument constructor uses getPacketID for the reverse lookup.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet;

import android.util.SparseArray;

import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_PathInfo_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_PathInfo_Resp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_ScreenShot_Resp;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_SysProp_Req;
import com.renretra.tv.lib.ali_tvidclib.packet.IdcPacket_Cmd_SysProp_Resp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;

import java.util.HashMap;

/**
 * The packet ids and the classes that decode them.
 */
public class IdcPacketFactory {
    /**
     * Both maps are written only through add, which keeps them in step; ids and classes must each
     * be unique, since a repeated id replaces the class in mClsById while the earlier class keeps
     * that id in mIdByCls.
     */
    private static final SparseArray<Class<? extends BaseIdcPacket>> mClsById = new SparseArray<>();
    private static final HashMap<Class<? extends BaseIdcPacket>, Integer> mIdByCls = new HashMap<>();

    static {
        add(10000, IdcPacket_LoginReq.class);
        add(10100, IdcPacket_LoginResp.class);
        add(10200, IdcPacket_HeartBeat.class);
        add(10300, IdcRawPacket_OpCmd_Key.class);
        add(10600, IdcRawPacket_Ime_StartInput.class);
        add(10700, IdcRawPacket_Ime_FinishInput.class);
        add(10800, IdcRawPacket_Ime_TextChange.class);
        add(10900, IdcRawPacket_Ime_Action.class);
        add(11000, IdcRawPacket_DevInfoUpdate_DevName.class);
        add(11100, IdcRawPacket_DevInfoUpdate_DdhParam.class);
        add(20000, IdcPacket_ModuleAvailability.class);
        add(20100, IdcPacket_VConnData.class);
        add(20200, IdcPacket_VConnSyn.class);
        add(20300, IdcPacket_VConnFin.class);
        add(30000, IdcPacket_Cmd_LaunchSth.class);
        add(30100, IdcPacket_Cmd_PackageInfo_Req.class);
        // In this table a command response id is its request id plus one.
        add(30101, IdcPacket_Cmd_PackageInfo_Resp.class);
        add(30200, IdcPacket_Cmd_PathInfo_Req.class);
        add(30201, IdcPacket_Cmd_PathInfo_Resp.class);
        add(30300, IdcPacket_Cmd_SysProp_Req.class);
        add(30301, IdcPacket_Cmd_SysProp_Resp.class);
        add(30400, IdcPacket_Cmd_ScreenShot_Req.class);
        add(30401, IdcPacket_Cmd_ScreenShot_Resp.class);
    }

    private static void add(int id, Class<? extends BaseIdcPacket> cls) {
        mClsById.put(id, cls);
        mIdByCls.put(cls, id);
    }

    /**
     * Lets a caller test an id before createPacket, which asserts on an unknown one.
     */
    public static boolean isRecognizedPacketID(int packetID) {
        return null != mClsById.get(packetID);
    }

    public static BaseIdcPacket createPacket(int packetID) {
        Class<? extends BaseIdcPacket> cls = mClsById.get(packetID);
        AssertEx.logic("unrecognized packet id: " + packetID, null != cls);
        try {
            // Needs an accessible no-argument constructor in the packet class; reflection failures
            // become a RuntimeException naming the id.
            return cls.newInstance();
        } catch (InstantiationException | IllegalAccessException e) {
            throw new RuntimeException("create packet " + packetID + " failed", e);
        }
    }

    /**
     * Asserts when the class was never added, so an unregistered subclass fails as soon as it is
     * built without an id.
     */
    static int getPacketID(Class<? extends BaseIdcPacket> cls) {
        Integer id = mIdByCls.get(cls);
        AssertEx.logic("unknown packet class: " + cls, null != id);
        return id;
    }
}
