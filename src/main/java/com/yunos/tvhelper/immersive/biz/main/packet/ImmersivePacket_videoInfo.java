/*
 * Incoming videoInfo packet that turns a player status report into an ImmersivePlayerSnapshot.
 * Decode checks playState and playMode as indices offset by one into their enums. It copies the
 * video fields into the snapshot only when the state counts as playing. Otherwise the snapshot
 * keeps its prior values and decode still succeeds. The player package comes from the header that
 * the base class has already parsed.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;

import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class ImmersivePacket_videoInfo extends BaseImmersivePacket {

    /**
     * Created along with the packet, so param_desc can print it even when decode filled nothing.
     */
    public ImmersivePublic.ImmersivePlayerSnapshot mSnapshot = new ImmersivePublic.ImmersivePlayerSnapshot();

    public ImmersivePacket_videoInfo() {
        super("videoInfo");
    }

    @Override
    protected boolean param_decode(JSONObject jobj) throws JSONException {

        if (!super.param_decode(jobj)) {
            return false;
        }

        // playState is required; without it decode fails before any range check.
        if (!jobj.has("playState")) {
            LogEx.e(tag(), "no play state");
            return false;
        }

        int state = jobj.getInt("playState");
        // The accepted range is -1 to values().length - 2. With four enum values, states -1
        // through 2 pass and 3 is rejected.
        if (state + 1 < 0 || state + 1 >= ImmersivePublic.ImmersivePlayerStat.values().length) {
            LogEx.e(tag(), "invalid play state: " + state);
            return false;
        }

        ImmersivePublic.ImmersivePlayerStat stat = ImmersivePublic.ImmersivePlayerStat.fromValue(state);

        // playMode is optional; a missing key gives -1, which passes the same offset-by-one check.
        int mode = jobj.optInt("playMode", -1);
        if (mode + 1 < 0 || mode + 1 >= ImmersivePublic.ImmersivePlayerMode.values().length) {
            LogEx.e(tag(), "invalid play mode: " + mode);
            return false;
        }

        ImmersivePublic.ImmersivePlayerMode modeCls = ImmersivePublic.ImmersivePlayerMode.fromValue(mode);

        // Only a playing state fills the snapshot; other states leave its fields untouched.
        if (stat.mIsPlaying) {

            mSnapshot.mStat = stat;
            mSnapshot.mPlayerPkg = this.mPkg;
            mSnapshot.mProgramId = jobj.optString("programId");
            mSnapshot.mSequenceId = jobj.optString("sequenceId");
            mSnapshot.mFileId = jobj.optString("fileId");
            mSnapshot.mYkVideoId = jobj.optString("youkuVid");
            mSnapshot.mVideoTitle = jobj.optString("videoTitle").trim();
            mSnapshot.mVideoType = jobj.optInt("videoType");
            mSnapshot.mVideoFrom = jobj.optInt("from");
            // Duration and position default to 0 when absent.
            mSnapshot.mDuration = jobj.optInt("duration", 0);
            mSnapshot.mPosition = jobj.optInt("position", 0);
            // videoDetail counts as present only when its value is exactly 1.
            mSnapshot.mHasVideoDetail = jobj.optInt("videoDetail", 0) == 1;
            mSnapshot.mCurDef = jobj.optInt("currentDefinition");

            String supportDef = jobj.optString("supportDefinitions");
            // Drops the first and last characters and splits on commas, so [hd,sd] becomes hd and
            // sd. At least three characters are needed to leave one inside the brackets.
            if (null != supportDef && supportDef.length() >= 3) {
                String parsedStr = supportDef.substring(1, supportDef.length() - 1);
                mSnapshot.mSupportDef = new ArrayList<>(Arrays.asList(parsedStr.split(",")));
            }

            mSnapshot.mPlayerMode = modeCls;
        }

        return true;
    }

    @Override
    protected String param_desc() {
        return super.param_desc() + " | " + mSnapshot.toString();
    }


    private String tag() {
        return LogEx.tag(this);
    }
}
