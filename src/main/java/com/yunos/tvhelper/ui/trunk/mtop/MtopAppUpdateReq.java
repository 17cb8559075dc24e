/*
 * Request fields for the update query. checkValidMtopDo accepts the request only when code and
 * versionName are valid strings per StrUtil.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * Asks the update server for a newer version of this app.
 */
public class MtopAppUpdateReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.yunos.tvhelper.app.update";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = false;

    public String systemVersion;
    public String uuid;
    public String code;
    public int versionCode;
    public String versionName;
    public long channelId;
    public String appVersion;
    public String os;
    public String modelName;

    @Override
    public boolean checkValidMtopDo() {
        // The other fields are not checked; for example, a request with versionCode 0 and no uuid
        // still passes.
        return StrUtil.isValidStr(code) && StrUtil.isValidStr(versionName);
    }
}
