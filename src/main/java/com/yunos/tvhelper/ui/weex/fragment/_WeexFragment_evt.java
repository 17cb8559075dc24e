/*
 * Forwards app-side events to the rendered Weex page as global events. onViewCreated registers
 * listeners for connectivity, device connection, device abilities, both account logins and push
 * updates, and onDestroyView removes them. Every listener calls notifyWeexEvt, which sends
 * onTvhelperWeexInfo with a notify name and optional params, and drops the event while the page
 * has no root component. Layout changes and render success call notifySizeChangeIf, which reports
 * the view size in Weex units. The mEnableShake flag keeps a one-shot shake listener armed across
 * pause and resume.
 */
package com.yunos.tvhelper.ui.weex.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import com.taobao.weex.utils.WXViewUtils;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.BaseIdcPacket;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.devability.DevAbility;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.utils.shake.ShakeBiz;
import com.yunos.tvhelper.utils.shake.ShakeDef;

import java.util.HashMap;
import java.util.Map;

public class _WeexFragment_evt extends _WeexFragment_sdk {
    /**
     * Whether the page wants shake detection; enableShakeIf sets it, and disableShakeIf or a shake
     * clears it. onPause leaves it set, so onResume can re-arm the detector.
     */
    private boolean mEnableShake;


    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Every layout change triggers a size check; notifySizeChangeIf skips changes that keep
        // the same pixel size.
        view().addOnLayoutChangeListener(mOnLayoutChangeListener);

        ConnectivityMgr.getInst().registerConnectivityListener(mConnListener);
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
        DevAbility.getInst().registerListener(mDevAbilityListener);
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
        PushApiBu.api().mgr().registerListener(mPushListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistration mirrors onViewCreated in reverse order, so no listener keeps calling into
        // this fragment once its view is gone.
        PushApiBu.api().mgr().unregisterListenerIf(mPushListener);
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);
        DevAbility.getInst().unregisterListenerIf(mDevAbilityListener);
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(mConnListener);

        view().removeOnLayoutChangeListener(mOnLayoutChangeListener);
    }

    @Override
    public void onResume() {
        super.onResume();

        // The appear event goes out before shake is re-armed; it is dropped if the page has not
        // rendered yet.
        notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_APPEAR);

        // Re-arms only if the page asked for shake; onPause stopped the detector but left the flag
        // set.
        if (mEnableShake) {
            ShakeBiz.getInst().enable(mOnShake);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        // Stops the detector whatever mEnableShake holds and leaves the flag untouched, so a
        // requested shake survives the pause.
        ShakeBiz.getInst().disableIf();
        notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_DISAPPEAR);
    }


    private View.OnLayoutChangeListener mOnLayoutChangeListener = new View.OnLayoutChangeListener() {
        @Override
        public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            notifySizeChangeIf();
        }
    };


    @Override
    protected void onWeexRenderSuccess() {
        super.onWeexRenderSuccess();

        // Layout changes that arrived before render were skipped because there was no root
        // component, so the size is pushed once rendering succeeds.
        notifySizeChangeIf();
    }

    /**
     * Idempotent: calling it again while enabled neither logs nor registers mOnShake with ShakeBiz
     * again.
     */
    public void enableShakeIf() {
        if (!mEnableShake) {
            LogEx.i(tag(), "hit");
            mEnableShake = true;
            ShakeBiz.getInst().enable(mOnShake);
        }
    }

    /**
     * ShakeBiz is touched only when the flag was set.
     */
    public void disableShakeIf() {
        if (mEnableShake) {
            LogEx.i(tag(), "hit");
            mEnableShake = false;
            ShakeBiz.getInst().disableIf();
        }
    }

    private ShakeDef.IOnShakeListener mOnShake = new ShakeDef.IOnShakeListener() {
        @Override
        public void onShaking() {
            LogEx.i(tag(), "hit");

            // Disarms before notifying, so each enableShakeIf covers one shake; the page must
            // enable again to hear the next one.
            disableShakeIf();
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_SHAKE);
        }
    };


    private void notifyWeexEvt(WeexPrivDef.WeexApi api) {
        AssertEx.logic(null != api);
        notifyWeexEvt(api, null);
    }

    /**
     * Payload is {notify: api.mApi}, plus params only when non-null, e.g. {notify, params: {w, h}}
     * for a size change. The page tells events apart by the notify value.
     */
    private void notifyWeexEvt(WeexPrivDef.WeexApi api, Map<String, Object> params) {
        AssertEx.logic(null != api);

        // weex page not rendered yet
        if (null == mWXSDKInstance.getRootComponent()) {
            return;
        }

        Map<String, Object> data = new HashMap<>();
        data.put("notify", api.mApi);
        if (null != params) {
            data.put("params", params);
        }

        mWXSDKInstance.fireGlobalEventCallback("onTvhelperWeexInfo", data);

        LogEx.d(tag(), "notify: " + api.mApi);
    }


    private ConnectivityMgr.IConnectivityListener mConnListener = new ConnectivityMgr.IConnectivityListener() {
        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType type) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_NETWORK_CHANGE);
        }
    };

    /**
     * Established, disconnected and a device-name update all map to ON_DEV_CONNECT_CHANGE; errors,
     * pre-connect info and raw packets are not forwarded.
     */
    private IdcPublic.IIdcCommListenerEx mCommListener = new IdcPublic.IIdcCommListenerEx() {
        @Override
        public void onEstablished() {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_DEV_CONNECT_CHANGE);
        }

        @Override
        public void onDisconnected() {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_DEV_CONNECT_CHANGE);
        }

        @Override
        public void onConnectDevErr(IdcPublic.IdcCommErr err) {
            // ignored
        }

        @Override
        public void onToConnectDevInfo(String ip, IdcPublic.IdcDevType type) {
            // ignored
        }

        @Override
        public void onDevInfoUpdate(IdcPublic.IdcDevUpdatedItem updatedItem) {
            // Only a DEV_NAME update is forwarded; other updated items are dropped.
            if (IdcPublic.IdcDevUpdatedItem.DEV_NAME == updatedItem) {
                notifyWeexEvt(WeexPrivDef.WeexApi.ON_DEV_CONNECT_CHANGE);
            }
        }

        @Override
        public void onRawPacket(BaseIdcPacket packet) {
            // ignored
        }
    };

    private UiAppDef.IDevAbilityListener mDevAbilityListener = new UiAppDef.IDevAbilityListener() {
        @Override
        public void onDevAbilityUpdated() {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_DEV_ABILITY_CHANGE);
        }
    };

    /**
     * Both login sources raise the same ON_ACCTS_INFO_UPDATE event; the reason argument is not
     * passed on.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason reason) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_ACCTS_INFO_UPDATE);
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason reason) {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_ACCTS_INFO_UPDATE);
        }
    };

    private PushPublic.IPushListener mPushListener = new PushPublic.IPushListener() {
        @Override
        public void onUpdated() {
            notifyWeexEvt(WeexPrivDef.WeexApi.ON_PUSHMSG_UPDATE);
        }
    };


    /**
     * Sends ON_VIEW_SIZE_CHANGE only when the rendered page has a positive pixel size that has
     * changed.
     */
    private void notifySizeChangeIf() {
        // Zero width would also break the height division below.
        if (null == mWXSDKInstance.getRootComponent() || view().getWidth() <= 0 || view().getHeight() <= 0) {
            return;
        }

        // mPreWidth and mPreHeight start at 0 and zero sizes were rejected above, so the first
        // valid call always gets past this check.
        if (view().getWidth() == mPreWidth && view().getHeight() == mPreHeight) {
            return;
        }

        // Width is converted to Weex units and rounded, and height keeps the view's aspect ratio
        // through integer division. Example: a 1080 x 1920 view whose width converts to 750 gives
        // h = 1920 * 750 / 1080 = 1333.
        int w = Math.round(WXViewUtils.getWeexPxByReal(view().getWidth()));
        int h = view().getHeight() * w / view().getWidth();

        LogEx.i(tag(), "size: " + view().getWidth() + " * " + view().getHeight()
                + ", weex size: " + w + " * " + h);

        HashMap<String, Object> params = new HashMap<>();
        params.put("w", w);
        params.put("h", h);

        // Real pixels are stored, so the comparison above works in pixels, not Weex units.
        mPreWidth = view().getWidth();
        mPreHeight = view().getHeight();

        // The SDK instance receives real pixels, while the page event carries w and h in Weex
        // units.
        mWXSDKInstance.setSize(view().getWidth(), view().getHeight());
        notifyWeexEvt(WeexPrivDef.WeexApi.ON_VIEW_SIZE_CHANGE, params);
    }

    /**
     * Last real pixel size reported; both start at 0 and are never reset.
     */
    private int mPreWidth;
    private int mPreHeight;
}
