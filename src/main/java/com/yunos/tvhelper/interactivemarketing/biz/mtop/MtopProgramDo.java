/*
 * Program name and picture URL inside a global-program-info response. The validity check rejects
 * an object whose name fails StrUtil.isValidStr, and it replaces a picture URL that fails the same
 * check with an empty string rather than rejecting.
 */
package com.yunos.tvhelper.interactivemarketing.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopProgramDo implements MtopPublic.IMtopDo
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    public String name;
    public String picUrl;
    ////////////////////////////// OVERRIDE, IMtopDo ////////////////
    @Override
    public boolean checkValidMtopDo()
    {
        boolean bSucc = false;
        do {
            if (!StrUtil.isValidStr(name)) {
                LogEx.e(tag(), "invalid program name");
                break;
            }
            if (! StrUtil.isValidStr(picUrl)) {
                // Missing picture is tolerated: the program stays valid with an empty URL.
                picUrl = "";
            }
            bSucc = true;
        } while(false);
        return bSucc;
    }
    ////////////////////////////// OVERRIDE, Object /////////////////
    @Override
    public String toString()
    {
        return "name: " + name + ", url: " + picUrl;
    }
}
