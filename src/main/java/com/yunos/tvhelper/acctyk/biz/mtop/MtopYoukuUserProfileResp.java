/*
 * checkValidMtopDo always returns true, so any parsed reply is accepted and callers must check
 * each field for null. Membership and ticket count arrive as strings, not as booleans or numbers.
 */
package com.yunos.tvhelper.acctyk.biz.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.io.Serializable;

/**
 * The Youku user's profile: whether a member, the tickets held and the membership of each kind,
 * any of which may be missing.
 */
public class MtopYoukuUserProfileResp implements MtopPublic.IMtopDo {
    @Override
    public boolean checkValidMtopDo() {
        return true;
    }

    public String is_vip;
    public GradeData gradeData;
    public VipInfo kumiaoVip;
    public VipInfo youkuVip;

    public static class GradeData implements Serializable {
        public String ticket_num;
    }

    public static class VipInfo implements Serializable {
        public String member_name;
        public String exptime;
    }
}
