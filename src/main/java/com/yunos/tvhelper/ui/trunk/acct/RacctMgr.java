/*
 * Keeps a process-wide listener that reacts to requests the remote-account service delivers.
 * Creating the instance registers for device link events. Once the link is up it listens for
 * service availability, and while the service is available it listens for events. A Youku login
 * request opens the Youku dialog activity and vibrates, while a pay request vibrates and opens the
 * given URL in a browser. freeInstIf removes only the link listener; the deeper listeners are
 * removed by the disconnect and unavailability callbacks.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.ui.app.misc.VibratorCfg;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctYkDlgActivity;

public class RacctMgr {
    // ------------------------------------------------------------------

    private String tag() {
        return LogEx.tag(this);
    }

    // ------------------------------------------------------------------

    private static RacctMgr mInst;

    public static void createInst() {
        // A second createInst without a freeInstIf in between fails this assertion.
        AssertEx.logic(null == mInst);
        mInst = new RacctMgr();
    }

    public static void freeInstIf() {
        if (null != mInst) {
            RacctMgr inst = mInst;
            // The static field is cleared before closeObj runs, so haveInst is already false
            // during teardown.
            mInst = null;
            inst.closeObj();
        }
    }

    public static RacctMgr getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    // ------------------------------------------------------------------

    private IdcPublic.IIdcCommListener mCommListener = new IdcPublic.IIdcCommListener() {
        @Override
        public void onEstablished() {
            RacctApiBu.api().observer().registerAvailListener(mRacctAvailListener);
        }

        @Override
        public void onDisconnected() {
            RacctApiBu.api().observer().unregisterAvailListenerIf(mRacctAvailListener);
        }
    };

    private RacctMgr() {
        // Registering in the constructor ties the whole listener chain to the instance's lifetime.
        IdcApiBu.api().idcComm().registerCommListener(mCommListener);
    }

    private void closeObj() {
        IdcApiBu.api().idcComm().unregisterCommListenerIf(mCommListener);
    }
    // ------------------------------------------------------------------

    private RacctPublic.IRacctAvailListener mRacctAvailListener = new RacctPublic.IRacctAvailListener() {
        @Override
        public void onRacctAvailable() {
            RacctApiBu.api().racct().registerEvtListener(mRacctEvtListener);
        }

        @Override
        public void onRacctUnavailable() {
            RacctApiBu.api().racct().unregisterEvtListenerIf(mRacctEvtListener);
        }
    };

    private RacctPublic.IRacctEvtListener mRacctEvtListener = new RacctPublic.IRacctEvtListener() {
        @SuppressLint("MissingPermission")
        @Override
        public void onRacctEvt(RacctPublic.RacctEvtParam param) {
            if (RacctPublic.RacctEvtId.RACCT_LOGIN_REQ == param.evtId()) {
                // Login requests are acted on only when the app has a top activity. Taobao
                // requests are skipped here, and of the remaining types only YOUKU opens a dialog,
                // so any other type does nothing.
                if (LegoApp.haveTopActivity()
                        && RacctPublic.RacctType.TAOBAO != param.as(RacctPublic.RacctEvtParam_loginReq.class).mType) {
                    if (RacctPublic.RacctType.YOUKU == param.as(RacctPublic.RacctEvtParam_loginReq.class).mType)
                    {
                        RacctYkDlgActivity.open();
                        VibratorCfg.vibrator().vibrate(200);
                    }
                }

            } else if (RacctPublic.RacctEvtId.PAY_REQ == param.evtId()) {
                // Pay requests do not check for a top activity. The intent carries
                // FLAG_ACTIVITY_NEW_TASK because it is started from the application context.
                VibratorCfg.vibrator().vibrate(200);
                openUrl(param.as(RacctPublic.RacctEvtParam_pay.class).mUrl);
            }
        }

        private void openUrl(String url) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url)).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            // With the component and selector cleared, the system resolves the target only from
            // the action, the category and the URL.
            intent.setComponent(null);
            intent.setSelector(null);

            try {
                LegoApp.ctx().startActivity(intent);

            } catch (Exception e) {
                Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(R.string.racct_noviewer), Toast.LENGTH_SHORT).show();
                LogEx.e(tag(), "open url failed: " + e);
            }
        }
    };

    // ------------------------------------------------------------------

}
