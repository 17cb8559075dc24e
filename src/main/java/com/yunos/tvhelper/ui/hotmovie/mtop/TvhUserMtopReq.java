/*
 * Base for user requests, adding system_info and access_token, both defaulting to TVASSIST.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

public abstract class TvhUserMtopReq extends MtopPublic.MtopBaseReq {
    public String system_info = "TVASSIST";
    public String access_token = "TVASSIST";
}
