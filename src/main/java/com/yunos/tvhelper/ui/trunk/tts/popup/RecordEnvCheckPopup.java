/*
 * Runs a short microphone environment check as soon as the popup's content is built. A recorder
 * streams audio into a WAV file for about two seconds. Its post callback then closes the file and
 * uploads it, and the uploaded file's URL goes into an audio-check request. The outcome of that
 * request switches the popup to an OK display or a failure display. Recording, the delayed stop,
 * the upload result and the check reply are all driven by callback fields that share the WAV file
 * and the bind info. Dismissal cancels the check, drops the pending stop and then tells an
 * optional listener.
 */
package com.yunos.tvhelper.ui.trunk.tts.popup;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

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
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.tts.contact.MainPresenter;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.file.WavFile;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopAudioCheckReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopAudioCheckResp;
import com.yunos.tvhelper.ui.trunk.tts.recorder.DefaultRecorder;
import com.yunos.tvhelper.ui.trunk.tts.recorder.RecorderCallbackWithStatus;

import java.util.HashMap;
import java.util.Map;

public class RecordEnvCheckPopup extends PopupBase {

    private TextView mTvKnown;
    private MainPresenter mPresenter;
    private DefaultRecorder mAudioRecorder;
    private WavFile mWavFile;
    /**
     * True from starting the recorder until stopEnvRecord runs; dismissal checks it so stop is
     * only called while a recording is running.
     */
    private boolean mRecording;
    /**
     * Suffix appended to the phone's utdid to name the recording file, so a utdid U gives the name
     * U_env_check_voice.
     */
    private final String ENV_FILE_NAME = "_env_check_voice";
    private TtsBindInfo mTtsBindInfo;
    /**
     * Optional, and notified last on dismissal, after the check request and the recorder have been
     * shut down.
     */
    private IPopupListener mPopupListener;

    // environment check views
    private LinearLayout mllResultView;
    private ImageView mCheckViewIcon;
    private TextView mStartCheckInfo;
    private LinearLayout mCheckResultInfoContainer;
    private TextView mCheckResultInfo1;
    private TextView mCheckResultInfo2;

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.record_env_check, parent);
    }

    public RecordEnvCheckPopup(MainPresenter presenter, TtsBindInfo bindInfo) {
        mPresenter = presenter;
        mTtsBindInfo = bindInfo;
        // Created with the popup; its callback is attached only in startEvnCheck.
        mAudioRecorder = new DefaultRecorder();

    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View view) {
        mTvKnown = (TextView) view.findViewById(R.id.env_i_known);
        mTvKnown.setOnClickListener(mOnClickListener);

        mllResultView = (LinearLayout) view.findViewById(R.id.env_result);
        mCheckViewIcon = (ImageView) view.findViewById(R.id.btn_voice);
        mStartCheckInfo = (TextView) view.findViewById(R.id.tv_start_check_info);
        mCheckResultInfoContainer = (LinearLayout) view.findViewById(R.id.ll_check_result_container);
        mCheckResultInfo1 = (TextView) view.findViewById(R.id.tv_env_result_info_1);
        mCheckResultInfo2 = (TextView) view.findViewById(R.id.tv_env_result_info_2);

        // start env record
        startEvnCheck();
    }


    private RecorderCallbackWithStatus mRecordListener = new RecorderCallbackWithStatus() {

        @Override
        public void onPre() {
            // A fresh WavFile is made for each recording. The upload task and its meta info read
            // this field later, and they fall back to empty values while it is still null.
            mWavFile = new WavFile();
            String filename = mPresenter.getPhoneUtdid() + ENV_FILE_NAME;
            mWavFile.onStart(filename);
        }

        @Override
        public void onPost() {
            // Closes the WAV file, then hands mUploadTask to the uploader; results arrive on
            // mITaskListener through the app handler.
            mWavFile.onFinish();
            // upload
            SupportApiBu.api().aus().sendReq(mUploadTask, mITaskListener, LegoApp.handler());

        }

        @Override
        public void onVoiceVolume(int i) {
        }

        @Override
        public void onVoiceData(byte[] bytes, int size) {
            // Passes each raw audio buffer and its byte count straight into the open WAV file.
            mWavFile.onProcess(bytes, size);
        }
    };

    /**
     * Kept as a field so dismissal can remove this same instance from the handler queue.
     */
    public Runnable mStopRecordRunnable = new Runnable() {
        @Override
        public void run() {
            stopEnvRecord();
        }
    };

    private void startEvnCheck() {
        mAudioRecorder.setCallback(mRecordListener);
        mAudioRecorder.start();
        mRecording = true;

        // Stops recording after 2000 ms, so the check samples about two seconds of sound.
        LegoApp.handler().postDelayed(mStopRecordRunnable, 2000);
    }

    private void stopEnvRecord() {
        mRecording = false;
        mAudioRecorder.stop();
    }


    private ITaskListener mITaskListener = new ITaskListener() {
        @Override
        public void onWait(IUploaderTask iUploaderTask) {
        }

        @Override
        public void onResume(IUploaderTask iUploaderTask) {
        }

        @Override
        public void onPause(IUploaderTask iUploaderTask) {
        }

        @Override
        public void onSuccess(IUploaderTask iUploaderTask, ITaskResult iTaskResult) {
            // Only a successful upload leads to the audio check. Failure, cancel and progress are
            // just logged, so in those cases the popup keeps its initial view.
            checkAudio(iTaskResult);
        }

        @Override
        public void onFailure(IUploaderTask iUploaderTask, TaskError taskError) {
            LogEx.d("", "onFailure");
        }

        @Override
        public void onProgress(IUploaderTask iUploaderTask, int i) {
            LogEx.d("", "cdw onProgress:" + i);
        }

        @Override
        public void onStart(IUploaderTask iUploaderTask) {

        }

        @Override
        public void onCancel(IUploaderTask iUploaderTask) {
            LogEx.d("", "cdw onCancel");
        }
    };

    private IUploaderTask mUploadTask = new IUploaderTask() {
        @NonNull
        @Override
        public String getFilePath() {
            // Returns an empty string rather than null to honour @NonNull; mWavFile stays null
            // until the recorder's onPre runs.
            if (mWavFile != null) {
                return mWavFile.geFullPath();
            } else {
                return "";
            }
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

        @Nullable
        @Override
        public Map<String, String> getMetaInfo() {
            // No meta info is returned until a recording file exists. For a file name N, the meta
            // path is /ptts/N.
            if (mWavFile == null) {
                return null;
            }
            Map<String, String> params = new HashMap<String, String>();
            params.put("path", "/ptts/" + mWavFile.getFileName());
            return params;
        }
    };

    private void checkAudio(ITaskResult iTaskResult) {
        MtopAudioCheckReq req = new MtopAudioCheckReq();
        // The server checks the uploaded copy of the recording, so only the returned URL is needed
        // here, not the local file.
        req.url = iTaskResult.getFileUrl();
        LogEx.i("", " audio url" + iTaskResult.getFileUrl());
        req.caseId = "0";
        // Without bind info, utdid, gender and uuid stay unset on the request.
        if (mTtsBindInfo != null) {
            req.utdid = mTtsBindInfo.utdid;
            req.userGender = mTtsBindInfo.gender;
            req.uuid = mTtsBindInfo.uuid;
        }
        req.text = "";

        // The phone field takes this device's utdid from UTDevice, separate from the utdid carried
        // in the bind info.
        req.phone = UTDevice.getUtdid(LegoApp.ctx());
        req.id = String.valueOf(0);

        // mAudioCheckListener is also the key used to cancel this request when the popup is
        // dismissed.
        SupportApiBu.api().mtop().sendReq(req, MtopAudioCheckResp.class, mAudioCheckListener);

    }

    private MtopPublic.IMtopListener<MtopAudioCheckResp> mAudioCheckListener = new MtopPublic.IMtopListener<MtopAudioCheckResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopBaseReq, @NonNull MtopAudioCheckResp mtopAudioCheckResp, MtopPublic.MtopDataSource mtopDataSource) {
            LogEx.i("", "MtopAudioCheckResp success: " + JSON.toJSONString(mtopAudioCheckResp));
            // The response body is only logged; reaching this callback alone selects the OK
            // display.
            handleNoiseCheckSuccess();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopBaseReq, MtopPublic.MtopErr mtopErr) {
            LogEx.i("", "MtopAudioCheckResp onMtopFailed");
            handleNoiseCheckFail();
        }
    };


    @Override
    protected void onPopupDismissedIf(PopupDef.PopupDismissParam param) {
        super.onPopupDismissedIf(param);
        // Cancels a pending check so its callback cannot update views of a dismissed popup. Also
        // drops the scheduled recorder stop and stops the recorder now if it is still running.
        SupportApiBu.api().mtop().cancelReqIf(mAudioCheckListener);
        LegoApp.handler().removeCallbacks(mStopRecordRunnable);
        if (mRecording) {
            stopEnvRecord();
        }
        // The outside listener is told after the base class has handled the dismissal.
        if (mPopupListener != null) {
            mPopupListener.onDismiss(param);
        }

    }

    /**
     * Both result handlers set the same four views and differ only in icon and texts. Each hides
     * the start hint and shows the result container and the result panel.
     */
    private void handleNoiseCheckFail() {
        mCheckViewIcon.setImageResource(R.mipmap.voice_check_error);
        mCheckResultInfoContainer.setVisibility(View.VISIBLE);
        mStartCheckInfo.setVisibility(View.GONE);
        mllResultView.setVisibility(View.VISIBLE);
        mCheckResultInfo1.setText(R.string.record_env_score_low);
        mCheckResultInfo2.setText(R.string.record_env_change);
    }

    private void handleNoiseCheckSuccess() {
        mCheckViewIcon.setImageResource(R.mipmap.voice_check_ok);
        mCheckResultInfoContainer.setVisibility(View.VISIBLE);
        mStartCheckInfo.setVisibility(View.GONE);
        mllResultView.setVisibility(View.VISIBLE);
        mCheckResultInfo1.setText(R.string.record_env_score_high);
        mCheckResultInfo2.setText(R.string.record_env_check_ok);
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Closing is allowed at any stage of the check.
            dismissIf();
        }
    };

    /**
     * A later call replaces the earlier listener, and passing null stops notification.
     */
    public void setPopupListener(IPopupListener l) {
        mPopupListener = l;
    }
}
