/*
 * Runs the trunk UI module as a Lego bundle and serves the IUiApi_trunk calls that open its
 * screens. Creating the bundle builds the account, dialog, QR code, update and id-pair singletons
 * and registers a handler for open-mainpage push messages. Destroying it unregisters that handler
 * and frees the singletons in reverse order. Starting the bundle runs an update check, which needs
 * the singletons made at creation. Most API methods forward to a static open on an activity class,
 * and two flows go through callbacks held in fields: the manual login callback and the push
 * message handler.
 */
package com.yunos.tvhelper.ui.trunk;

import android.app.Activity;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.api.PushPublic;
import com.yunos.tvhelper.push.api.PushmsgBase;
import com.yunos.tvhelper.push.api.Pushmsg_openMainpage;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.trunk.acct.RacctDlgBiz;
import com.yunos.tvhelper.ui.trunk.acct.RacctMgr;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctsActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DevpickerActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PushmsgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.QrcodeActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctDlgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RacctYkDlgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.RecordCreateActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SearchActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.YayActivity;
import com.yunos.tvhelper.ui.trunk.qrcode_processor.QrcodeProcessorMgr;
import com.yunos.tvhelper.ui.trunk.tts.data.TtsBindInfo;
import com.yunos.tvhelper.ui.trunk.update.biz.UpdateChecker;
import com.yunos.tvhelper.ui.trunk.utils.IdcdiagGuideHelper;
import com.yunos.tvhelper.ui.trunk.utils.TaidUuidPair;

class UiTrunkBu extends LegoBundle implements IUiApi_trunk {

    private String tag() {
        return LogEx.tag(this);
    }
    @Override
    protected void onBundleCreate() {
        // These singletons must exist before onBundleStart and the API methods reach them through
        // getInst.
        RacctMgr.createInst();
        RacctDlgBiz.createInst();
        QrcodeProcessorMgr.createInst();
        UpdateChecker.createInst();
        TaidUuidPair.createInst();

        // Only OPEN_MAINPAGE messages are routed to mPushmsgHandler, which asserts that type when
        // it runs.
        PushApiBu.api().mgr().registerMsgHandler(PushPublic.PushmsgType.OPEN_MAINPAGE,
                mPushmsgHandler);
    }

    @Override
    protected void onBundleDestroy() {
        // The handler is unregistered first so that no push message reaches it while the
        // singletons are freed. The frees then run in the reverse of the creation order in
        // onBundleCreate.
        PushApiBu.api().mgr().unregisterMsgHandlerIf(PushPublic.PushmsgType.OPEN_MAINPAGE);
        TaidUuidPair.freeInstIf();
        UpdateChecker.freeInstIf();
        QrcodeProcessorMgr.freeInstIf();
        RacctDlgBiz.freeInstIf();
        RacctMgr.freeInstIf();
    }

    @Override
    protected void onBundleStart() {
        super.onBundleStart();

        // getInst depends on UpdateChecker.createInst having already run in onBundleCreate.
        UpdateChecker.getInst().checkUpdate();
    }

    @Override
    protected void onBundleStop() {
        super.onBundleStop();
    }

    @Override
    public void openAccts(Activity activity) {
        // Callers must pass a BaseActivity subclass, or the cast throws ClassCastException. The
        // same holds for every other method here that casts its activity.
        AcctsActivity.open((BaseActivity) activity);
    }

    @Override
    public void openAcctyk(Activity activity) {
        // the activity is handed back to the login callback as its first extra argument
        AcctykApiBu.api().ykLogin().showLoginUi(activity, mYkLoginCb,
            activity);
    }

    @Override
    public void openRacctTbDlg() {
        RacctDlgActivity.open();
    }

    @Override
    public void openRacctYkDlg() {
        RacctYkDlgActivity.open();
    }

    @Override
    public void openDevpicker(Activity activity) {
        DevpickerActivity.open(activity);
    }

    @Override
    public void openQrcode(Activity activity, boolean autoStartScan) {
        QrcodeActivity.open((BaseActivity) activity, autoStartScan);
    }

    @Override
    public void openSearch(Activity activity,
                           IUiApi_trunk.SearchTarget ... targets) {

        SearchActivity.open((BaseActivity) activity, targets);
    }

    @Override
    public void openPushmsg(Activity activity) {
        PushmsgActivity.open((BaseActivity) activity);
    }

    @Override
    public void openSetting(Activity activity) {
        SettingActivity.open((BaseActivity) activity);
    }

    @Override
    public void openAbout(Activity activity) {
        AboutActivity.open((BaseActivity) activity);
    }

    @Override
    public void setIdcdiagGuideAlreadyShow() {
        IdcdiagGuideHelper.setGuideAlreadyShow();
    }

    @Override
    public void openYay() {
        // No activity is passed in, so the page opens over whatever LegoApp reports as the top
        // activity, and that activity must also be a BaseActivity.
        YayActivity.open((BaseActivity) LegoApp.topActivity());
    }

    @Override
    public void openTts(Activity activity, String uuid, String utdId) {
        // Both ids must pass StrUtil.isValidStr. Otherwise the call returns without opening
        // anything and without reporting why.
        if (!StrUtil.isValidStr(uuid) || !StrUtil.isValidStr(utdId)) {
            return;
        }
        TtsBindInfo info = new TtsBindInfo();
        info.uuid = uuid;
        info.utdid = utdId;
        RecordCreateActivity.open(activity, info);
    }

    /**
     * Reads the activity that openAcctyk passes as the extra argument at args[0], so that argument
     * must stay first.
     */
    final private AcctykPublic.IYkManualLoginCb mYkLoginCb = new AcctykPublic.IYkManualLoginCb() {

        @Override
        public void onYkManualLoginComplete(boolean isCanceled, Object... args) {
            // isCanceled is never read. The account page opens whenever the login module reports a
            // logged-in state at completion, so a cancel while already logged in still opens it.
            if (AcctykApiBu.api().ykLogin().isLogined()) {
                AcctYkActivity.open((BaseActivity) args[0]);
            }
        }
    };

    final private PushPublic.IPushmsgHandler mPushmsgHandler = new PushPublic.IPushmsgHandler() {

        @Override
        public void openMsg(Activity activity, PushmsgBase msg) {
            // This handler is registered only for OPEN_MAINPAGE, so any other message type counts
            // as a logic error.
            AssertEx.logic(msg instanceof Pushmsg_openMainpage);
            // If the main page is already the current activity, nothing is reopened and only a
            // warning is logged. Otherwise the main page opens through openAndForceUpdate.
            if (activity instanceof MainpageActivity) {
                LogEx.w(tag(), "already mainpage");
            } else {
                MainpageActivity.openAndForceUpdate(activity);
            }
        }
    };
}
