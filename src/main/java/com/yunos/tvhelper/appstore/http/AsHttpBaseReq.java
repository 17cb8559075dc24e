/*
 * Base for every app store request: the constructor stores the remote method name and fills the
 * shared system block, and AsHttpMgr serializes the whole object, subclass params included, into
 * the JSON request body.
 */
package com.yunos.tvhelper.appstore.http;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.util.GLB;
import com.yunos.tv.appstore.idc.pojo.SystemInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class AsHttpBaseReq {

    /**
     * Gson writes private fields too, so every request body carries this id.
     */
    private final int id = 1502;

    protected String method;
    protected AsSystemParams system = new AsSystemParams();

    public AsHttpBaseReq(String httpMethod) {
        AssertEx.logic(StrUtil.isValidStr(httpMethod));

        initSystemParams();
        method = httpMethod;
    }

    private void initSystemParams() {
        system.productId = "5";
        system.netWorkType = "wifi";

        system.callerName = "tvhelper";
        system.callerVer = String.valueOf(GLB.mAppVerCode);

        // When no TV system info is available, the fixed fallback values below are sent instead.
        SystemInfo tvInfo = AppstoreModule.getInst().getTvSystemInfo();
        if (tvInfo != null) {
            system.imei = tvInfo.uuid;
            system.productVer = tvInfo.productVer;
            system.productVerName = tvInfo.productVerName;
            system.lang = tvInfo.lang;
        }
        else {
            system.imei = "tvhelper";
            system.productVer = "100";
            system.productVerName = "";
            system.lang = "";
        }
    }

}
