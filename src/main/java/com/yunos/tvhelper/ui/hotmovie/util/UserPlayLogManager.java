/*
 * Keeps the viewing history and the last watched episode of each program. For a logged-out user,
 * play-log entries are stored as a JSON array in shared preferences under UserDataConfig.PLAY_LOG,
 * newest first and trimmed against PLAY_LOG_MAX. For a logged-in user, savePlayLogItem skips local
 * storage and requests an access token instead, and the token callback pushes the entry to the
 * server with an MTOP request. Last-episode records are a separate JSON array under
 * LAST_PLAY_SEQUENCE, one per program id, written whatever the login state. The static mPlayLog
 * carries the pending entry from savePlayLogByMtop to the token callback.
 */
package com.yunos.tvhelper.ui.hotmovie.util;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.config.UserDataConfig;
import com.yunos.tvhelper.ui.hotmovie.data.LastSequenceIdDo;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicBooleanResultResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListPlayLogResp;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicListUserPlaylogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicPushPlaylogReq;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

import java.util.ArrayList;
import java.util.List;

public class UserPlayLogManager {
    private static final String TAG = "UserPlayLogManager";

    /**
     * Returns null when nothing is stored or the stored text does not parse as a JSON array of
     * entries.
     */
    public static List<UserProgramDO> getPlayLogList() {
        String str = SpMgr.getInst().foreverSp().getString(UserDataConfig.PLAY_LOG, "");
        if (StrUtil.isValidStr(str)) {
            List<UserProgramDO> playLogList = null;
            try {
                playLogList = JSON.parseArray(str, UserProgramDO.class);
            } catch (JSONException e) {
            }
            return playLogList;
        }

        return null;
    }

    static public UserProgramDO getLocalPlayLog(String showId) {
        Log.i(TAG, "getLocalPlayLog : " + showId);
        // Local history is used only for logged-out users, matching savePlayLogItem, which writes
        // locally only in that state.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            return null;
        }

        if (TextUtils.isEmpty(showId)) {
            return null;
        }

        final List<UserProgramDO> playLogList = getPlayLogList();

        if (playLogList == null || playLogList.isEmpty()) {
            return null;
        }

        UserProgramDO hitItem = null;
        // Scans in stored order, and the first entry with a matching showId wins.
        for (UserProgramDO item : playLogList) {
            if (showId.equals(item.showId)) {
                hitItem = item;
                break;
            }
        }

        return hitItem;
    }

    /**
     * 保存最后一次播放的剧集ID
     */
    static public void saveLastPlaySequence(String programId, String sequence) {
        final String playSequence = SpMgr.getInst().foreverSp().getString(
                UserDataConfig.LAST_PLAY_SEQUENCE, "");

        List<LastSequenceIdDo> lastSequenceIdList = null;
        // If the store is empty or does not parse, the list stays null, and a fresh list holding
        // only the new record overwrites the stored text.
        if (StrUtil.isValidStr(playSequence)) {
            try {
                lastSequenceIdList = JSON.parseArray(playSequence, LastSequenceIdDo.class);
            } catch (JSONException e) {
            }
            if (lastSequenceIdList != null) {
                for (LastSequenceIdDo lastSequenceIdDo : lastSequenceIdList) {
                    if (lastSequenceIdDo.programId.equals(programId)) {
                        // Breaking right after remove keeps the for-each loop from iterating over
                        // a list that has just changed.
                        lastSequenceIdList.remove(lastSequenceIdDo);
                        break;
                    }
                }
            }
        }

        if (lastSequenceIdList == null) {
            lastSequenceIdList = new ArrayList<>();
        }
        LastSequenceIdDo lastSequenceIdDo = new LastSequenceIdDo();
        lastSequenceIdDo.programId = programId;
        lastSequenceIdDo.sequence = sequence;
        // Appends at the end, so each program keeps one record and the most recently saved one
        // sits last.
        lastSequenceIdList.add(lastSequenceIdDo);
        SpMgr.getInst().foreverSp().edit()
                .putString(UserDataConfig.LAST_PLAY_SEQUENCE, JSON.toJSONString(lastSequenceIdList))
                .apply();
    }

    static public String getLastPlaySequence(String programId) {
        String result = null;

        // Returns null when nothing is stored, the JSON does not parse, or no record matches
        // programId.
        String str = SpMgr.getInst().foreverSp()
                .getString(UserDataConfig.LAST_PLAY_SEQUENCE, "");
        if (StrUtil.isValidStr(str)) {
            List<LastSequenceIdDo> lastSequenceIdList = null;
            try {
                lastSequenceIdList = JSON.parseArray(str, LastSequenceIdDo.class);
            } catch (JSONException e) {
            }
            if (lastSequenceIdList != null) {
                for (LastSequenceIdDo lastSequenceIdDo : lastSequenceIdList) {
                    if (lastSequenceIdDo.programId.equals(programId)) {
                        result = lastSequenceIdDo.sequence;
                        break;
                    }
                }
            }
        }
        return result;
    }

    static public void savePlayLogItem(UserProgramDO playLog) {
        Log.i(TAG, "savePlayLogItem : " + playLog.showId + "  point:" + playLog.point);
        List<UserProgramDO> lastList = null;
        // When the user is logged in, only the server push happens. lastList stays null, and the
        // local block below is skipped because the login check is repeated there.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            savePlayLogByMtop(playLog);
        } else {
            final String str = SpMgr.getInst().foreverSp().getString(
                    UserDataConfig.PLAY_LOG, "");
            if (StrUtil.isValidStr(str)) {
                try {
                    lastList = JSON.parseArray(str, UserProgramDO.class);
                } catch (JSONException e) {
                }
                if (lastList != null) {
                    for (UserProgramDO item : lastList) {
                        // Removes the existing entry for this show, so saving it again moves it to
                        // the front instead of duplicating it.
                        if (item.showId.equals(playLog.showId)) {
                            lastList.remove(item);
                            break;
                        }
                    }

                    // When the list holds PLAY_LOG_MAX entries, the entry at index PLAY_LOG_MAX -
                    // 1, the oldest, is dropped. After the new head is inserted, the size is back
                    // at PLAY_LOG_MAX.
                    if (lastList.size() >= UserDataConfig.PLAY_LOG_MAX) {
                        lastList.remove(UserDataConfig.PLAY_LOG_MAX - 1);
                    }
                }
            }
        }

        if (!AcctykApiBu.api().ykLogin().isLogined()) {
            if (lastList == null) {
                lastList = new ArrayList<>();
            }
            // The newest entry goes to index 0, which is why trimming removes from the tail.
            lastList.add(0, playLog);
            SpMgr.getInst().foreverSp().edit()
                    .putString(UserDataConfig.PLAY_LOG, JSON.toJSONString(lastList))
                    .apply();
        }
    }

    //-----------------------------------------------------
    // Used for save playlog to server that for login user

    static private UserProgramDO mPlayLog;

    static private void savePlayLogByMtop(UserProgramDO programDO) {
        // Any pending token request is cancelled before a new one is made, so only one callback is
        // outstanding. That callback reads mPlayLog when it runs, so a newer save replaces the
        // entry that gets pushed.
        mPlayLog = programDO;
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
        AcctykApiBu.api().ykToken().applyAccessToken(mAccessTokenCb);
    }

    /**
     * Push results are only logged. cancelMtopRequest uses this same listener to find pending
     * pushes.
     */
    static private MtopPublic.IMtopListener<TvPublicBooleanResultResp> mMtopListener =
            new MtopPublic.IMtopListener<TvPublicBooleanResultResp>() {
                @Override
                public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicBooleanResultResp resp,
                        MtopPublic.MtopDataSource from) {
                    LogEx.i("savePlayLogByMtop", "onMtopSucc");
                }

                @Override
                public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
                    LogEx.i("savePlayLogByMtop", "onMtopFailed");
                }
            };

    static private AcctykPublic.IYkApplyAccessTokenCb mAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String accessToken) {
            TvPublicPushPlaylogReq req = new TvPublicPushPlaylogReq();
            req.yktk = "";
            req.program_id = mPlayLog.showId;
            req.ext_video_str_id = mPlayLog.extVideoStrId;
            req.file_name = mPlayLog.fileName;
            // The token may be null, as the callback's annotation allows, and it is passed on
            // unchanged.
            req.access_token = accessToken;
            // These are fixed values. The viewing position travels in point, which is sent as "0"
            // when the entry has none.
            req.start_time = "0";
            req.end_time = "1";
            req.showId = mPlayLog.showId;
            req.point = TextUtils.isEmpty(mPlayLog.point) ? "0" : mPlayLog.point;

            SupportApiBu.api().mtop().sendReq(req, TvPublicBooleanResultResp.class, mMtopListener);
            Log.i(TAG, "pushuserplaylog " + req.program_id + " point:" + req.point);
        }
    };

    /**
     * Get userplaylog
     */
    static private AcctykPublic.IYkApplyAccessTokenCb mGetPlayLogAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String accessToken) {
            // Requests up to 100 history entries for the logged-in user, passing the login yktk
            // and the new token. Responses go to mTopListener.
            TvPublicListUserPlaylogReq req = new TvPublicListUserPlaylogReq();
            req.yktk = AcctykApiBu.api().ykLogin().getLoginParams().yktk;
            req.limit = 100;
            req.tag = 0;
            req.access_token = accessToken;

            SupportApiBu.api().mtop().sendReq(req, TvPublicListPlayLogResp.class, mTopListener);
        }
    };

    static private MtopPublic.IMtopListener<TvPublicListPlayLogResp> mTopListener =
            new MtopPublic.IMtopListener<TvPublicListPlayLogResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicListPlayLogResp resp,
                MtopPublic.MtopDataSource from) {
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
        }
    };

    /**
     * Cancels only push requests registered with mMtopListener. List requests use mTopListener and
     * are left alone.
     */
    static public void cancelMtopRequest() {
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
    }
}
