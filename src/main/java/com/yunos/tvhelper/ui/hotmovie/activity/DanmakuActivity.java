/*
 * Full-screen input screen for writing a danmaku and sending it to the video that is playing. A
 * now-playing listener registered in initData gives the video id and play position from each
 * player snapshot. It closes the screen when playback exits, leaves full screen or danmaku is
 * switched off, and the first snapshot also starts a profile request whose reply can lock input
 * for a muted user. sendDanmuku checks the text, builds a DanmakuBean from the checked position
 * and color radio buttons and passes it to DanmakuManager. Its callbacks switch status layers,
 * which a shared Handler resets to empty after 3 s, and onDestroy unregisters the listener and
 * cancels the pending profile request.
 */
package com.yunos.tvhelper.ui.hotmovie.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuBean;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuManager;
import com.yunos.tvhelper.ui.hotmovie.danmaku.IDanmakuSendListener;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicDanmuProfileReq;
import com.yunos.tvhelper.ui.hotmovie.mtop.TvPublicDanmuProfileResp;
import com.yunos.tvhelper.ui.hotmovie.popup.ForbidPopup;
import com.yunos.tvhelper.ui.hotmovie.util.KeyboardUtil;
import com.yunos.tvhelper.ui.hotmovie.widget.CustomRootLayout;
import com.yunos.tvhelper.ui.hotmovie.widget.PanelLayout;
import com.yunos.tvhelper.ui.hotmovie.widget.RadioButtonCenter;

import java.util.Properties;

import org.apache.commons.lang3.StringUtils;

public class DanmakuActivity extends BaseActivity {
    private String TAG = LogEx.tag(this);
    private CustomRootLayout mRootView;
    private PanelLayout mPanelRoot;
    private RadioGroup mRadioGroupColor1;
    private RadioGroup mRadioGroupColor2;
    private RadioGroup mRadioGroupPosition;

    /**
     * Video id from the latest player snapshot; it stays null until the first snapshot arrives,
     * which is how onPlayerSnapshot tells the first one apart.
     */
    private String mYoukuVideoId;
    private String mVideoName;
    /**
     * Playback position from the latest snapshot, attached to every DanmakuBean built in
     * sendDanmuku.
     */
    private int mPlayAt;
    private TextView mTvLeftInput;
    private ImageView mPosColorSelectView;
    private EditText mSendEdt;
    private Handler mHandler;
    /**
     * Set from the profile reply; when true, sendDanmuku returns at once and the input box has
     * been disabled.
     */
    private boolean mIsUserShutup;

    /**
     * Limit on the weighted count from getCharacterCount: 80 allows 80 chars in 0..255 or 40
     * chars in 913..65509.
     */
    private static final int INPUT_MAX_COUNT = 80;
    /**
     * Layer indices passed to mLayer: LAYER_EMPTY shows no status, and the others are shown for
     * send progress, success, failure, over-length text and blank text.
     */
    private static final int LAYER_EMPTY = 0;
    private static final int LAYER_SEND = 1; // 弹幕发送成功
    private static final int LAYER_FINISH = 2;// 弹幕发来到电视成功
    private static final int LAYER_FAIL = 3; // 弹幕发送失败
    private static final int LAYER_SEND_WORD_LONG = 4;

    private static final int LAYER_SEND_EMPTY_WORD = 5;
    private LayerLayout mLayer;

    /**
     * Passes the video name under the key "video_name", which initData reads back for the click
     * statistics.
     */
    public static void open(Context context, String videoName) {
        Intent intent = new Intent(context, DanmakuActivity.class);
        intent.putExtra("video_name", videoName);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_danmuku);
        // initData creates mHandler, and initUI posts to it through delayShowInputMethod, so
        // initData must run first.
        initData();
        initUI();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with leavePage in onPause so page time is counted only while the screen is in
        // front.
        SupportApiBu.api().ut().enterPage(this, UtPublic.UtPage.DANMAKU, null);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SupportApiBu.api().ut().leavePage(this);
    }

    private void initData() {
        // Expects the extras bundle that open fills; getExtras() returns null when a caller passes
        // no extras.
        mVideoName = getIntent().getExtras().getString("video_name");
        ImmersiveApiBu.api().imsv().registerNowplayingListener(mNowPlayingListener);
        mHandler = new Handler();
    }

    /**
     * Drives the screen from the playing video: snapshots feed id and position, and leaving
     * playback, leaving full screen or turning danmaku off each call finish.
     */
    private ImmersivePublic.IImmersiveNowplayingListener mNowPlayingListener = new ImmersivePublic.IImmersiveNowplayingListener() {

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail videoDetail) {
        }

        @Override
        public void onStartPlaying(ImmersivePublic.ImmersiveStartInfo startInfo) {
        }

        @Override
        public void onExitPlaying() {
            finish();
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
            // Because mYoukuVideoId is null only before the first snapshot, the profile is
            // requested once per screen, for the first video id seen.
            if (null == mYoukuVideoId) {
                // first refresh
                refreshDanmakuProfile(snapshot.mYkVideoId);
            }
            mYoukuVideoId = snapshot.mYkVideoId;
            mPlayAt = snapshot.mPosition;

            if (ImmersivePublic.ImmersivePlayerMode.FULLSCREEN != snapshot.mPlayerMode) {
                finish();
            }
        }

        @Override
        public void onDanmakuToggle(boolean onOff) {
            if (!onOff) {
                finish();
            }
        }
    };

    /**
     * Asks for the profile of this video for the logged-in account id; the reply goes to
     * mMtopListener.
     */
    private void refreshDanmakuProfile(String ykVideoId) {
        TvPublicDanmuProfileReq req = new TvPublicDanmuProfileReq();
        req.iid = ykVideoId;
        req.uid = AcctykApiBu.api().ykLogin().getLoginParams().id;
        SupportApiBu.api().mtop().sendReq(req, TvPublicDanmuProfileResp.class, mMtopListener);
    }

    private MtopPublic.IMtopListener<TvPublicDanmuProfileResp> mMtopListener = new MtopPublic.IMtopListener<TvPublicDanmuProfileResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull TvPublicDanmuProfileResp resp, MtopPublic.MtopDataSource ds) {
            // A muted user sees the forbid text in the box and cannot edit it. On failure nothing
            // happens, so input stays enabled.
            mIsUserShutup = resp.user_shut_up;

            if (mIsUserShutup) {
                mSendEdt.setText(R.string.danmaku_send_forbid);
                mSendEdt.setEnabled(false);
            }
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
        }
    };

    private TextWatcher mTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Shows the weighted count left. For example, "ab" plus one char with code 20013
            // counts 1 + 1 + 2 = 4, leaving 76.
            int textCounts = getCharacterCount(s.toString());
            int leaveCounts = INPUT_MAX_COUNT - textCounts;

            // A negative count only disables the counter view and does not stop typing;
            // sendDanmuku rejects text that is over the limit.
            if (leaveCounts < 0) {

                mTvLeftInput.setEnabled(false);

            } else {

                mTvLeftInput.setEnabled(true);

            }
            mTvLeftInput.setText(String.valueOf(leaveCounts));

            LogEx.i(TAG, "afterTextChanged:" + s.toString() + " length:" + s.length());
        }
    };

    private TextView.OnEditorActionListener mEditListener = new TextView.OnEditorActionListener() {

        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            // Only the IME send action is consumed, and returning false for the rest lets the
            // default editor handling run.
            switch (actionId) {
                case EditorInfo.IME_ACTION_SEND:
                    sendDanmuku();
                    return true;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Puts the status area back to empty; it is posted 3 s after each status layer is shown.
     */
    private Runnable mDanmakuSendResume = new Runnable() {

        @Override
        public void run() {
            mLayer.showOneLayer(LAYER_EMPTY);
        }
    };

    private void initUI() {
        mRootView = (CustomRootLayout) findViewById(R.id.rootView);
        mPanelRoot = (PanelLayout) findViewById(R.id.panel_root);
        mLayer = (LayerLayout) findViewById(R.id.danmaku_send_layer);
        mLayer.showLayer(LAYER_EMPTY);

        mTvLeftInput = (TextView) findViewById(R.id.tv_left_input_len);
        mPosColorSelectView = (ImageView) findViewById(R.id.btn_position_color_select);
        mSendEdt = (EditText) findViewById(R.id.send_edt);
        mSendEdt.addTextChangedListener(mTextWatcher);
        mSendEdt.setImeOptions(EditorInfo.IME_ACTION_SEND);
        mPosColorSelectView.setOnClickListener(mOnclickListener);
        // When the soft keyboard hides, the position/color panel is shown and the toggle button is
        // deactivated; when it shows, the button is activated.
        mRootView.setOnKeyboardShowingListener(new CustomRootLayout.OnKeyboardShowingListener() {

            @Override
            public void onKeyboardShowing(boolean isShowing) {
                LogEx.d(TAG,
                        String.format("Keyboard is %s", isShowing ? "showing" : "hiding"));
                if (!isShowing) {
                    mPanelRoot.setVisibility(View.VISIBLE);
                    mPosColorSelectView.setActivated(false);
                } else {
                    mPosColorSelectView.setActivated(true);
                }
            }
        });
        mSendEdt.setOnEditorActionListener(mEditListener);
        mRadioGroupPosition = (RadioGroup) findViewById(R.id.radio_group_position);
        // The default position is the second child of the position group, and the default color is
        // the first child of color group 1; the casts expect RadioButtonCenter views there.
        RadioButtonCenter radioButton = (RadioButtonCenter) mRadioGroupPosition
                .getChildAt(1);
        radioButton.setChecked(true);

        mRadioGroupColor1 = (RadioGroup) findViewById(R.id.radio_group_color_1);
        radioButton = (RadioButtonCenter) mRadioGroupColor1.getChildAt(0);
        radioButton.setChecked(true);
        mRadioGroupColor2 = (RadioGroup) findViewById(R.id.radio_group_color_2);
        // Opens the keyboard 100 ms later, after the layout is set up.
        delayShowInputMethod();
    }

    /**
     * Send damuku
     */
    private void sendDanmuku() {
        // A muted user can't send; no status layer is shown.
        if (mIsUserShutup) {
            return;
        }
        // check msg content availablity
        // Blank or over-limit text only shows a hint for 3 s and returns. The text is kept so the
        // user can edit it.
        if (StringUtils.isBlank(mSendEdt.getText())) {
            mLayer.showLayer(LAYER_SEND_EMPTY_WORD);
            mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);
            return;
        } else {
            if (getCharacterCount(mSendEdt.getText().toString()) > INPUT_MAX_COUNT) {
                mLayer.showLayer(LAYER_SEND_WORD_LONG);
                mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);
                return;
            }
        }

        // danmaku params
        final DanmakuBean danmakuBean = new DanmakuBean(mSendEdt.getText().toString(),
                getSelectPosition(), getSelectColor());
        // Position and color are read from the radio tags, and the bean takes the latest video id
        // and play position.
        danmakuBean.setPlayInfo(mYoukuVideoId, mPlayAt);

        // clear edittext content
        mSendEdt.getText().clear();

        // remove danmaku send resume, if
        mHandler.removeCallbacks(mDanmakuSendResume);
        // Clearing pending resets first keeps a reset from an earlier hint from hiding the new
        // status early.
        DanmakuManager.getInst().send(danmakuBean, new IDanmakuSendListener() {
            @Override
            public void onStart() {
                LogEx.i(TAG, "danmuku send onstart");
                mLayer.showOneLayer(LAYER_SEND);
                mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);
            }

            @Override
            public void onSend() {
                LogEx.i(TAG, "danmuku send onSend");

                mLayer.showOneLayer(LAYER_SEND);
                mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);
            }

            @Override
            public void onError(IDanmakuSendListener.DanmuCode code) {
                LogEx.i(TAG, "danmuku send onError");

                // A bad-word rejection clears the text and shows the forbid popup instead of the
                // failure layer, and no reset is posted.
                if (code == IDanmakuSendListener.DanmuCode.MTOP_BAD_WORDS) {
                    mSendEdt.getText().clear();
                    showForbidSendDlg();
                }
                else {
                    _showDanmakuSendFailed();
                    mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);

                }
            }

            @Override
            public void onFinish() {
                LogEx.i(TAG, "danmuku send onFinsh");
                // On finish the bean goes to the TV, the success layer shows for 3 s and a success
                // event is logged, with the video id and name only when they are valid strings.
                sendDanmakuToTv(danmakuBean);

                _showDanmakuSendSucc();
                mSendEdt.getText().clear();
                mHandler.postDelayed(mDanmakuSendResume, 3 * 1000);
                Properties p = new Properties();
                if (StrUtil.isValidStr(mYoukuVideoId)) {
                    p.put("video_id", mYoukuVideoId);
                }
                if (StrUtil.isValidStr(mVideoName)) {
                    p.put("video_name", mVideoName);
                }
                SupportApiBu.api().ut().ctrlClicked("Succ_Bulletscreen", p);
            }
        });
    }

    /**
     * 用户被禁言提示
     */
    public void showForbidSendDlg() {
        ForbidPopup popup = new ForbidPopup();
        popup.setCaller(this);
        popup.prepare();
        popup.showAsPopup();
    }

    private void sendDanmakuToTv(DanmakuBean danmakuBean) {
        // Returns without sending when the immersive channel is not available.
        if (!ImmersiveApiBu.api().isImsvAvailable()) {
            return;
        }

        ImmersiveApiBu.api().imsv().sendDanmakuMsg(danmakuBean.getContent(), danmakuBean.getProperties());
    }

    /**
     * Login helper handed to showLoginUi in onDanmakuSend.
     */
    private YkManualLoginHelper youkuHelper = new YkManualLoginHelper() {
        @Override
        public boolean needYkRacctLogin() {
            return true;
        }

        @Override
        public void onYkManualLoginComplete(boolean ok, Object... extras) {
            super.onYkManualLoginComplete(false, extras);
        }
    };

    /**
     * switches between the keyboard and the position/color panel
     */
    private View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Properties p = new Properties();
            // A visible panel means the keyboard is hidden: the keyboard comes back and "back" is
            // logged. Otherwise the keyboard hides, the panel shows and "set" is logged.
            if (mPanelRoot.getVisibility() == View.VISIBLE) {
                KeyboardUtil.showKeyboard(mSendEdt);
                v.setActivated(true);
                p.put("name", "back");
            } else {
                KeyboardUtil.hideKeyboard(mSendEdt);
                mPanelRoot.setVisibility(View.VISIBLE);
                v.setActivated(false);
                p.put("name", "set");
            }

            // Video id and name are added only when set, since Properties rejects null values.
            if (mYoukuVideoId != null) {
                p.put("video_id", mYoukuVideoId);
            }
            if (mVideoName != null) {
                p.put("video_name", mVideoName);
            }
            SupportApiBu.api().ut().ctrlClicked("Click_Bulletscreen_Input_Btn", p);
        }
    };

    /**
     * Posted by delayShowInputMethod; onDestroy removes it if it is still pending.
     */
    private Runnable showMethodRunnable = new Runnable() {
        @Override
        public void run() {
            KeyboardUtil.showKeyboard(mSendEdt);
            mPosColorSelectView.setActivated(true);
        }
    };

    private void delayShowInputMethod() {
        mHandler.postDelayed(showMethodRunnable, 100);
    }

    /**
     * the position of damaku
     */
    public void onPositionClick(View view) {
        RadioButtonCenter radioButtonCenter = (RadioButtonCenter) view;
        // clearCheck unchecks every button in the group, so the tapped button is then checked and
        // ends up the only one checked.
        mRadioGroupPosition.clearCheck();

        if (!radioButtonCenter.isChecked()) {
            radioButtonCenter.setChecked(true);
        }
    }

    /**
     * send the damaku
     */
    public void onDanmakuSend(View view) {
        sendDanmuku();
        AcctykApiBu.api().ykLogin().showLoginUi(this, youkuHelper);
    }

    /**
     * click the mask view ,close the damaku panel.
     */
    public void onMaskClick(View view) {
        finish();
    }

    /**
     * the color of damaku
     */
    public void onColorClick(View view) {
        RadioButtonCenter radioButtonCenter = (RadioButtonCenter) view;

        // The two color groups act as one choice: a tap in one clears the other, so getSelectColor
        // finds at most one checked button.
        if (view.getParent() == mRadioGroupColor1) {
            mRadioGroupColor2.clearCheck();
        } else if (view.getParent() == mRadioGroupColor2) {
            mRadioGroupColor1.clearCheck();
        }

        if (!radioButtonCenter.isChecked()) {
            radioButtonCenter.setChecked(true);
        }

        // The tag holds hex RGB digits without '#', such as "FFFFFF", and the input text takes on
        // that color.
        int selectColor = Color.parseColor("#" + radioButtonCenter.getTag());
        mSendEdt.setTextColor(selectColor);
    }

    /**
     * get the color of danmaku
     */
    private String getSelectColor() {
        // Checks group 1 and then group 2, where -1 means nothing is checked, and falls back to
        // "FFFFFF". The hex tag is returned as a decimal string, so "FFFFFF" becomes "16777215".
        int index = mRadioGroupColor1.getCheckedRadioButtonId();
        LogEx.d(TAG, "mRadioGroupColor1 getId:" + index);
        String value;
        if (index == -1) {
            index = mRadioGroupColor2.getCheckedRadioButtonId();
            LogEx.d(TAG, "mRadioGroupColor2 getId:" + index);
        }
        if (index != -1) {
            View view = findViewById(index);
            value = (String) view.getTag();
        } else {
            value = "FFFFFF";
        }

        String colorValue = "" + Integer.parseInt(value, 16);
        LogEx.d(TAG, "colorValue value:" + colorValue);
        return colorValue;
    }

    /**
     * get the location of danmaku
     */
    private String getSelectPosition() {
        // Returns the checked button's tag, or "0" when no position is checked.
        String value = "0";
        int index = mRadioGroupPosition.getCheckedRadioButtonId();
        if (index != -1) {
            View view = findViewById(index);
            value = (String) view.getTag();
            LogEx.d(TAG, "postion value:" + value);
        }
        return value;
    }

    /**
     * Weighted length checked against INPUT_MAX_COUNT. Chars 913..65509 add 2, chars 0..255 add 1,
     * and all others add 0. Three ASCII letters plus two chars with code 20013 give 3 + 4 = 7. An
     * empty string gives 0.
     */
    public int getCharacterCount(String content) {
        int count = 0;

        char[] chars = content.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            // wide characters count as 2, Latin-1 characters as 1
            if (chars[i] >= 913 && chars[i] <= 65509) {
                count += 2;
            } else if (chars[i] >= 0 && chars[i] <= 255) {
                count += 1;
            }
        }

        return count;
    }

    private void _showDanmakuSendSucc() {
        mLayer.showOneLayer(LAYER_FINISH);
    }

    private void _showDanmakuSendFailed() {
        mLayer.showOneLayer(LAYER_FAIL);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Detaches the listeners so snapshot and profile callbacks no longer reach the finished
        // screen.
        ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mNowPlayingListener);
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        if (null != mHandler) {
            mHandler.removeCallbacks(showMethodRunnable);
        }
    }
}
