/*
 * Hosts the now-bar view and chooses which panel and card it shows, driven by connection and
 * playback callbacks. setNowbarParam first forces the device card. Unless the mode is
 * DEV_BIZ_LOCKED, it then registers two connection listeners. One listener switches panels. The
 * other subscribes to immersive now-playing events and to marketing availability, and marketing
 * availability in turn attaches the marketing now-playing listener. mIsInlineCb is true only
 * inside setNowbarParam and onDestroyView, so any callback that fires during those calls updates
 * without animation. Callbacks arriving at other times animate.
 */
package com.yunos.tvhelper.ui.app.nowbar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.immersive.api.ImmersiveApiBu;
import com.yunos.tvhelper.immersive.api.ImmersivePublic;
import com.yunos.tvhelper.interactivemarketing.api.ImktApiBu;
import com.yunos.tvhelper.interactivemarketing.api.ImktPublic;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

public class NowbarFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.nowbar_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Set around the unregister calls so that any callback fired while unregistering switches
        // cards without animation, since every UI call passes !mIsInlineCb.
        mIsInlineCb = true;

        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerForBiz);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListenerForUi);

        mIsInlineCb = false;

        // Clearing the param lets the duplicate-call assertion in setNowbarParam pass again for a
        // later view.
        mParam = null;
    }

    /**
     * Moves between panels only: both connection events switch to the biz panel, and a disconnect
     * also brings up the device card.
     */
    private IdcPublic.IIdcCommListener mCommListenerForUi = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            body().switchToBizPanel(!mIsInlineCb);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            body().switchToBizPanel(!mIsInlineCb);
            body().bizPanel().showBiz_dev(!mIsInlineCb);
        }
    };

    /**
     * Manages data subscriptions: connecting subscribes to immersive now-playing and marketing
     * availability, and disconnecting drops them in reverse order.
     */
    private IdcPublic.IIdcCommListener mCommListenerForBiz = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            ImmersiveApiBu.api().imsv().registerNowplayingListener(mImsvNpListener);
            ImktApiBu.api().observer().registerAvailListener(mImktAvailListener);
        }

        @Override
        public void onDisconnected(IdcPublic.IdcCommErr emErr) {
            ImktApiBu.api().observer().unregisterAvailListenerIf(mImktAvailListener);
            ImmersiveApiBu.api().imsv().unregisterNowplayingListenerIf(mImsvNpListener);
        }
    };

    /**
     * Immersive playback start shows the now-playing info card and exit returns to the device
     * card; detail and snapshot events are ignored here.
     */
    private ImmersivePublic.IImmersiveNowplayingListener mImsvNpListener = new ImmersivePublic.IImmersiveNowplayingListener() {
        @Override
        public void onStartPlaying(String videoId, String messageItemId) {
            body().bizPanel().showBiz_npInfo(!mIsInlineCb);
        }

        @Override
        public void onVideoDetail(ImmersivePublic.ImmersiveVideoDetail detail) {
        }

        @Override
        public void onPlayerSnapshot(ImmersivePublic.ImmersivePlayerSnapshot snapshot) {
        }

        @Override
        public void onExitPlaying() {
            body().bizPanel().showBiz_dev(!mIsInlineCb);
        }
    };

    /**
     * Keeps the marketing now-playing listener attached only between the available and unavailable
     * events.
     */
    private ImktPublic.IImktAvailListener mImktAvailListener = new ImktPublic.IImktAvailListener() {
        @Override
        public void onImktAvailable() {
            ImktApiBu.api().nowplaying().registerListener(mImktNpListener);
        }

        @Override
        public void onImktUnavailable() {
            ImktApiBu.api().nowplaying().unregisterListenerIf(mImktNpListener);
        }
    };

    /**
     * Marketing playback only changes the card when NowbarUtils.needHandleImkt allows it, so an
     * active immersive now-playing session takes priority over marketing events.
     */
    private ImktPublic.IImktNowplayingListener mImktNpListener = new ImktPublic.IImktNowplayingListener() {
        @Override
        public void onStartPlaying(ImktPublic.ImktVideoDetail detail) {
            if (NowbarUtils.needHandleImkt()) {
                body().bizPanel().showBiz_npInfo(!mIsInlineCb);
            }
        }

        @Override
        public void onPlayerSnapshot(ImktPublic.ImktVideoDetail detail, ImktPublic.ImktPlayerSnapshot snapshot) {
        }

        @Override
        public void onExitPlaying() {
            if (NowbarUtils.needHandleImkt()) {
                body().bizPanel().showBiz_dev(!mIsInlineCb);
            }
        }
    };

    /**
     * Must run once, after the view exists, because body() reaches into it. Calling
     * onDisconnected(null) directly with mIsInlineCb true puts up the device card without
     * animation. In DEV_BIZ_LOCKED mode nothing is registered, so the bar stays on that card.
     */
    public void setNowbarParam(UiAppDef.NowbarParam param) {
        AssertEx.logic(null != param);
        AssertEx.logic("duplicated called", null == mParam); // just call once

        mParam = param;
        mIsInlineCb = true;

        // show the device panel without animation as the initial state
        mCommListenerForUi.onDisconnected(null);

        if (mParam.mMode != UiAppDef.NowbarMode.DEV_BIZ_LOCKED) {
            IdcApiBu.api().idcComm().registerCommListener(mCommListenerForUi);
            IdcApiBu.api().idcComm().registerCommListener(mCommListenerForBiz);
        }

        mIsInlineCb = false; // reset
    }

    /**
     * Called from NowbarView.onMeasure with the body container height. Only FIXED style asks the
     * page to reserve that much padding, and the height must be positive.
     */
    void reportNowbarBodyHeight(int height) {
        AssertEx.logic(height > 0);

        if (UiAppDef.NowbarStyle.FIXED == mParam.mStyle) {
            page().requestPaddingForNowbar(height);
        }
    }

    public NowbarBodyView body() {
        return view(NowbarView.class).bodyView();
    }

    public ProgressBar progbar() {
        return view(NowbarView.class).progbar();
    }

    private UiAppDef.NowbarParam mParam;
    /**
     * True only while setNowbarParam or onDestroyView is running; callbacks read it to turn
     * animation off.
     */
    private boolean mIsInlineCb;
}
