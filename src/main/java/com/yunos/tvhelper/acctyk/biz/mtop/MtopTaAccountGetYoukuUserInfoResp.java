/*
 * Response object for the user-details call, holding id, name, gender, description, link, avatars
 * and ytid. Its validity check requires only id to pass StrUtil.isValidStr. Every other field may
 * be missing and the response still counts as valid.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTaAccountGetYoukuUserInfoResp implements MtopPublic.IMtopDo {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public boolean checkValidMtopDo() {
        boolean bSucc = false;

        do {

            if (!StrUtil.isValidStr(id)) {
                LogEx.e(tag(), "no id");
                break;
            }

            bSucc = true;
        } while (false);

        return bSucc;
    }

    public String id;
    public String name;
    public String gender;
    public String description;
    public String link;
    public String avatar;
    public String avatarLarge;
    public String ytid;

}
