/*
 * Response to the yaySearch API: id, program id, sequence, title and url, all public strings. Its
 * validity check accepts any content, including nulls.
 */
package com.yunos.tvhelper.interactivemarketing.biz.mtop;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.MtopPublic;

public class MtopTvirsYaySearchResp implements MtopPublic.IMtopDo
{
    private String tag()
    {
        return LogEx.tag(this);
    }
    ////////////////////////////// DATA MEMBER //////////////////////
    public String id;
    public String programId;
    public String sequence;
    public String title;
    public String url;
    ////////////////////////////// OVERRIDE, IMtopDo ////////////////
    @Override
    public boolean checkValidMtopDo()
    {
        return true;
    }
}
