/*
 * Typed completion callbacks for app-store requests. The base type declares no method, so
 * AppstoreModule can store and cancel any of them through one parameter type, and each nested type
 * adds a single onRequestDone for its own reply.
 */
package com.yunos.lib.tvhelperengine.appstore;

import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;

public interface RequestCallback {
    public interface GetAppInfoCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_GetAppInfoResponse appInfo);
    }

    /**
     * Paired with doGetAppList, whose get-list flag doCancelGetList clears.
     */
    public interface GetlistCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_GetListResponse response);
    }

    /**
     * Used by AppstoreModule itself during module start-up; it receives a parsed SystemInfo rather
     * than a response packet.
     */
    public interface GetSystemInfoCallback extends RequestCallback {
        public void onRequestDone(SystemInfo systemInfo);
    }

    public interface InstallCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_InstallResponse response);
    }
    
    public interface UpdateCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_UpdateResponse response);
    }
    
    public interface OpenAppCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_OpenAppResponse response);
    }
    
    public interface DeleteCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_UninstallResponse response);
    }
}
