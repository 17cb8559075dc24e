/*
 * Gathers the public types of the TV link: enums for the device kind, the error and the changed
 * item, the IdcDevInfo and IdcModuleKey values, the listener callbacks, and the IIdc, IIdcComm,
 * IIdcTraversal and IIdcCmds interfaces that IIdcApi hands out. IIdcComm owns the one connection
 * and tells IIdcCommListener of every change in it; IIdcCmds matches each response to its request
 * by id; IIdc opens modules on the TV, which report through IIdcModuleAvailabilityListener and
 * exchange data over IIdcRemoteModule.
 */
package com.yunos.tvhelper.idc.api;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.conn.aidl.IIdcVConnPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdReqBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_CmdRespBase;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;

import java.util.Map;

public class IdcPublic {

    public enum IdcDevType {
        /** reached directly on the local network */
        LAN,
        /** reached through the relay */
        WAN
    }

    public enum IdcCommErr {
        /** the TCP connection could not be made */
        CONNECT_FAILED,
        /** the TV refused the login or sent no valid answer */
        LOGIN_FAILED,
        /** an established connection broke */
        CONNECTION_LOST
    }

    /**
     * The field of IdcDevInfo that changed: DEV_NAME after mDevName is replaced, DDH_PARAM after
     * one entry of mDdhParams is put.
     */
    public enum IdcDevUpdatedItem {
        DEV_NAME, DDH_PARAM
    }

    /** What the TV reported about itself at login. */
    public static class IdcDevInfo {
        public IdcDevType mDevType;
        /** ip address, or the relay number for WAN */
        public String mDevAddr;
        public String mDevName;
        public String mDevModel;
        public String mDevUuid;
        /** device parameters by key, e.g. "mediaprojection" */
        public Map<String, byte[]> mDdhParams;
        public boolean mIsEncrypted;
        /** version of the TV's link service */
        public int mVer;

        /**
         * Compares by identity, which is enough for enum constants; a null mDevType matches only a
         * null type.
         */
        public boolean checkType(IdcDevType type) {
            return type == mDevType;
        }

        @Override
        public String toString() {
            return "[" + mDevType + " " + mDevAddr + ", name: " + mDevName + ", model: " + mDevModel + ", uuid: " + mDevUuid + "]";
        }
    }

    /** A remote module on the TV, named by name and category. */
    public static class IdcModuleKey {
        private String mCategory;
        private String mName;

        /**
         * Both strings must be non-empty; note the order, name before category, which is the
         * reverse of how the fields are declared.
         */
        public IdcModuleKey(String name, String category) {
            AssertEx.logic(StrUtil.isValidStr(name));
            AssertEx.logic(StrUtil.isValidStr(category));
            mCategory = category;
            mName = name;
        }

        /** A module of the "default" category. */
        public IdcModuleKey(String name) {
            this(name, "default");
        }

        public String getCategory() {
            return mCategory;
        }

        public String getName() {
            return mName;
        }

        @Override
        public String toString() {
            return "[" + mName + "@" + mCategory + "]";
        }

        /**
         * Built from the same two fields that equals compares, so equal keys hash alike and keys
         * work in hash maps; for example, a name hash of 2 and a category hash of 5 give 2 * 31 +
         * 5 = 67.
         */
        @Override
        public int hashCode() {
            return mName.hashCode() * 31 + mCategory.hashCode();
        }

        @Override
        public boolean equals(Object o) {
            if (o == this) {
                return true;
            }
            // Compares by exact class, so an instance of a subclass never equals a plain
            // IdcModuleKey even with the same name and category.
            if (null == o || o.getClass() != getClass()) {
                return false;
            }
            IdcModuleKey peer = (IdcModuleKey) o;
            return mCategory.equals(peer.mCategory) && mName.equals(peer.mName);
        }
    }

    /**
     * Connection events, on the main thread. onDisconnected(err) by default hands on to
     * onDisconnected(); a listener overrides the form it needs.
     */
    public interface IIdcCommListener {
        void onEstablished();

        default void onDisconnected() {
        }

        /**
         * IdcComm always calls this form, with null when the app ended the link or a listener
         * unregistered while connected.
         */
        default void onDisconnected(IdcCommErr err) {
            onDisconnected();
        }
    }

    /**
     * IdcComm checks each listener with instanceof and sends these extra events only to those that
     * implement this interface; a plain IIdcCommListener hears only onEstablished and
     * onDisconnected.
     */
    public interface IIdcCommListenerEx extends IIdcCommListener {
        /** A connection to the device is about to be made; devUuid may be null on the LAN. */
        default void onToConnectDevInfo(String devUuid, IdcDevType devType) {
        }

        /** Connecting or logging in failed; no onEstablished follows. */
        default void onConnectDevErr(IdcCommErr err) {
        }

        /**
         * Called after the new value is already in the IdcDevInfo returned by
         * getEstablishedDevInfo, so reading it there gives the update.
         */
        void onDevInfoUpdate(IdcDevUpdatedItem item);

        /** Every packet the TV sends that the link itself does not consume. */
        void onRawPacket(BaseIdcPacket packet);
    }

    public interface IIdcTraversalListener {
        void onStartDetect();

        void onDetectProgress(int total, int progress);

        void onDevDetected(IdcDevInfo info);

        /** The traversal ended, by completion or by cancelIf. */
        void onFinishDetectIf();
    }

    public interface IIdcDetector {
        void detect();
    }

    public interface IIdcDetectorListener {
        /** info is null when no TV answered. */
        void onDetectResult(IIdcDetector detector, IdcDevInfo info);
    }

    public interface IIdcCmdRespHandler {
        /** resp is null when the request timed out or the connection ended first. */
        void onResp(IdcPacket_CmdRespBase resp);
    }

    public interface IIdcModuleAvailabilityListener {
        void onModuleOnline(IdcModuleKey key);

        void onModuleOffline(IdcModuleKey key);
    }

    public interface IIdcVConnListener {
        void onRecvPacket(byte[] data);
    }

    /**
     * Valid only while its module is online, between onModuleOnline and onModuleOffline.
     */
    public interface IIdcRemoteModule {
        int getVer();

        void registerVConnListener(IIdcVConnListener listener);

        boolean unregisterVConnListenerIf(IIdcVConnListener listener);

        void sendVConnPacket(IIdcVConnPacket packet);
    }

    public interface IIdc {
        void tryOpenModule(IdcModuleKey key, IIdcModuleAvailabilityListener listener);

        void tryOpenModule(String name, IIdcModuleAvailabilityListener listener);

        void closeModuleIf(IdcModuleKey key);

        void closeModuleIf(String name);

        /** The TV announced the module online; it may not be open (see tryOpenModule). */
        boolean isModuleOnline(IdcModuleKey key);

        /** The open module; only between onModuleOnline and onModuleOffline. */
        IIdcRemoteModule acquireModule(IdcModuleKey key);
    }

    /**
     * One attempt or link at a time: every connect first ends whatever was there, so its listeners
     * hear onDisconnected or nothing at all.
     */
    public interface IIdcComm {
        void connect(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType);

        void connect(String ip, int port, IdcPacket_LoginReq.IdcLoginType loginType, int magicNumber);

        /** Connects through the relay to the TV with this remote assistance number. */
        void connect(String number, IdcPacket_LoginReq.IdcLoginType loginType);

        /**
         * Does nothing when idle; an established link ends with onDisconnected(null), and an
         * attempt still in progress ends with no callback.
         */
        void disconnectIf();

        boolean isEstablished();

        /** null unless established */
        IdcDevInfo getEstablishedDevInfo();

        /**
         * Registering the same listener twice is a logic error; a listener added while connected
         * gets onEstablished at once.
         */
        void registerCommListener(IIdcCommListener listener);

        void unregisterCommListenerIf(IIdcCommListener listener);

        /**
         * Dropped with a warning unless established.
         */
        void sendPacket(BaseIdcPacket packet);
    }

    public interface IIdcTraversal {
        void traverseLan();

        boolean isTraversing();

        void cancelIf();

        void registerTraversalListener(IIdcTraversalListener listener);

        void unregisterTraversalListenerIf(IIdcTraversalListener listener);
    }

    /**
     * The responses come back through IIdcComm, so a request only ends with a non-null response
     * while a TV is connected.
     */
    public interface IIdcCmds {
        /** Returns the request id; handler gets the response, or null after the timeout. */
        int sendCmdReq(IdcPacket_CmdReqBase req, IIdcCmdRespHandler handler);

        /** Drops every pending request of this handler; returns how many. */
        int cancelReqIf(IIdcCmdRespHandler handler);

        void launchRemoteActivity(String action, String extra);

        void launchRemoteService(String action, String extra);
    }
}
