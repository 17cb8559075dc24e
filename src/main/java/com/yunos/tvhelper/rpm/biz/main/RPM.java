/*
 * Sends app-management requests to the TV over the RPM remote module's virtual connection, and
 * responses come back through RpmVConn. Each request method fills a packet and stores the caller's
 * callback in RpmVConn under the packet's request id. It then sends the packet and returns that id
 * so the caller can cancel later. The RPM singleton owns the RpmVConn singleton: construction
 * creates it and registers it as the module's vconn listener, and closing unregisters and frees
 * it. Cancel and continue calls send packets without storing a callback.
 */
package com.yunos.tvhelper.rpm.biz.main;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.appstore.idc.datapacket.AbsIdcDataPacket;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_ContinueDownloadRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetAppInfoRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListCancelRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetListRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_GetSystemInfo;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallCancelRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_InstallRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_OpenAppRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UninstallRequest;
import com.yunos.tv.appstore.idc.datapacket.IdcPacket_UpdateRequest;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.rpm.api.RpmPublic;

public class RPM implements RpmPublic.IRPM {
    /**
     * Set in the constructor and nulled in closeObj after the vconn listener is removed.
     */
    private IdcPublic.IIdcRemoteModule mRpmModule;

    private static RPM mInst;

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst(IdcPublic.IIdcRemoteModule module) {
        AssertEx.logic(null == mInst);
        mInst = new RPM(module);
    }

    /**
     * mInst is cleared before closeObj, so haveInst reports false during teardown.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            final RPM inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static RPM getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RPM(IdcPublic.IIdcRemoteModule rpmRemoteModule) {
        AssertEx.logic(null != rpmRemoteModule);
        LogEx.i(tag(), "hit");

        // RpmVConn must exist before it is registered as the listener below; closeObj undoes the
        // two steps in reverse order.
        RpmVConn.createInst();

        mRpmModule = rpmRemoteModule;
        mRpmModule.registerVConnListener(RpmVConn.getInst());
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        if (null != mRpmModule) {
            mRpmModule.unregisterVConnListenerIf(RpmVConn.getInst());
            mRpmModule = null;
        }

        RpmVConn.freeInstIf();
    }

    /**
     * 获取电视全量系统信息
     *
     * @param getSystemInfoCallback
     * @return
     */
    public int doGetTvSystemInfo(RpmPublic.RequestCallback.GetSystemInfoCallback getSystemInfoCallback) {
        // Not part of IRPM, so callers reach it through the RPM class; the returned id is the same
        // id the callback is stored under.
        IdcPacket_GetSystemInfo packet = new IdcPacket_GetSystemInfo();
        doRequestWithCallback(packet, getSystemInfoCallback);
        return packet.getRequestId();
    }

    /**
     * 获取应用列表
     *
     * @param pageSize
     * @param getlistCallback
     * @return
     */
    @Override
    public int doGetAppList(int pageSize, RpmPublic.RequestCallback.GetlistCallback getlistCallback) {
        IdcPacket_GetListRequest packet = new IdcPacket_GetListRequest();
        packet.pageSize = pageSize;
        // The list-callback flag is switched on before the request goes out; doCancelGetList
        // switches it off before sending its cancel packet.
        RpmVConn.getInst().setGetListCallbackAvailable(true);
        doRequestWithCallback(packet,getlistCallback);
        return packet.getRequestId();
    }

    @Override
    public void doCancelGetList() {
        // The flag is switched off before the cancel packet is sent, and no callback is stored for
        // the cancel itself.
        RpmVConn.getInst().setGetListCallbackAvailable(false);
        IdcPacket_GetListCancelRequest packet = new IdcPacket_GetListCancelRequest();
        mRpmModule.sendVConnPacket(packet);
    }

    /**
     * 获取应用详细信息
     *
     * @param pkgName          应用包名
     * @param getAppInfoCallback
     * @return
     */
    @Override
    public int doGetAppInfo(String pkgName, RpmPublic.RequestCallback.GetAppInfoCallback getAppInfoCallback) {
        IdcPacket_GetAppInfoRequest packet = new IdcPacket_GetAppInfoRequest();
        packet.packageName = pkgName;
        doRequestWithCallback(packet,getAppInfoCallback);
        return packet.getRequestId();
    }

    /**
     * 安装应用,根据包名安装
     *
     * @param packageName     应用包名
     * @param version         版本号
     * @param installCallback
     * @return
     */
    @Override
    public int doInstallByPackageName(String packageName, int version, RpmPublic.RequestCallback.InstallCallback installCallback) {
        // The package name must pass StrUtil.isValidStr; the version goes into the packet as
        // versionNeeded.
        AssertEx.logic(StrUtil.isValidStr(packageName));
        IdcPacket_InstallRequest packet = new IdcPacket_InstallRequest();
        packet.packageName = packageName;
        packet.versionNeeded = version;
        doRequestWithCallback(packet,installCallback);
        return packet.getRequestId();
    }


    /**
     * 安装应用,根据应用下载地址安装
     *
     * @param packageName       应用包名
     * @param downloadUrl       url地址
     * @param appName           应用名
     * @param iconUrl           icon地址
     * @param apkSize           应用的大小
     * @param installCallback   回调信息
     */
    @Override
    public int doInstallByUrl(String packageName, String downloadUrl, String appName,
                              String iconUrl, String apkSize, RpmPublic.RequestCallback.InstallCallback installCallback) {
        // Only packageName and downloadUrl are required, and a null in either throws before any
        // callback is stored; appName, iconUrl and apkSize are copied as given, null included.
        if (null == packageName || null == downloadUrl) {
            throw new IllegalArgumentException("doInstallByPackageName packageName & apkUrl can not be null !");
        }


        IdcPacket_InstallRequest packet = new IdcPacket_InstallRequest();
        packet.packageName = packageName;
        packet.apkUrl = downloadUrl;
        packet.appName = appName;
        packet.iconUrl = iconUrl;
        packet.apkSize = apkSize;

        doRequestWithCallback(packet,installCallback);
        return packet.getRequestId();
    }

    /**
     * 更新应用
     *
     * @param packageName    应用包名
     * @param updateCallback
     * @return
     */
    @Override
    public int doUpdate(String packageName, RpmPublic.RequestCallback.UpdateCallback updateCallback) {
        IdcPacket_UpdateRequest packet = new IdcPacket_UpdateRequest();
        packet.packageName = packageName;
        doRequestWithCallback(packet,updateCallback);

        return packet.getRequestId();
    }

    /**
     * 取消应用安装
     *
     * @param packageName 应用包名
     */
    @Override
    public void doCancelDownload(String packageName) {
        // The packet goes out without a stored callback, so nothing is registered to receive a
        // reply.
        IdcPacket_InstallCancelRequest packet = new IdcPacket_InstallCancelRequest();
        packet.packageName = packageName;
        mRpmModule.sendVConnPacket(packet);
    }

    /**
     * 删除应用
     *
     * @param packageName    应用包名
     * @param uninstallCallback
     * @return
     */
    @Override
    public int doDeletePackage(String packageName, RpmPublic.RequestCallback.DeleteCallback uninstallCallback) {
        IdcPacket_UninstallRequest packet = new IdcPacket_UninstallRequest();
        packet.packageName = packageName;

        doRequestWithCallback(packet,uninstallCallback);
        return packet.getRequestId();
    }

    /**
     * 打开应用  此uri为电视应用入口
     *
     * @param uri
     * @param openAppCallback
     * @return
     */
    @Override
    public int doOpenByUri(String uri, RpmPublic.RequestCallback.OpenAppCallback openAppCallback) {
        // Uses the same packet type as doOpenByPackageName, but only uri is filled in here.
        IdcPacket_OpenAppRequest packet = new IdcPacket_OpenAppRequest();
        packet.uri = uri;

        doRequestWithCallback(packet, openAppCallback);
        return packet.getRequestId();
    }

    /**
     * 打开应用  此处包名为电视应用包名
     *
     * @param packageName 应用包名
     * @param openAppCallback
     * @return
     */
    @Override
    public int doOpenByPackageName(String packageName, RpmPublic.RequestCallback.OpenAppCallback openAppCallback) {
        IdcPacket_OpenAppRequest packet = new IdcPacket_OpenAppRequest();
        packet.packageName = packageName;
        doRequestWithCallback(packet, openAppCallback);
        return packet.getRequestId();
    }

    /**
     * 继续下载应用
     *
     * @return
     */
    @Override
    public int doContinueDownload() {
        // Returns the packet's request id even though no callback is stored under it.
        IdcPacket_ContinueDownloadRequest packet = new IdcPacket_ContinueDownloadRequest();
        mRpmModule.sendVConnPacket(packet);
        return packet.getRequestId();
    }

    /**
     * 根据requestID取消某请求回调
     *
     * @param reqId
     */
    @Override
    public void doCancelByRequestId(int reqId) {
        // Only RpmVConn is told; no packet goes to the TV from here.
        RpmVConn.getInst().cancelReqById(reqId);
    }

    /**
     * 根据callback取消某请求回调
     *
     * @param reqCallback
     */
    @Override
    public void doCancelByCallback(RpmPublic.RequestCallback reqCallback) {
        RpmVConn.getInst().cancelReqBycCallback(reqCallback);
    }

    @Override
    public void registerPackageActionListener(RpmPublic.PackageActionListener listener) {
        // Listener bookkeeping lives in RpmVConn, the object registered on the module for vconn
        // traffic.
        RpmVConn.getInst().registerPackageActionListener(listener);
    }

    @Override
    public void unRegisterPackageActionListener(RpmPublic.PackageActionListener listener) {
        RpmVConn.getInst().unRegisterPackageActionListener(listener);
    }

    @Override
    public void registerAppStatusChangedListener(RpmPublic.AppStatusChangedListener listener) {
        RpmVConn.getInst().registerAppStatusChangedListener(listener);
    }

    @Override
    public void unRegisterAppStatusChangedListener(RpmPublic.AppStatusChangedListener listener) {
        RpmVConn.getInst().unRegisterAppStatusChangedListener(listener);
    }

    /**
     * Every request that expects a reply goes through here; the callback is stored under the
     * request id before the packet is sent, so it is already in place when the reply for that id
     * is dispatched.
     */
    private void doRequestWithCallback(AbsIdcDataPacket packet,
                                      RpmPublic.RequestCallback callback) {
        // cache request callback for later vconn response dispatch
        RpmVConn.getInst().addRequestCallback(packet.getRequestId(), callback);

        LogEx.d(tag(),"AppStoreModuleController.doRequestWithCallback packet:" + packet);
        // send out packet
        mRpmModule.sendVConnPacket(packet);
    }
}
