/*
 * Runs a shake-to-search page as a small state machine. A shake moves IDLE to HAND_ANIM, and after
 * 1600 ms the handler moves to LOADING_ANIM, which sends the search request. Success or failure is
 * posted back to handleResp 2500 ms later. A result with a URL opens that URL in the H5 browser
 * and moves to HAS_RESULT one second later, while an empty result moves to NO_RESULT. Shake
 * listening is enabled on resume in IDLE, HAS_RESULT or NO_RESULT, and on reaching a result while
 * resumed, and it is disabled on pause.
 */
package com.yunos.tvhelper.ui.trunk.yay;

import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaYaySearchReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaYaySearchResp;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.shake.ShakeDef;

import java.util.Properties;

public class YayFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    private static enum Stat {
        IDLE,
        HAND_ANIM,
        LOADING_ANIM,
        HAS_RESULT,
        NO_RESULT
    }

    // UI

    private YayHandView mHandView;
    private YayLoadingView mLoadingView;
    private TextView mInfoView;
    private View mNoResultView;

    /**
     * Handler message codes: the end of the hand animation, the arrival of a delayed response, and
     * the delayed switch to HAS_RESULT after a URL is opened.
     */
    private static final int MSG_WHAT_HAND_ANIM = 1;
    private static final int MSG_WHAT_LOADING_ANIM = 2;
    private static final int MSG_DELAY_SWITCH_STAT = 3;

    private static class MyHandler extends Handler {

        private YayFragment mThis;

        MyHandler(YayFragment me) {
            mThis = me;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Drops messages that arrive after the view is gone; no state change removes
            // MSG_DELAY_SWITCH_STAT, so this check is what keeps it from touching null views.
            if (!mThis.stat().haveView()) {
                return;
            }

            if (MSG_WHAT_HAND_ANIM == msg.what) {
                mThis.switchStat(Stat.LOADING_ANIM);
            } else if (MSG_WHAT_LOADING_ANIM == msg.what) {
                mThis.handleResp((MtopTaYaySearchResp) msg.obj);
            } else if (MSG_DELAY_SWITCH_STAT == msg.what) {
                mThis.switchStat(Stat.HAS_RESULT);
            } else {
                AssertEx.logic(false);
            }
        }
    }

    private Handler mHandler = new MyHandler(this);

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setLeftImg(R.mipmap.yay_title);

        mHandView = (YayHandView) view().findViewById(R.id.yay_hand);
        mLoadingView = (YayLoadingView) view().findViewById(R.id.yay_loading);
        mInfoView = (TextView) view().findViewById(R.id.yay_info);
        mNoResultView = view().findViewById(R.id.yay_noresult);

        // StatusBar
        View titlebarContainer = view().findViewById(R.id.page_titlebar_container);
        // From API 19, the container height also includes the status bar height on top of the
        // titlebar height.
        if (Build.VERSION.SDK_INT < 19) {
            titlebarContainer.getLayoutParams().height = getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        } else {
            titlebarContainer.getLayoutParams().height = ViewUtil.getStatusbarHeight()
                    + getResources().getDimensionPixelSize(R.dimen.titlebar_height);
        }

        // Starting in IDLE also sets the first visibility and text of all four views.
        switchStat(Stat.IDLE);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Switching to IDLE cancels the pending request and removes the hand and loading messages;
        // it must come before the views are nulled, because the UI setters dereference them.
        switchStat(Stat.IDLE);

        mNoResultView = null;
        mInfoView = null;
        mLoadingView = null;
        mHandView = null;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Re-enables shaking only in states that accept a shake; a result reached while paused
        // gets its listener here instead of in setStatForBiz.
        if (Stat.IDLE == mStat || Stat.HAS_RESULT == mStat || Stat.NO_RESULT == mStat) {
            ShakeBiz.getInst().enable(mOnShakeListener);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        ShakeBiz.getInst().disableIf();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        inflater.inflate(R.layout.fragment_yay, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.LIVE_1111;
    }

    // biz logic

    private Stat mStat = Stat.IDLE;

    /**
     * mStat is assigned last, so the precondition checks compare against the old state; for
     * example, going from IDLE straight to LOADING_ANIM fails the assertion, because LOADING_ANIM
     * requires HAND_ANIM.
     */
    private void switchStat(Stat emStat) {
        AssertEx.logic(null != emStat);
        LogEx.i(tag(), "switch stat from " + mStat + " to " + emStat);

        // check pre-condition
        if (Stat.IDLE == emStat) {
            // any stat may go back to idle
        } else if (Stat.HAND_ANIM == emStat) {
            AssertEx.logic(Stat.IDLE == mStat);
        } else if (Stat.LOADING_ANIM == emStat) {
            AssertEx.logic(Stat.HAND_ANIM == mStat);
        } else if (Stat.HAS_RESULT == emStat || Stat.NO_RESULT == emStat) {
            AssertEx.logic(Stat.LOADING_ANIM == mStat);
        } else {
            AssertEx.logic(false);
        }

        // set UI for stat
        setStatForUi_hand(emStat);
        setStatForUi_loading(emStat);
        setStatForUi_noResult(emStat);
        setStatForUi_info(emStat);

        // set business logic for stat
        setStatForBiz(emStat);

        mStat = emStat;
    }

    private void setStatForUi_hand(Stat emStat) {
        // The hand stays visible at rest and after a result, and is hidden during loading and on
        // no result.
        if (Stat.IDLE == emStat || Stat.HAS_RESULT == emStat) {
            mHandView.setVisibility(View.VISIBLE);
            mHandView.stopAnimIf();
            mHandler.removeMessages(MSG_WHAT_HAND_ANIM);
        } else if (Stat.HAND_ANIM == emStat) {
            mHandView.setVisibility(View.VISIBLE);
            mHandView.startAnim();
            // After 1600 ms of swinging, the handler moves to LOADING_ANIM; leaving this state
            // early removes that message.
            mHandler.sendEmptyMessageDelayed(MSG_WHAT_HAND_ANIM, 1600L);
        } else if (Stat.LOADING_ANIM == emStat || Stat.NO_RESULT == emStat) {
            mHandView.setVisibility(View.GONE);
            mHandView.stopAnimIf();
            mHandler.removeMessages(MSG_WHAT_HAND_ANIM);
        } else {
            AssertEx.logic(false);
        }
    }

    private void setStatForUi_loading(Stat emStat) {
        if (Stat.LOADING_ANIM == emStat) {
            mLoadingView.setVisibility(View.VISIBLE);
            mLoadingView.startAnim();
        } else {
            mLoadingView.setVisibility(View.GONE);
            mLoadingView.stopAnimIf();
            // Removing MSG_WHAT_LOADING_ANIM drops any response still waiting out its 2500 ms
            // delay when the state leaves loading, as on destroy.
            mHandler.removeMessages(MSG_WHAT_LOADING_ANIM);
        }
    }

    private void setStatForUi_noResult(Stat emStat) {
        if (Stat.NO_RESULT == emStat) {
            mNoResultView.setVisibility(View.VISIBLE);
        } else {
            mNoResultView.setVisibility(View.GONE);
        }
    }

    private void setStatForUi_info(Stat emStat) {
        if (Stat.IDLE == emStat || Stat.HAND_ANIM == emStat || Stat.HAS_RESULT == emStat) {
            mInfoView.setText(R.string.yay_will_shake);
        } else if (Stat.LOADING_ANIM == emStat) {
            mInfoView.setText(R.string.yay_loading);
        } else if (Stat.NO_RESULT == emStat) {
            mInfoView.setText(R.string.yay_noresult);
        } else {
            AssertEx.logic(false);
        }
    }

    private void setStatForBiz(Stat emStat) {
        if (Stat.IDLE == emStat) {
            // Cancels any outstanding search, so its reply is not handled after the state has
            // moved on.
            SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        } else if (Stat.HAND_ANIM == emStat) {
            // nothing
        } else if (Stat.LOADING_ANIM == emStat) {
            // start mtop
            SupportApiBu.api().mtop()
                    .sendReq(new MtopTaYaySearchReq(), MtopTaYaySearchResp.class, mMtopListener);
        } else if (Stat.HAS_RESULT == emStat || Stat.NO_RESULT == emStat) {
            if (stat().isResumed()) {
                ShakeBiz.getInst().enable(mOnShakeListener);
            }
        } else {
            AssertEx.logic(false);
        }
    }

    private ShakeDef.IOnShakeListener mOnShakeListener = new ShakeDef.IOnShakeListener() {

        @Override
        public void onShaking() {
            LogEx.i(tag(), "hit, stat: " + mStat);

            // A shake on a result first returns to IDLE, because HAND_ANIM may only be entered
            // from IDLE; for example, NO_RESULT goes to IDLE, then to HAND_ANIM.
            if (Stat.HAS_RESULT == mStat || Stat.NO_RESULT == mStat) {
                switchStat(Stat.IDLE);
            }

            // Vibrates for 200 ms as feedback before the hand animation starts.
            VibratorCfg.vibrator().vibrate(200);
            switchStat(Stat.HAND_ANIM);
        }
    };

    private MtopPublic.IMtopListener<MtopTaYaySearchResp> mMtopListener = new MtopPublic.IMtopListener<MtopTaYaySearchResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq mtopReq, @NonNull MtopTaYaySearchResp mtopRespDo,
                MtopPublic.MtopDataSource emSource) {
            continueLoadingAnim(mtopRespDo);
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq mtopReq, MtopPublic.MtopErr emErr) {
            // A failure becomes an empty response, so it takes the same delayed path and ends in
            // NO_RESULT, because its url is null.
            continueLoadingAnim(new MtopTaYaySearchResp());
        }

        private void continueLoadingAnim(MtopTaYaySearchResp resp) {
            AssertEx.logic(null != resp);
            LogEx.i(tag(), "hit");
            // The 2500 ms delay keeps the loading animation on screen before the result is shown,
            // however fast the reply comes.
            mHandler.sendMessageDelayed(
                    mHandler.obtainMessage(MSG_WHAT_LOADING_ANIM, resp),
                    2500L);
        }
    };

    private void handleResp(MtopTaYaySearchResp resp) {
        AssertEx.logic(Stat.LOADING_ANIM == mStat);
        AssertEx.logic(null != resp);
        LogEx.i(tag(), "resp: " + resp.url);

        // A URL counts only if StrUtil.isValidStr accepts it; the state then stays LOADING_ANIM
        // for one more second, after which the handler moves to HAS_RESULT.
        if (StrUtil.isValidStr(resp.url)) {
            // The browser opens only when there is a top activity, but the switch to HAS_RESULT is
            // scheduled either way.
            if (LegoApp.haveTopActivity()) {
                UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(resp.url).setUtPage(UtPublic.UtPage.H5_LIVE_1111).setForceClose();
                UiApiBu.h5().openBrowser(activity(), opt);
            }
            mHandler.sendEmptyMessageDelayed(MSG_DELAY_SWITCH_STAT, 1 * 1000);
        } else {
            switchStat(Stat.NO_RESULT);
        }

        // Logs a SHAKE event for every response, adding the URL only when it is valid.
        Properties prop = new Properties();
        if (StrUtil.isValidStr(resp.url)) {
            prop.setProperty("url", resp.url);
        }
        prop.setProperty("act_name", "live_1111");
        SupportApiBu.api().ut().ctrlClicked("SHAKE", prop);
    }
}
