/*
 * Response fields for the update query, with a check that an offered version comes with a url.
 */
package com.yunos.tvhelper.ui.trunk.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * The newest version the update server knows: its code, name, download url, md5 and notes.
 */
public class MtopAppUpdateResp implements MtopPublic.IMtopDo {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * A version without a download url is no update.
     */
    @Override
    public boolean checkValidMtopDo() {
        // Only a real version (above 0) needs a url: version 12 with no url is logged and
        // rejected, while version 0 with no url still passes.
        if (version > 0 && !StrUtil.isValidStr(url)) {
            LogEx.e(tag(), "no url for version " + version);
            return false;
        }
        return true;
    }

    // -----------------------
    public int version;
    public String verName;
    public String url;
    public String md5;
    public String intro;
}
