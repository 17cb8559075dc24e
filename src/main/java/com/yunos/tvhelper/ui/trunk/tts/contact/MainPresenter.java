/*
 * Drives recording one take per statement and checking each take on the server. Recorder callbacks
 * write audio into a WavFile. When a take ends it becomes a Record in the local repository, is
 * made current and is uploaded; a successful upload sends an Mtop audio check whose result goes to
 * the bound view with the statement id. Statement ids are 1-based, and mCurrentId and
 * mRecordedMaxId decide whether the user may move right or submit. Playback plays the repository's
 * current record through the AudioPlayer. bindView should come before recording, since the
 * recording start and stop updates and check results use the view without a null check.
 */
package com.yunos.tvhelper.ui.trunk.tts.contact;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.uploader.export.ITaskListener;
import com.uploader.export.ITaskResult;
import com.uploader.export.IUploaderTask;
import com.uploader.export.TaskError;
import com.ut.device.UTDevice;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.tts.data.LocalRepository;
import com.yunos.tvhelper.ui.trunk.tts.data.LocalRepositoryImpl;
import com.yunos.tvhelper.ui.trunk.tts.data.Record;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.file.WavFile;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopAudioCheckReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopAudioCheckResp;
import com.yunos.tvhelper.ui.trunk.tts.player.AudioPlayer;
import com.yunos.tvhelper.ui.trunk.tts.recorder.DefaultRecorder;
import com.yunos.tvhelper.ui.trunk.tts.recorder.RecorderCallbackWithStatus;

import java.util.HashMap;
import java.util.Map;

public class MainPresenter implements MainContact.UserActionsListener {

    private AudioPlayer mAudioPlayer;
    private DefaultRecorder mRecorder;
    private LocalRepository mLocalRespository;
    /**
     * This is the 1-based statement id. 0 means none is chosen yet, and getCurrentStatement
     * returns "" for it; on the last statement it equals the list length.
     */
    private int mCurrentId;
    /**
     * Highest statement id recorded so far; it is raised only through setRecordMaxId.
     */
    private int mRecordedMaxId;
    private String mCaseId;
    /**
     * Null until setStatements is called. In that case canGoRight depends only on mRecordedMaxId,
     * and canSubmit and isLastStatment return false.
     */
    private String[] mCurrentStatementList;
    private WavFile mCurrentWaveFile;
    // The record of the take being uploaded; the user may move to another statement meanwhile.
    private Record mUploadRecord;
    private TtsBindInfo mTtsBindInfo;
    private MainContact.View mContactView;

    public MainPresenter(AudioPlayer audioPlayer) {
        mAudioPlayer = audioPlayer;
        mAudioPlayer.addAudioListener(mAudioPlayerListener);

        mRecorder = new DefaultRecorder();
        mRecorder.setCallback(mRecordListener);
        mLocalRespository = new LocalRepositoryImpl();

        mCurrentId = 0;//默认从第一条语句开始
        mRecordedMaxId = 0;
        mCurrentStatementList = null;
    }

    public void setCaseId(final String caseId) {
        mCaseId = caseId;
    }

    public String getCaseId() {
        return mCaseId;
    }

    public String getRecords() {
        return mLocalRespository.getRecords();
    }

    public String getPhoneUtdid() {
        return UTDevice.getUtdid(LegoApp.ctx());
    }

    /**
     * Also passes the id to the repository's setCurrentRecordById, as a string in the same form
     * onPost stores in record.id.
     */
    public void setCurrentId(int statementId) {
        mCurrentId = statementId;
        mLocalRespository.setCurrentRecordById(String.valueOf(statementId));
    }

    public int getCurrentId() {
        return mCurrentId;
    }

    public boolean isRecordInRespository() {
        return mLocalRespository.haveRecordById(String.valueOf(mCurrentId));
    }

    public void setRecordMaxId(int id) {
        // The maximum only grows: with a maximum of 3, setRecordMaxId(2) keeps 3 and
        // setRecordMaxId(4) raises it to 4.
        if (mRecordedMaxId < id) {
            mRecordedMaxId = id;
        }
    }

    public int getRecordMaxId() {
        return mRecordedMaxId;
    }

    /**
     * Example with five statements: current 3 with maximum 3 allows moving right, current 4 with
     * maximum 3 does not, and current 5 never does.
     */
    public boolean canGoRight() {
        //最后一页,才允许提交
        if (mCurrentStatementList != null && mCurrentStatementList.length == mCurrentId) {
            return false;
        }
        return mRecordedMaxId >= mCurrentId;
    }

    /**
     * With five statements, submitting needs current id 5 and maximum 5; a maximum of 4 blocks it.
     */
    public boolean canSubmit() {
        //翻到最后一页,并且录完全部音频
        if (mCurrentStatementList != null && mCurrentStatementList.length == mCurrentId
                && mRecordedMaxId == mCurrentId) {
            return true;
        }
        return false;
    }

    public boolean isLastStatment() {
        //最后一页
        if (mCurrentStatementList != null && mCurrentStatementList.length == mCurrentId) {
            return true;
        }
        return false;
    }

    public void setStatements(final String[] statements) {
        mCurrentStatementList = statements;
    }

    public String getCurrentStatement() {
        // The bounds keep the index in range: with three statements, id 3 reads index 2, and ids 0
        // or 4 give "".
        if (mCurrentStatementList != null && mCurrentId > 0 && mCurrentStatementList.length >= mCurrentId) {
            // statement ids start at 1
            return mCurrentStatementList[mCurrentId - 1];
        }
        return "";
    }

    public void setTtsBindInfo(final TtsBindInfo ttsBindInfo) {
        mTtsBindInfo = ttsBindInfo;
    }

    @Override
    public boolean isRecording() {
        // STATUS_RECORDING and STATUS_STARTING both count as recording. startRecording checks the same pair.
        return (mRecorder.getRecordStatus() == DefaultRecorder.STATUS_RECORDING
                || mRecorder.getRecordStatus() == DefaultRecorder.STATUS_STARTING);
    }

    @Override
    public void startRecording() {
        // A start while a take is still starting or running stops that take first, then starts the
        // recorder again.
        if (mRecorder.getRecordStatus() == DefaultRecorder.STATUS_STARTING
                || mRecorder.getRecordStatus() == DefaultRecorder.STATUS_RECORDING) {
            stopRecording(false);
        }

        mRecorder.start();
    }

    @Override
    public void stopRecording(boolean abort) {
        if (null != mRecorder) {
            mRecorder.stop();
        }
    }

    @Override
    public void startPlayback() {
        if (mAudioPlayer == null) {
            return;
        }

        // The current record's path is set on the player on every call before playOrPause, so
        // playback follows whichever record is current at that moment.
        if (mLocalRespository != null && mLocalRespository.getCurrentRecord() != null) {
            String path = mLocalRespository.getCurrentRecord().filePath;
            mAudioPlayer.setData(path);
            mAudioPlayer.playOrPause();
        }
    }

    @Override
    public boolean isPlaying() {
        if (mAudioPlayer == null) {
            return false;
        }
        return mAudioPlayer.isPlaying();
    }

    @Override
    public void pausePlayback() {
        // Only the view is told to show the paused state; the player is not called here.
        mContactView.showPlayPause();
    }

    @Override
    public void stopPlayback() {
        if (mAudioPlayer == null) {
            return;
        }
        mAudioPlayer.stop();
        // Requires a bound view, because mContactView is used here without a null check.
        mContactView.showPlayStop();
    }

    @Override
    public void clear() {

    }

    @Override
    public void bindView(MainContact.View view) {
        mContactView = view;
    }

    @Override
    public void unbindView() {
        // Also cancels any pending audio check for mAudioCheckListener, whose callbacks call
        // mContactView without a null check.
        mContactView = null;
        SupportApiBu.api().mtop().cancelReqIf(mAudioCheckListener);
    }

    /**
     * Forwards player events to the view. Each callback checks for a bound view, so events that
     * arrive while unbound are dropped.
     */
    private AudioPlayer.AudioPlayerCallback mAudioPlayerListener = new AudioPlayer.AudioPlayerCallback() {
        @Override
        public void onPreparePlay() {

        }

        @Override
        public void onStartPlay() {
            if (mContactView != null) {
                mContactView.showPlayStart(false);
            }
        }

        @Override
        public void onPausePlay() {
            if (mContactView != null) {
                mContactView.showPlayPause();
            }
        }

        @Override
        public void onStopPlay() {
            if (mContactView != null) {
                mContactView.showPlayStop();
            }
        }

        @Override
        public void onPlayProgress(long current) {

        }

        @Override
        public void onSeek(long seekTo) {

        }
    };

    private RecorderCallbackWithStatus mRecordListener = new RecorderCallbackWithStatus() {

        @Override
        public void onPre() {
            // A fresh WavFile for each take, named by getFileName, receives the audio chunks from
            // onVoiceData until onPost finishes it.
            mCurrentWaveFile = new WavFile();
            String fileName = getFileName();
            mCurrentWaveFile.onStart(fileName);
            // The view update is posted to LegoApp.handler() rather than called directly from the
            // recorder callback; the upload callbacks run on the same handler, which sendReq
            // receives.
            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    mContactView.showRecordingStart();
                }
            });
        }

        @Override
        public void onPost() {
            // The file is finished before its path and name are read into the record, and before
            // the upload reads the same file.
            mCurrentWaveFile.onFinish();
            //录音结束,保存文件

            Record record = new Record();
            record.filePath = mCurrentWaveFile.geFullPath();
            record.filename = mCurrentWaveFile.getFileName();
            // The record takes the statement id and text that are current when the take ends.
            record.id = String.valueOf(mCurrentId);
            record.text = getCurrentStatement();

            LegoApp.handler().post(new Runnable() {
                @Override
                public void run() {
                    mContactView.showRecordingStop();
                }
            });

            // The record is added and made current before the upload starts. onSuccess then
            // updates the URL of mUploadRecord and logs it.
            mLocalRespository.addRecord(record);
            mLocalRespository.setCurrentRecord(record);
            mUploadRecord = record;

            // mUploadTask reads mCurrentWaveFile when asked for its path and meta, and at this
            // point that file is the take just finished.
            SupportApiBu.api().aus().sendReq(mUploadTask, mITaskListener, LegoApp.handler());
        }

        @Override
        public void onVoiceData(byte[] buffer, int num) {
            mCurrentWaveFile.onProcess(buffer, num);
        }

        @Override
        public void onVoiceVolume(int value) {
        }
    };

    private ITaskListener mITaskListener = new ITaskListener() {

        @Override
        public void onStart(IUploaderTask iUploaderTask) {
        }

        @Override
        public void onResume(IUploaderTask iUploaderTask) {

        }

        @Override
        public void onWait(IUploaderTask iUploaderTask) {
        }

        @Override
        public void onSuccess(IUploaderTask iUploaderTask, ITaskResult iTaskResult) {
            // On success the URL is stored and, while a view is bound, the audio check is sent.
            // Failure reports a failed check to the view, and cancel is only logged.
            mUploadRecord.url = iTaskResult.getFileUrl();
            LogEx.i("", "tts record info:" + JSON.toJSONString(mUploadRecord));
            if (mContactView != null) {
                checkAudio(iTaskResult);
            }
        }

        @Override
        public void onFailure(IUploaderTask iUploaderTask, TaskError taskError) {
            LogEx.d("", "onFailure");
            if (mContactView != null) {
                // The statement id is parsed back from mUploadRecord.id so the view marks the
                // statement whose take failed.
                mContactView.updateAudioCheckResult(false, Integer.parseInt(mUploadRecord.id));
            }

        }

        @Override
        public void onProgress(IUploaderTask iUploaderTask, int i) {
            LogEx.d("", "onProgress:" + i);
        }

        @Override
        public void onCancel(IUploaderTask iUploaderTask) {
            LogEx.d("", "onCancel");
        }

        @Override
        public void onPause(IUploaderTask iUploaderTask) {

        }
    };

    /**
     * Describes the file to upload from mCurrentWaveFile: its full path, a meta path under
     * "/ptts/" with the file name, and fixed biz and file types. Before any take it gives an empty
     * path and null meta.
     */
    private IUploaderTask mUploadTask = new IUploaderTask() {
        @NonNull
        @Override
        public String getFilePath() {
            if (mCurrentWaveFile != null) {
                return mCurrentWaveFile.geFullPath();
            } else {
                return "";
            }
        }

        @Nullable
        @Override
        public Map<String, String> getMetaInfo() {
            if (mCurrentWaveFile == null) {
                return null;
            }
            Map map = new HashMap<String, String>();
            map.put("path", "/ptts/" + mCurrentWaveFile.getFileName());
            return map;
        }

        @NonNull
        @Override
        public String getBizType() {
            return "ott";
        }

        @NonNull
        @Override
        public String getFileType() {
            return ".wav";
        }
    };

    /**
     * Take counter for file names; it starts at 0, so the first name ends in "_1".
     */
    int index = 0;

    public String getFileName() {
        index += 1;
        // Names are this device's utdid, an underscore and the counter, so the third take of this
        // presenter ends in "_3".
        return UTDevice.getUtdid(LegoApp.ctx()) + "_" + (index);
    }

    private MtopPublic.IMtopListener<MtopAudioCheckResp> mAudioCheckListener = new MtopPublic.IMtopListener<MtopAudioCheckResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopAudioCheckResp mtopResp,
                               MtopPublic.MtopDataSource dataSrc) {
            // Reports the statement the request was sent for. Request failure reports false, the
            // same as a failed check.
            if (!mtopResp.check) {
                mContactView.updateAudioCheckResult(false, statementIdOf(mtopReq));
            } else {
                mContactView.updateAudioCheckResult(true, statementIdOf(mtopReq));
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr err) {
            mContactView.updateAudioCheckResult(false, statementIdOf(mtopReq));
        }

        /** The statement a check was sent for: its id is one below the request id. */
        private int statementIdOf(MtopPublic.MtopBaseReq mtopReq) {
            return Integer.parseInt(((MtopAudioCheckReq) mtopReq).id) - 1;
        }
    };

    private void checkAudio(ITaskResult result) {
        // The request carries the uploaded URL, the case id, the statement text and this device's
        // utdid as phone. It also carries the bind info's utdid, gender and uuid when bind info is
        // set.
        MtopAudioCheckReq mtopAudioCheckReq = new MtopAudioCheckReq();
        mtopAudioCheckReq.url = result.getFileUrl();
        LogEx.i("","tts audio url:" + result.getFileUrl() + " name:" + mUploadRecord.text);
        mtopAudioCheckReq.caseId = mCaseId;
        // Without bind info, those three fields stay at the request's defaults.
        if (mTtsBindInfo != null) {
            mtopAudioCheckReq.utdid = mTtsBindInfo.utdid;
            mtopAudioCheckReq.userGender = mTtsBindInfo.gender;
            mtopAudioCheckReq.uuid = mTtsBindInfo.uuid;
        }
        mtopAudioCheckReq.text = mUploadRecord.text;

        mtopAudioCheckReq.phone = UTDevice.getUtdid(LegoApp.ctx());
        // The request id is one above the record id. For record.id "2" the request id is "3".
        mtopAudioCheckReq.id = String.valueOf(Integer.parseInt(mUploadRecord.id) + 1);
        SupportApiBu.api().mtop().sendReq(mtopAudioCheckReq, MtopAudioCheckResp.class, mAudioCheckListener);
    }

}
