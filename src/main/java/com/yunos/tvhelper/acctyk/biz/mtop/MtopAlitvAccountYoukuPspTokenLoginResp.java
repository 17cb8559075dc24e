/*
 * Counts as valid only when data is present and its accessToken passes StrUtil.isValidStr; the
 * refresh token and expiry are not checked.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

/**
 * The access token for the stoken; valid only with one.
 */
public class MtopAlitvAccountYoukuPspTokenLoginResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return null != data && StrUtil.isValidStr(data.accessToken);
    }

    public MtopYoukuPspTokenLoginData data;
}
