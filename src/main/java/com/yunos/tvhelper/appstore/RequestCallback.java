/*
 * Groups the typed result callbacks for app store requests. Each sub-interface adds an
 * onRequestDone that takes the response type of one request kind, and AppStoreModule's matching
 * do* method accepts it. The module stores the callback under that request's id, so one callback
 * can later be cancelled by id or by reference.
 */
package com.yunos.tvhelper.appstore;

import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallResponse;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateResponse;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;

public interface RequestCallback {
    public interface GetlistCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_GetListResponse respPacket);
    }

    public interface GetAppInfoCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_GetAppInfoResponse respPacket);
    }

    /**
     * Receives the decoded SystemInfo rather than a response packet; AppStoreModule uses it
     * internally before reporting the module online.
     */
    public interface GetSystemInfoCallback extends RequestCallback {
        public void onRequestDone(SystemInfo systemInfo);
    }

    public interface InstallCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_InstallResponse respPacket);
    }

    public interface UpdateCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_UpdateResponse respPacket);
    }

    public interface DeleteCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_UninstallResponse respPacket);
    }

    public interface OpenAppCallback extends RequestCallback {
        public void onRequestDone(IdcPacket_OpenAppResponse respPacket);
    }
}
