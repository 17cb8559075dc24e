/*
 * Request for VIP benefit recommendations. Its only request parameter field is the req map, which
 * starts empty. Alongside it, the static nested classes model device, user, channel and
 * verification parameter groups, and VerifyParam collects VerifyUnit entries.
 */
package com.yunos.tvhelper.ui.hotmovie.mtop;

import com.yunos.tvhelper.support.api.MtopPublic;

import java.util.ArrayList;
import java.util.HashMap;

public class MtopYoukuVipBenefitReq extends MtopPublic.TvhMtopReq {
    public String API_NAME = "mtop.vip.youku.xbproxy.benefit.recommend";

    public String VERSION = "1.0";

    public boolean NEED_ECODE = false;

    public boolean NEED_SESSION = false;

    public HashMap<String, Object> req = new HashMap<String, Object>();

    public static class DeviceParam {
        public String deviceId;

        public String deviceType;

        public String appVersion;

        public String osVersion;

        public String osType;

        public String deviceVersion;

        public String ttid;
    }

    public static class UserParam {
        public String userId;

        public long oneId;
    }

    public static class ChannelParam {
        public int channel;

        public String bizCode;

        /**
         * Defaults to youku_default, while channel is 0 and bizCode is null unless set.
         */
        public String subBizCode = "youku_default";

    }

    public static class VerifyParam {
        /**
         * Starts as an empty list, so callers add units rather than create the list.
         */
        public ArrayList<VerifyUnit> verifyUnits = new ArrayList<VerifyUnit>();
    }

    public static class VerifyUnit {
        public String benefitCode;

        public String videoId;

        public String showId;

        public String subId;

        public boolean freePlay;

        public HashMap<String, String> extra = new HashMap<String, String>();

        /**
         * Pre-seeds extra with video_source and video_type as empty strings, so both keys are
         * present even when never filled.
         */
        public VerifyUnit() {
            this.extra.put("video_source", "");
            this.extra.put("video_type", "");
        }
    }

    @Override
    public boolean checkValidMtopDo() {
        return true;
    }
}
