/*
 * Runs the voice-recording page. It fetches a list of statements from the server, shows them as
 * swipeable cards, and lets the user record, play back, move to the next statement or submit. The
 * fragment is the view side of MainPresenter. Its three control views and the pager ask the
 * presenter, through mActionListener, whether play, next or submit is allowed, and the presenter
 * calls back into the show and update methods. Setup order matters: initUI creates the presenter,
 * initData seeds it from the arguments, then the view is bound and the request sent. The adapter
 * exists only after the response arrives, and the presenter's current id is 1-based while pager
 * positions are 0-based.
 */
package com.yunos.tvhelper.ui.trunk.tts.view;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.popup.PopupDef;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.tts.adapter.StatementPageAdapter;
import com.yunos.tvhelper.ui.trunk.tts.contact.MainContact;
import com.yunos.tvhelper.ui.trunk.tts.contact.MainPresenter;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopGetRecordingStateListReq;
import com.yunos.tvhelper.ui.trunk.tts.mtop.MtopGetRecordingStateListResp;
import com.yunos.tvhelper.ui.trunk.tts.player.AudioPlayer;
import com.yunos.tvhelper.ui.trunk.tts.popup.IPopupListener;
import com.yunos.tvhelper.ui.trunk.tts.popup.RecordCheckPopup;
import com.yunos.tvhelper.ui.trunk.tts.popup.RecordEnvCheckPopup;
import com.yunos.tvhelper.ui.trunk.tts.popup.RecordExitPopup;
import com.yunos.tvhelper.ui.trunk.tts.popup.RecordNextPopup;
import com.yunos.tvhelper.utils.sharedpreference.SpMgr;

public class RecordingFragment extends PageFragment implements MainContact.View {

    /**
     * Built on the first submit with the case id and records the presenter holds at that moment;
     * later submits reuse the same popup.
     */
    TtsSubmitPopup mSubmitPopup;
    private MainPresenter mainPresenter;

    private TtsBindInfo mTtsBindInfo;

    private TextView mTvRecordStep;
    private StatementPageAdapter mStatementAdapter;
    private ControlViewPager mViewPager;
    private RecordingCenterView mCenterView;
    private RecordingLeftView mLeftView;
    private RecordingRightView mRightView;
    private RecordingTipView mRecordTipView;


    private RecordCheckPopup mRecordChecPopup;

    private RecordEnvCheckPopup mCheckEnvPopup;

    private RecordNextPopup mRecordNextPopup;
    private RecordExitPopup mExitPopup;

    /**
     * One adapter shared by the three control views and the pager, so they all answer from the
     * same presenter state; canPlay answers from isRecordInRespository.
     */
    private IControlActions mActionListener = new IControlActions() {
        @Override
        public boolean canGoRight() {
            return mainPresenter.canGoRight();
        }

        @Override
        public boolean canSubmit() {
            return mainPresenter.canSubmit();
        }

        @Override
        public boolean isLastStatement() {
            return mainPresenter.isLastStatment();
        }

        @Override
        public boolean canPlay() {
            return mainPresenter.isRecordInRespository();
        }
    };

    /**
     * Factory that stores the bind info under "bind_info", the key initData reads back;
     * TtsBindInfo must be Serializable for putSerializable.
     */
    public static RecordingFragment create(TtsBindInfo ttsBindInfo) {
        RecordingFragment recordingFragment = new RecordingFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("bind_info", ttsBindInfo);
        recordingFragment.setArguments(bundle);
        return recordingFragment;
    }


    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup wrapContentView) {
        super.onCreatePageContentView(inflater, wrapContentView);
        // Inflates the page body into the wrapper container that PageFragment supplies.
        inflater.inflate(R.layout.recording_layout, wrapContentView);
    }

    @Override
    public void onViewCreated(View rootView, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);
        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        final String title = getString(R.string.voice_record);
        titlebar().center(TitleElem_title.class).setTitle(title);

        // Must run before initData, because initUI constructs mainPresenter and initData
        // configures it.
        initUI(rootView);

        initData();
        mainPresenter.bindView(this);
        // Statements load asynchronously; until the response arrives mStatementAdapter is null,
        // and checkChangeNextOrSubmit guards against that.
        fetchStatementByMtop();
    }

    private void initUI(View rootView) {

        mTvRecordStep = (TextView) rootView.findViewById(R.id.record_step);
        mCenterView = (RecordingCenterView) rootView.findViewById(R.id.center);
        mLeftView = (RecordingLeftView) rootView.findViewById(R.id.left);
        mRightView = (RecordingRightView) rootView.findViewById(R.id.right);

        mLeftView.setOnClickListener(mOnclickListener);
        mCenterView.setOnClickListener(mOnclickListener);
        mRightView.setOnClickListener(mOnclickListener);

        mRightView.setActionListener(mActionListener);
        mLeftView.setActionListener(mActionListener);
        mCenterView.setActionListener(mActionListener);

        mRecordTipView = (RecordingTipView) rootView.findViewById(R.id.tip_view);

        mViewPager = (ControlViewPager) rootView.findViewById(R.id.record_page);

        mainPresenter = new MainPresenter(AudioPlayer.getInstance());
    }

    private void initData() {
        final Bundle arguments = getArguments();
        // Relies on the fragment having been built through create, which sets these arguments.
        mTtsBindInfo = (TtsBindInfo) arguments.get("bind_info");
        // The current id is 1-based (statement 1 is pager position 0), and a recordMaxId of 0
        // leaves only position 0 reachable in onPageSelected.
        mainPresenter.setCurrentId(1);
        mainPresenter.setRecordMaxId(0);
        mainPresenter.setTtsBindInfo(mTtsBindInfo);
    }

    /**
     * Formats the step text from the 1-based current id and the page count, for example 3 and 10
     * for the third of ten statements. It then refreshes the three control views, which re-query
     * mActionListener, and clears both tips. It needs mStatementAdapter, so it runs only after the
     * statements have loaded.
     */
    public void updateStepInfo() {
        int currentId = mainPresenter.getCurrentId();
        String stepString = String.format(getString(R.string.record_step), currentId, mStatementAdapter.getCount());
        mTvRecordStep.setText(stepString);
        mLeftView.updateStatus();
        mRightView.updateStatus();
        mCenterView.updateStatus();
        mRecordTipView.hideCenterTip();
        mRecordTipView.hideRightTip();
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }

    /**
     * Builds the environment-check popup once and reuses it. When it is dismissed, mPopupListener
     * may post the start tip.
     */
    private void startNoiseCheck() {
        if (mCheckEnvPopup == null) {
            mCheckEnvPopup = new RecordEnvCheckPopup(mainPresenter, mTtsBindInfo);
            mCheckEnvPopup.setPopupListener(mPopupListener);

            mCheckEnvPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.setNeedMask(true);
            opt.setCloseOnTouchOutside(true);
            mCheckEnvPopup.prepare();
        }
        if (mCheckEnvPopup.canShow()) {
            mCheckEnvPopup.showAsPopup();
        }
    }

    /**
     * 从服务器请求语料
     */
    public void fetchStatementByMtop() {
        MtopGetRecordingStateListReq mtopGetUpdate = new MtopGetRecordingStateListReq();
        SupportApiBu.api().mtop().sendReq(mtopGetUpdate, MtopGetRecordingStateListResp.class, mGetStatementListener);
    }

    private MtopPublic.IMtopListener<MtopGetRecordingStateListResp> mGetStatementListener = new MtopPublic.IMtopListener<MtopGetRecordingStateListResp>() {
        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopGetRecordingStateListResp resp, MtopPublic.MtopDataSource src) {
            // Only the first entry of the result array is used as the statement set.
            if (resp != null && resp.result.length > 0) {
                updateStatementInfo(resp.result[0]);
                updateStepInfo();
            }
            // The noise check starts whether or not any statements came back.
            startNoiseCheck();
            LogEx.i("", "cdw :" + JSON.toJSONString(resp));
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.i("", "cdw onMtopFailed");
        }
    };

    /**
     * Hands the case id and sentences to the presenter, then builds the pager. The offscreen limit
     * equals the sentence count, so every statement page stays alive while swiping.
     */
    private void updateStatementInfo(MtopGetRecordingStateListResp.RecordingStateMent recordingStateMent) {
        mainPresenter.setCaseId(recordingStateMent.caseId);
        mainPresenter.setStatements(recordingStateMent.sentences);
        mStatementAdapter = new StatementPageAdapter(getChildFragmentManager(), recordingStateMent.sentences);
        mViewPager.setAdapter(mStatementAdapter);
        mViewPager.setOffscreenPageLimit(recordingStateMent.sentences.length);
        mViewPager.setCurrentItem(0);
        mViewPager.setControlActionListener(mActionListener);
        mViewPager.setPageTransformer(false, new CardTransformer());
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // With recordMaxId 2, positions 0 to 2 are accepted. Selecting position 4 sets
                // item 3, which fires this callback again and steps back to 2, so the pager walks
                // back one page at a time to the last reachable one.
                int recordMaxId = mainPresenter.getRecordMaxId();
                // pages after the last recorded statement are not reachable yet
                if (recordMaxId < position) {
                    int lastPosition = position - 1;
                    if (lastPosition > 0) {
                        mViewPager.setCurrentItem(lastPosition);
                    } else {
                        mViewPager.setCurrentItem(0);
                    }

                    return;
                }
                // Converts the 0-based position into the presenter's 1-based current id.
                mainPresenter.setCurrentId(position + 1);
                updateStepInfo();
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pending statement request so its listener does not update views that are
        // already destroyed.
        SupportApiBu.api().mtop().cancelReqIf(mGetStatementListener);
    }

    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.left) {
                mainPresenter.startPlayback();
            } else if (v.getId() == R.id.center) {
                handleRecordAction();
            } else if (v.getId() == R.id.right) {
                checkChangeNextOrSubmit();
            }
        }
    };

    /**
     * Stops any playback first so that recording and playback never run together. The button then
     * toggles: if recording is in progress it stops and clears the centre tip, otherwise it starts
     * recording.
     */
    private void handleRecordAction() {
        if (mainPresenter.isPlaying()) {
            mainPresenter.stopPlayback();
        }
        if (mainPresenter.isRecording()) {
            mainPresenter.stopRecording(false);
            mRecordTipView.hideCenterTip();

        } else {
            mainPresenter.startRecording();
        }
    }

    private void checkChangeNextOrSubmit() {
        // Taps before the statements arrive are ignored.
        if (mStatementAdapter == null) {
            return;
        }
        if (!mainPresenter.isLastStatment()) {
            changeToNextStatement();
        } else {
            openSubmitPage();
        }

    }

    /**
     * Because currentId is 1-based, using it as a 0-based position selects the next page. On
     * statement 3 of 10, currentId 3 selects position 3 (the fourth card), and onPageSelected then
     * sets currentId to 4. When currentId equals the count, nothing moves.
     */
    private void changeToNextStatement() {
        if (!mainPresenter.canGoRight()) {
            // A blocked move is explained with the next popup instead of being silently ignored.
            showNextPopup();
            return;
        }

        int itemCount = mStatementAdapter.getCount();
        if (itemCount == 0) {
            return;
        }
        int currentPosition = mainPresenter.getCurrentId();
        if (currentPosition < itemCount) {
            mViewPager.setCurrentItem(currentPosition);
        }
    }

    private void showNextPopup() {
        if (mRecordNextPopup == null) {
            mRecordNextPopup = new RecordNextPopup();
            mRecordNextPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.mCloseOnTouchOutside = false;
            opt.setNeedMask(false);
            mRecordNextPopup.prepare(opt);
        }

        if (mRecordNextPopup.canShow()) {
            mRecordNextPopup.showAsPopup();
        }
    }

    private void openSubmitPage() {
        if (mSubmitPopup == null) {
            mSubmitPopup = new TtsSubmitPopup(mTtsBindInfo, mainPresenter.getCaseId(), mainPresenter.getRecords());
            mSubmitPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.mCloseOnTouchOutside = false;
            mSubmitPopup.prepare(opt);
        }
        if (mSubmitPopup.canShow()) {
            mSubmitPopup.showAsPopup();
        }
    }

    @Override
    public void show() {

    }

    @Override
    public void hide() {

    }

    @Override
    public void keepScreenOn(boolean keep) {

    }

    /**
     * Shows the in-progress tip, clears the "record_top_tip_show" flag and puts the centre button
     * in status 1; showRecordingStop sets it back to 0.
     */
    @Override
    public void showRecordingStart() {
        SpMgr.getInst().foreverSp().getBoolean("record_top_tip_show", true);
        mRecordTipView.showRecordTip(RecordingTipView.TIP_TYPE.WORK);
        SpMgr.getInst().foreverSp().edit().putBoolean("record_top_tip_show", false).apply();
        mCenterView.setRecordStatus(1);

    }

    @Override
    public void showRecordingStop() {
        mCenterView.setRecordStatus(0);
        // The check popup stays up until updateAudioCheckResult dismisses it.
        showRecordCheckPopuUp();
    }

    /**
     * Built once with a mask and no close on outside touch, so the user waits for the check
     * result.
     */
    private void showRecordCheckPopuUp() {
        if (mRecordChecPopup == null) {
            mRecordChecPopup = new RecordCheckPopup();
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.setCloseOnTouchOutside(false);
            opt.setNeedMask(true);
            mRecordChecPopup.setCaller(getActivity());
            mRecordChecPopup.prepare(opt);
        }

        if (mRecordChecPopup.canShow()) {
            mRecordChecPopup.showAsPopup();
        }
    }

    /**
     * The left view is shown as selected only while playback runs.
     */
    @Override
    public void showPlayStart(boolean isEndTipShowing) {
        mLeftView.setSelected(true);
    }

    @Override
    public void showPlayPause() {
        mLeftView.setSelected(false);
    }

    @Override
    public void showPlayStop() {
        mLeftView.setSelected(false);
    }

    @Override
    public void onPlayProgress(long curPos, int playState, int position) {

    }

    @Override
    public void updateAudioCheckResult(boolean succ, int position) {
        // The presenter reports whether the recorded audio passed its check. On both paths the
        // check popup is dismissed and the centre button turns into retry.
        if (succ) {
            handleRecordSucc(position);
        } else {
            handleRecordError(position);
        }
    }

    private void handleRecordSucc(int recordId) {
        // Raising recordMaxId unlocks pager positions up to this value in onPageSelected.
        mainPresenter.setRecordMaxId(recordId);
        mLeftView.updateStatus();
        mRightView.updateStatus();
        mCenterView.setRetry();
        // Expects showRecordingStop to have created the check popup before any result arrives.
        if (mRecordChecPopup.getPopupStat() == PopupDef.PopupStat.SHOW) {
            mRecordChecPopup.dismissIf();
        }
        mRecordTipView.showRecordTip(RecordingTipView.TIP_TYPE.SUCCESS);
        // Once everything needed for submission is recorded, the finish tip follows the success
        // tip.
        if (mainPresenter.canSubmit()) {
            showRecordFinish();
        }
    }

    private void showRecordFinish() {
        // Delayed by 1000 ms so the SUCCESS tip shows first before FINISH replaces it in the right
        // slot.
        LegoApp.handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecordTipView.showRecordTip(RecordingTipView.TIP_TYPE.FINISH);
            }
        }, 1000);
    }

    private void handleRecordError(int position) {
        // Neither recordMaxId nor the right view changes, so a failed recording unlocks no further
        // page.
        mLeftView.updateStatus();
        mCenterView.setRetry();
        if (mRecordChecPopup.getPopupStat() == PopupDef.PopupStat.SHOW) {
            mRecordChecPopup.dismissIf();
        }
        mRecordTipView.showRecordTip(RecordingTipView.TIP_TYPE.RETRY);
    }

    private IPopupListener mPopupListener = new IPopupListener() {
        @Override
        public void onDismiss(PopupDef.PopupDismissParam param) {
            // The "start_record_need_tip" flag defaults to true and is cleared here, so the start
            // guide is posted after only the first dismissal ever, across launches.
            if (SpMgr.getInst().foreverSp().getBoolean("start_record_need_tip", true)) {
                LegoApp.handler().postDelayed(mPopupGuideRunnable, 1000L);
                SpMgr.getInst().foreverSp().edit().putBoolean("start_record_need_tip", false).apply();
            }
        }
    };
    private Runnable mPopupGuideRunnable = new Runnable() {
        @Override
        public void run() {
            mRecordTipView.showRecordTip(RecordingTipView.TIP_TYPE.START);
        }
    };

    /**
     * Consumes every back press (returns true) and shows the exit popup instead, so the popup
     * decides whether the page closes.
     */
    @Override
    public boolean onBackPressed() {
        if (mExitPopup == null) {
            mExitPopup = new RecordExitPopup();
            mExitPopup.setCaller(getActivity());
            PopupDef.PopupOpt opt = new PopupDef.PopupOpt();
            opt.setNeedMask(true);
            opt.setCloseOnTouchOutside(false);
            mExitPopup.prepare(opt);
        }
        if (mExitPopup.canShow()) {
            mExitPopup.showAsPopup();
        }
        return true;
    }
}
