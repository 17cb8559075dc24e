/*
 * Any non-null req counts as valid, including an empty map. The request also sets the session
 * flag, unlike the token login request, so it needs a signed-in session.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.Map;

/**
 * Asks for the signed-in Youku user's profile (membership and tickets); the session travels with
 * the request, req holds extra parameters.
 */
public class MtopYoukuUserProfileReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.youku.user.profile.get";
    public String VERSION = "1.0";
    public boolean NEED_ECODE = false;
    public boolean NEED_SESSION = true;

    public Map<String, String> req;

    @Override
    public boolean checkValidMtopDo() {
        return null != req;
    }
}
