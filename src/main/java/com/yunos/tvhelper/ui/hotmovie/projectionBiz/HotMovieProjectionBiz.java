/*
 * Sends a movie or series play request from the phone to a video player on a TV reached over an
 * IDC connection, and keeps track of what the TV then plays. A caller first supplies the show and
 * its episode list with setProgramInfo, then calls remoteTvPlay with an episode index and
 * resolution. That picks a resume position from the TV's last snapshot, the online play log (when
 * logged in through AcctykApiBu) or local history. remoteTvPlayInternal then gets a token if
 * logged in through AcctApiBu, and checkEnvSend launches the player and sends the JSON at once or
 * holds it until the module is reported available. Now-playing callbacks store snapshots and write
 * local play-log entries when a snapshot is replaced or playback exits.
 */
package com.yunos.tvhelper.ui.hotmovie.projectionBiz;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.DetailShowDO;
import com.yunos.tvhelper.ui.hotmovie.data.DetailVideoSeqDO;
import com.yunos.tvhelper.ui.hotmovie.data.TvDeviceInfo;
import com.yunos.tvhelper.ui.hotmovie.data.UserPlayVideoLogDO;
import com.yunos.tvhelper.ui.hotmovie.data.UserProgramDO;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicShowUserPlayLogReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicShowUserPlayLogResp;
import com.yunos.tvhelper.ui.hotmovie.util.UserPlayLogManager;

import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HotMovieProjectionBiz {
    private final String TAG = LogEx.tag(this);
    /**
     * Identity of the TV player; the module string also serves as the IDC module key that
     * checkEnvSend checks for being online.
     */
    private static final int YINGSHI_VERSION = 2100305001;
    private static final String YINGSHI_PACKAGE = "com.yunos.tv.yingshi" +
            ".boutique";
    private static final String YINGSHI_SERVICE = "com.yunos.tv.immersive.yingshi";
    /**
     * Single shared instance: create must run once before getInst, and freeInstIf releases it.
     */
    public static HotMovieProjectionBiz mInst;
    private Context mCtx;
    private PlayerInfo mTargetPlayerInfo;
    /**
     * Last action JSON and player sent or queued by checkEnvSend, kept so onAvailable can deliver
     * a request that was held while the module was offline.
     */
    private String mCurrentActionInfo;
    private PlayerInfo mCurrentPlayerInfo;
    /**
     * Set when checkEnvSend found the player module offline; onAvailable sends the held action and
     * clears it.
     */
    private boolean bWaitForOnline;

    /**
     * When true, onEstablished sends the movie JSON as soon as the IDC link comes up; set by
     * setIndexResolution and cleared once the player answers.
     */
    private boolean isConnectProject;
    private int mPlayIndex;
    private int mResolution;

    /**
     * Latest snapshot reported by the TV; remoteTvPlay uses it to resume the same episode, and it
     * is written to the play log when replaced or on exit.
     */
    private ImmersivePublic.ImmersivePlayerSnapshot mCurrentSnapshot;
    public TvDeviceInfo mTvDevInfo;

    /**
     * Program the TV reports as playing; set by onStartPlaying and cleared by onExitPlaying.
     */
    public String mProgramId;
    public String mSequenceId;

    public static void create(Context ctx) {
        AssertEx.logic(null == mInst);

        mInst = new HotMovieProjectionBiz(ctx);
    }

    public static HotMovieProjectionBiz getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    public static void freeInstIf() {
        if (null != mInst) {
            HotMovieProjectionBiz tmp = mInst;
            // mInst is cleared before closeObj so haveInst already returns false while teardown
            // runs.
            mInst = null;
            tmp.closeObj();
        }
    }

    public HotMovieProjectionBiz(Context context){

        mCtx = context;

        mTargetPlayerInfo = new PlayerInfo();
        mTargetPlayerInfo.setService(YINGSHI_SERVICE);
        mTargetPlayerInfo.setModule(YINGSHI_PACKAGE);
        mTargetPlayerInfo.setVersionCode(YINGSHI_VERSION);

        // Everything after construction is driven by this listener's callbacks; closeObj must
        // unregister it.
        IdcApiBu.api().idcComm().registerCommListener(mIdcListener);
    }

    public String getPlayProgramId() {
        return mProgramId;
    }

    public void setProgramInfo(DetailShowDO program, List<DetailVideoSeqDO> list) {
        // The previous show is kept so savePlayLog can still match a snapshot of the earlier show
        // after the caller switches to a new one.
        mLastProgram =  mProgram;
        mProgram = program;
        mSequenceList = list;
    }

    private DetailShowDO mProgram = null;
    private DetailShowDO mLastProgram = null;
    private List<DetailVideoSeqDO> mSequenceList = null;
    private String mAsoToken;
    private String mYKSToken;
    private ProjectionListener mListener = null;

    public void setNeedProjection(boolean needProjection) {
        isConnectProject = needProjection;
    }

    public void setTvDevInfo(TvDeviceInfo tvDevInfo) {
        this.mTvDevInfo = tvDevInfo;
    }

    /**
     * Cancelling the pending token and play-log requests keeps their callbacks from sending after
     * release.
     */
    public void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mIdcListener);
        AcctApiBu.api().tbAsoToken().cancelApplyIf(asoTokenCb);
        AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
        SupportApiBu.api().mtop().cancelReqIf(mUserLogTopListener);
    }

    public void setListener(ProjectionListener listener) {
        mListener = listener;
    }

    /**
     * On connect, optionally sends the pending request and starts listening for player
     * availability and now-playing events; on disconnect, removes those listeners and cancels any
     * pending media-data request.
     */
    private IdcPublic.IIdcCommListener mIdcListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            if (isConnectProject) {
                JSONObject json = generateMovieJson(mPlayIndex,mResolution);

                checkEnvSend(mTargetPlayerInfo, json.toString());
            }


            ImmersiveApiBu.api().imsv().registerAvailListener(mImmersiveAvailListener);
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImmersiveNowPlayingListener);
        }

        @Override
        public void onDisconnected() {
            ImmersiveApiBu.api().imsv().cancelReqIf(mImmersiveListener);
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImmersiveNowPlayingListener);
            ImmersiveApiBu.api().imsv().unregisterAvailListenerIf(mImmersiveAvailListener);
        }
    };



    /**
     * Answer to setPlayerMediaData: forwards the player's reply and clears isConnectProject so a
     * later reconnect does not resend the same request.
     */
    private ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb mImmersiveListener = new ImmersivePublic.IImmersiveReqCb.IImmersiveSetMediaDataCb() {
        @Override
        public void onImmersiveReqDone(String data) {
            if(mListener != null){
                mListener.onPlayer(data);
            }
            isConnectProject = false;
        }
    };

    /**
     * Send path used when logged in through AcctApiBu: the token arrives here, is stored for
     * addVideoInfo, and the request is built and sent.
     */
    AcctPublic.ITbApplyAsoTokenCb asoTokenCb = new AcctPublic.ITbApplyAsoTokenCb() {

        @Override
        public void onApplyAsoTokenResult(String token) {
            mAsoToken = token;
            JSONObject json = generateMovieJson(mPlayIndex,mResolution);
            checkEnvSend(mTargetPlayerInfo, json.toString());
        }
    };

    /**
     * Wraps the video fields under an "info" key; if building them throws JSONException, the
     * object is returned without "info".
     */
    private JSONObject generateMovieJson(int startIndex, int resolution) {
        JSONObject json = new JSONObject();
        JSONObject infoJson = new JSONObject();
        try {
            addVideoInfo(infoJson, startIndex ,resolution);
            json.put("info", infoJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    private void addVideoInfo(JSONObject movieJson, int startIndex, int resolution) throws JSONException {
        // With no episode list nothing is added, so "info" stays an empty object.
        if(mSequenceList == null){
            return;
        }

        JSONArray videoArray = new JSONArray();
        if(mSequenceList.size() == 1){                          //电影
            // A single-entry list always sends that entry and ignores startIndex.
            DetailVideoSeqDO sequence = mSequenceList.get(0);
            JSONObject dataJson = new JSONObject();
            if(sequence.playInfo != null){
                dataJson.put("fileId", sequence.playInfo.extVideoStrId);
            }
            dataJson.put("title", mProgram.showName);
            dataJson.put("sequenceId", sequence.sequence);
            if(TextUtils.isEmpty(sequence.position) == false) {
                dataJson.put("position", sequence.position);
            }
            videoArray.put(0 , dataJson);
        }else{              //电视剧
            // Sends at most 50 episodes from startIndex: with 120 episodes, startIndex 10 gives
            // entries 10 to 59, and startIndex 100 gives entries 100 to 119.
            int maxSize = startIndex + 50;
            if(mSequenceList.size() > maxSize){
                maxSize = startIndex + 50;
            }else{
                maxSize = mSequenceList.size();
            }
            for (; startIndex < maxSize; startIndex++) {
                DetailVideoSeqDO sequence = mSequenceList.get(startIndex);
                JSONObject dataJson = new JSONObject();
                if(sequence.playInfo != null){
                    dataJson.put("fileId", sequence.playInfo.extVideoStrId);
                }
                if(TextUtils.isEmpty(sequence.position) == false) {
                    dataJson.put("position", sequence.position);
                }
                dataJson.put("title", mProgram.showName);
                dataJson.put("sequenceId", sequence.sequence);
                videoArray.put(dataJson);
            }
        }
        movieJson.put("requestId", 1);
        movieJson.put("videoType", 1);
        movieJson.put("source", "7");
        // Token fields are only added for an active login; they carry whatever the last token
        // callback stored.
        if(AcctApiBu.api().tbLogin().isLogined()){
            movieJson.put("token", mAsoToken);
        }
        if(AcctykApiBu.api().ykLogin().isLogined()){
            movieJson.put("stoken", mYKSToken);
        }
        movieJson.put("resolution", resolution);
        movieJson.put("startIndex",1);
        movieJson.put("programId", mProgram.extShowId);
        movieJson.put("videoInfo", videoArray);

    }

    /**
     * Also arms the send that onEstablished performs when the IDC link comes up later.
     */
    public void setIndexResolution(int playIndex, int resolution) {
        mPlayIndex = playIndex;
        mResolution = resolution;
        isConnectProject = true;
    }

    /**
     * Second step when logged in through AcctykApiBu: stores the stoken for addVideoInfo, then
     * asks the server for this show's play log; the flow continues in mUserLogTopListener.
     */
    AcctykPublic.IYkApplyAccessTokenCb mAccessTokenCb = new AcctykPublic.IYkApplyAccessTokenCb() {
        @Override
        public void onApplyAccessTokenResult(@Nullable String accessToken) {
            mYKSToken = AcctykApiBu.api().ykToken().stoken();
            TvPublicShowUserPlayLogReq req = new TvPublicShowUserPlayLogReq();

            req.access_token = accessToken;
            req.showId = mProgram.extShowId;
            // The video id is only set when mPlayIndex is inside the list; otherwise the request
            // carries just the token and show id.
            if(mSequenceList != null && mSequenceList.size() > mPlayIndex){
                DetailVideoSeqDO sequence = mSequenceList.get(mPlayIndex);
                if(sequence.playInfo != null){
                    req.videoId = sequence.playInfo.extVideoStrId;
                }
            }
            SupportApiBu.api().mtop().sendReq(req, TvPublicShowUserPlayLogResp.class, mUserLogTopListener);
        }
    };

    /**
     * Chooses where the episode should resume before sending: the TV's own snapshot position if
     * the same episode is already playing, else the online play log when logged in, else local
     * history.
     */
    public void remoteTvPlay(int playIndex, int resolution) {
        mResolution = resolution;
        mPlayIndex = playIndex;
        if(isPlaySameWithPre() == true){
            for (DetailVideoSeqDO sequenceDOItem: mSequenceList
                 ) {    // same episode as now playing: resume from the snapshot position
                // Only the matching episode gets the position; the other entries keep whatever
                // position they already had.
                if(TextUtils.equals(sequenceDOItem.sequence, mCurrentSnapshot.mSequenceId)){
                    sequenceDOItem.position = String.valueOf(mCurrentSnapshot.mPosition);
                    break;
                }
            }
            remoteTvPlayInternal();
        }else{
            if(!AcctykApiBu.api().ykLogin().isLogined()){
                // Without a login the stale stoken is dropped so addVideoInfo does not send it.
                mYKSToken = null;
                loadLocalPlayHistory();
                remoteTvPlayInternal();
            }else {
                // Pending log and token requests are cancelled first so only one lookup chain is
                // in flight and a late answer cannot trigger a second send.
                SupportApiBu.api().mtop().cancelReqIf(mUserLogTopListener);
                AcctykApiBu.api().ykToken().cancelApplyAccessTokenIf(mAccessTokenCb);
                AcctykApiBu.api().ykToken().applyAccessToken(mAccessTokenCb);
            }
        }

    }

    /**
     * Sets one episode's position from the locally saved entry for this show; savePlayLog stores
     * the sequence id in fileName, which is why it is matched against sequence here.
     */
    private void loadLocalPlayHistory() {
        if(mSequenceList == null || mSequenceList.isEmpty()){
            return;
        }
        UserProgramDO item = UserPlayLogManager.getLocalPlayLog(mProgram.extShowId);
        if(item != null) {
            for (DetailVideoSeqDO sequenceDOItem: mSequenceList
                 ) {
                if(TextUtils.equals(sequenceDOItem.sequence, item.fileName)){
                    sequenceDOItem.position = item.point;
                    break;
                }
            }
        }
    }

    /**
     * True only when the stored snapshot names the current show and the episode at mPlayIndex; any
     * missing id or an out-of-range index gives false.
     */
    private boolean isPlaySameWithPre() {
        boolean res = false;
        if(mCurrentSnapshot== null || mCurrentSnapshot.mSequenceId == null
                || mProgram == null || mProgram.extShowId == null) {
            return res;
        }
        if(mSequenceList == null || mSequenceList.size() <= mPlayIndex){
            return res;
        }
        DetailVideoSeqDO sequence;

        sequence = mSequenceList.get(mPlayIndex);
        res = mProgram.extShowId.equals(mCurrentSnapshot.mProgramId)
                && mCurrentSnapshot.mSequenceId.equals(sequence.sequence);

        return res;
    }

    private void remoteTvPlayInternal() {
        // When logged in, the send waits for asoTokenCb, and a pending token request is cancelled
        // so only one send follows; otherwise the JSON goes out now.
        if (AcctApiBu.api().tbLogin().isLogined() == true) {
            AcctApiBu.api().tbAsoToken().cancelApplyIf(asoTokenCb);
            AcctApiBu.api().tbAsoToken().apply(asoTokenCb);
        } else {
            JSONObject json = generateMovieJson(mPlayIndex, mResolution);
            checkEnvSend(mTargetPlayerInfo, json.toString());
        }
    }

    /**
     * An action string that fails isValidStr sends nothing; when the device info has mIsGd set,
     * only its message is shown as a toast and the player is not launched.
     */
    private void checkEnvSend(PlayerInfo playerInfo, String action) {
        if (StrUtil.isValidStr(action) == true) {

            if (mTvDevInfo != null && mTvDevInfo.mIsGd) {
                Toast.makeText(mCtx, mTvDevInfo.mMsg, Toast.LENGTH_SHORT).show();
            } else {
                openPlayer(playerInfo);

                // If the module is not yet online the action is held, and onAvailable delivers it
                // once the module reports in.
                IdcPublic.IdcModuleKey key = new IdcPublic.IdcModuleKey(mTargetPlayerInfo.getModule(), "immersive");
                if (IdcApiBu.api().idc().isModuleOnline(key) == true) {
                    ImmersiveApiBu.api().imsv().setPlayerMediaData(mTargetPlayerInfo.getModule(), action, mImmersiveListener);
                    bWaitForOnline = false;
                } else {
                    bWaitForOnline = true;
                }

                // Stored whether sent or held, so onAvailable can match the module and resend.
                mCurrentPlayerInfo = playerInfo;
                mCurrentActionInfo = action;
            }
        }
    }

    private void openPlayer(PlayerInfo playerInfo) {
        // The launch command is skipped when IDC commands are unavailable; the media data is still
        // sent or held below.
        if (IdcApiBu.api().isIdcCmdsAvailable() == true) {
            IdcApiBu.api().idcCmds().launchRemoteService(playerInfo.getService(), playerInfo.getModule());
        }
    }

    /**
     * Online play-log answer: if it is for the current show, the first log entry's point becomes
     * the matching episode's position; if none applies, local history is used, and the request is
     * sent either way.
     */
    private MtopPublic.IMtopListener<TvPublicShowUserPlayLogResp> mUserLogTopListener = new MtopPublic.IMtopListener<TvPublicShowUserPlayLogResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicShowUserPlayLogResp resp, MtopPublic.MtopDataSource dataSource) {
            Log.i(TAG, "mUserLogTopListener onMtopSucc");
            boolean foundItem = false;
            if(resp == null){

            }else if (resp.program == null || resp.videoRBOList == null || resp.videoRBOList.isEmpty()){

            } else{
                do{
                    // The do-while(false) lets a show mismatch skip to the local-history fallback.
                    if(TextUtils.equals(resp.program.showId, mProgram.extShowId) == false){
                        break;
                    }
                    UserPlayVideoLogDO item = resp.videoRBOList.get(0);
                    Log.i(TAG, "user play log :" + item.point);
                    DetailVideoSeqDO sequence;
                    for(Iterator<DetailVideoSeqDO> iter = mSequenceList.iterator(); iter.hasNext();){
                        sequence = iter.next();
                        if(TextUtils.equals(sequence.sequence, item.sequence)){
                            sequence.position = item.point;
                            foundItem = true;
                            break;
                        }
                    }
                }while(false);
            }

            // Covers a null response, an empty log and a different show.
            if(!foundItem){                         //若没有在线滴播放记录，读取本地历史
                loadLocalPlayHistory();
            }

            remoteTvPlayInternal();


        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            Log.i(TAG, "mUserLogTopListener onMtopFailed");
            // On failure the user is told, but playback still proceeds using local history.
            Toast.makeText(mCtx, R.string.get_play_log_failed, Toast.LENGTH_SHORT).show();
            loadLocalPlayHistory();
            remoteTvPlayInternal();
        }
    };

    /**
     * Delivers a request held by checkEnvSend once the TV reports the player module available;
     * events for other modules or with nothing held are ignored.
     */
    ImmersivePublic.IImmersiveAvailListener mImmersiveAvailListener = new ImmersivePublic.IImmersiveAvailListener(){

        @Override
        public void onAvailable(String module) {

            LogEx.i(TAG, "onAvailable:" + module);

            if (mCurrentPlayerInfo != null && mCurrentPlayerInfo.getModule().equals(module) == true) {
                if (bWaitForOnline == true) {
                    ImmersiveApiBu.api().imsv().setPlayerMediaData(module, mCurrentActionInfo, mImmersiveListener);
                    bWaitForOnline = false;
                }
            }
        }

        @Override
        public void onUnavailable(String module) {

        }
    };

    /**
     * Tracks the TV's playback: start sets the current program id, snapshots update the resume
     * point and log earlier ones, and exit logs the last snapshot and clears the ids.
     */
    private ImmersivePublic.IImmersiveNowplayingListener mImmersiveNowPlayingListener = new ImmersivePublic.IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo startInfo) {
            if(mListener != null){
                mListener.onProgramId(startInfo.mProgramId);
            }
            mProgramId = startInfo.mProgramId;
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail videoDetail) {
        }

        @Override
        public void onExitPlaying() {
            if(mListener != null){
                mListener.onExitPlaying();
            }

            // The last snapshot is saved on exit but kept in mCurrentSnapshot, so a new play of
            // the same episode can still resume from it.
            if(mCurrentSnapshot != null){
                savePlayLog(mCurrentSnapshot.mProgramId, mCurrentSnapshot.mSequenceId, mCurrentSnapshot.mFileId,
                        String.valueOf(mCurrentSnapshot.mPosition));
            }
            mProgramId = null;
            mSequenceId = null;
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
            // Snapshots are dropped entirely when no listener is set or the snapshot has no
            // program id, so mCurrentSnapshot is not updated in those cases.
            if(mListener != null  && snapshot.mProgramId != null){
                mListener.onProgramId(snapshot.mProgramId);
                mListener.onNewPlayInfo(snapshot.mProgramId, snapshot.mSequenceId);
                if(mCurrentSnapshot == null){

                }else if(mCurrentSnapshot.equals(snapshot) == false){
                    savePlayLog(mCurrentSnapshot.mProgramId, mCurrentSnapshot.mSequenceId, mCurrentSnapshot.mFileId,
                            String.valueOf(mCurrentSnapshot.mPosition));
                }
                mCurrentSnapshot = snapshot;
            }
        }

        @Override
        public void onDanmakuToggle(boolean isOpened) {

        }
    };

    /**
     * Looks up the show by id in the previous and then the current program to fill name and
     * thumbnail; an empty id or a show matching neither is not saved.
     */
    private void savePlayLog(String programId, String sequenceId, String fileId, String position) {
        if(TextUtils.isEmpty(programId)){
            return;
        }
        DetailShowDO program = null;
        if(mLastProgram != null  && programId.equals(mLastProgram.extShowId)){
            program = mLastProgram;
        } else if(mProgram != null && programId.equals(mProgram.extShowId)){
            program = mProgram;
        }
        if(program == null){
            return;
        }
        UserProgramDO userProgramDO = new UserProgramDO();
        userProgramDO.showId = program.extShowId;
        userProgramDO.extVideoStrId = fileId;
        userProgramDO.point = position;
        userProgramDO.name = program.showName;
        userProgramDO.program.picUrl = program.showVthumbUrl;
        userProgramDO.fileName = sequenceId;
        UserPlayLogManager.savePlayLogItem(userProgramDO);
    }
}
