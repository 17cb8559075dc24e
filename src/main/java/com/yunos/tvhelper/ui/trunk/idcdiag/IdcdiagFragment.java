/*
 * Runs a connection diagnosis from a JSON string passed in through create(), printing each step
 * into a text view. On success it registers the found device and closes the page. startDiag parses
 * the string into the shared IdcdiagInfo singleton and checks that the remote side has a network
 * and the phone is on Wi-Fi; mRetryRunnable then creates an IIdcDetector for the remote IP and
 * port. mDetectorListener either adds the device, schedules a retry through LegoApp.handler(), or,
 * after the last retry, starts an IdcdiagRecipe whose text is printed. Outcomes that end the run
 * go through outputDiagInfo(info, flag), whose resetDiag frees the detector, recipe, connectivity
 * listener and singleton.
 */
package com.yunos.tvhelper.ui.trunk.idcdiag;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.renretra.tv.lib.ali_tvidclib.diag.IdcDiagDef;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ConnectivityMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.devmgr.api.DevmgrApiBu;
import com.yunos.tvhelper.devmgr.api.DevmgrPublic;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.idc.api.IdcPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;

import org.apache.commons.lang3.StringUtils;

public class IdcdiagFragment extends PageFragment {

    ////////////////////////////////
    // === UI logic
    // === Lifecycle

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        this.titlebar().
                setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).
                setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);

        this.titlebar().center(TitleElem_title.class).
                setTitle(LegoApp.ctx().getString(R.string.idcdiag_title));

        this.mInfoView = (TextView)view().findViewById(R.id.idcdiag_info);

        // Starting here means every later outputDiagInfo call finds mInfoView already set.
        this.startDiag();
    } // onViewCreated

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the pending exit and retry posts and unregisters the connectivity listener before
        // mInfoView is dropped, so none of them can write to a null view.
        LegoApp.handler().removeCallbacks(this.mDelayExitRunnable);
        this.resetDiag();
        this.mInfoView = null;
    } // onDestroyView

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup baseContainer) {
        super.onCreatePageContentView(inflater, baseContainer);
        inflater.inflate(R.layout.fragment_idcdiag, baseContainer);
    } // onCreatePageContentView

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.IDC_DIAG;
    }

    // === Lifecycle
    ////////////////////////////////

    ///////////////////////////////
    // === members

    // log tag
    private String tag() {
        return LogEx.tag(this);
    }

    // See also: onCreatePageContentView()
    // See also: outputDiagInfo()
    private TextView mInfoView;

    private static final String EXTRA_IDC_DIAG_INFO = "idc_diag_info";

    /**
     * Two retries after the first attempt, so three tries in all, RETRY_INTERVAL milliseconds
     * apart.
     */
    private static final int MAX_RETRY_CNT = 2;
    private static final int RETRY_INTERVAL = 3000;

    private IdcPublic.IIdcDetector mIdcDetector;
    private int mRetryCnt;
    private IdcdiagRecipe mRecipe;

    private ConnectivityMgr.IConnectivityListener mConnectivityListener = new ConnectivityMgr.IConnectivityListener() {

        @Override
        public void onConnectivityChanged(ConnectivityMgr.ConnectivityType newType) {
            // Any type other than WIFI ends the diagnosis: the two-arg outputDiagInfo with false
            // prints the text and resets without reporting success.
            if (newType != ConnectivityMgr.ConnectivityType.WIFI) {
                IdcdiagFragment.this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_no_wifi), false);
            }
        }
    }; // IConnectivityListener

    private IdcPublic.IIdcDetectorListener mDetectorListener = new IdcPublic.IIdcDetectorListener() {

        @Override
        public void onDetectResult(IdcPublic.IIdcDetector detector, IdcPublic.IdcDevInfo devInfo) {
            // The detector is single-use: it is freed and cleared before branching, so a retry can
            // create a fresh one and resetDiag will not free it again.
            AssertEx.logic(detector == IdcdiagFragment.this.mIdcDetector);

            IdcApiBu.api().freeDetectorIf(IdcdiagFragment.this.mIdcDetector);
            IdcdiagFragment.this.mIdcDetector = null;

            if (null != devInfo) {
                LogEx.i(tag(), "detect dev: " + devInfo.toString());

                // Must run before outputDiagInfo(..., true), because that resets the diagnosis and
                // frees the IdcdiagInfo singleton that addDevToDevmgr reads.
                this.addDevToDevmgr(devInfo);
                IdcdiagFragment.this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_connect_succ), true);
            }
            else if (IdcdiagFragment.this.mRetryCnt < MAX_RETRY_CNT) {
                // Trace with mRetryCnt starting at 0: the first failure passes 3 (seconds), 1 and
                // 3, then mRetryCnt becomes 1. The second passes 3, 2, 3 and sets it to 2. The
                // third fails the 2 < 2 test and falls to the else branch. The one-arg form keeps
                // state alive for the retry.
                IdcdiagFragment.this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_connect_failed_retry, RETRY_INTERVAL / 1000, IdcdiagFragment.this.mRetryCnt + 1, MAX_RETRY_CNT + 1));
                ++IdcdiagFragment.this.mRetryCnt;
                LegoApp.handler().postDelayed(IdcdiagFragment.this.mRetryRunnable, RETRY_INTERVAL);
            }
            else {
                IdcdiagFragment.this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_connect_failed));
                // After the last try a recipe object is started. Its listener prints the result
                // and, through the two-arg outputDiagInfo, resets the diagnosis, which closes the
                // recipe.
                AssertEx.logic(null == IdcdiagFragment.this.mRecipe);
                IdcdiagFragment.this.mRecipe = new IdcdiagRecipe(IdcdiagFragment.this.mDiagRecipeListener);
                IdcdiagFragment.this.mRecipe.start();
            }
        } // onDetectResult

        private void addDevToDevmgr(IdcPublic.IdcDevInfo devInfo) {
            AssertEx.logic(null != devInfo);

            DevmgrPublic.DevInfo dev = new DevmgrPublic.DevInfo();
            dev.name = devInfo.mDevName;
            dev.ip = devInfo.mDevAddr;
            // The MAC and login magic come from the parsed diagnosis data, not from the detection
            // result.
            dev.mac = IdcdiagInfo.getInst().connProp().mac;
            dev.uuid = devInfo.mDevUuid;
            dev.ddhParams = devInfo.mDdhParams;
            dev.loginMagicNumber = IdcdiagInfo.getInst().diagDo().magic;

            DevmgrApiBu.api().addDevice(dev);
        } // addDevToDevmgr
    }; // IIdcDetectorListener

    private Runnable mRetryRunnable = new Runnable() {

        @Override
        public void run() {
            // A port of 0 in the connection properties is treated as unset, so 13511 is used
            // instead; any other value is kept.
            final int DEFAULT_DD_PORT = 13511;
            int port = IdcdiagInfo.getInst().connProp().port;
            port = (0 == port) ? DEFAULT_DD_PORT : port;

            // Only one detector may exist at a time; onDetectResult clears the field before a
            // retry is posted.
            AssertEx.logic(null == IdcdiagFragment.this.mIdcDetector);
            IdcdiagFragment.this.mIdcDetector = IdcApiBu.api().createDetector(
                    IdcdiagInfo.getInst().connProp().ip, port, IdcdiagFragment.this.mDetectorListener);

            IdcdiagFragment.this.mIdcDetector.detect();
            IdcdiagFragment.this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_connecting,
                    IdcdiagInfo.getInst().connProp().ip));
        }
    }; // mRetryRunnable

    private UiTrunkDef.IIdcdiagRecipeListener mDiagRecipeListener = new UiTrunkDef.IIdcdiagRecipeListener() {

        @Override
        public void onRecipe(String recipe) {
            // Prints a line of 24 dashes between the earlier steps and the recipe text.
            IdcdiagFragment.this.outputDiagInfo(StringUtils.repeat('-', 24));
            IdcdiagFragment.this.outputDiagInfo(recipe, false);
        }
    }; // mDiagRecipeListener

    private Runnable mDelayExitRunnable = new Runnable() {

        @Override
        public void run() {
            // Guards against the view being gone by the time the 2000 ms delay ends.
            if (stat().haveView()) {
                activity().finish();
            }
        }
    }; // mDelayExitRunnable

    // === members
    ///////////////////////////////

    ///////////////////////////////
    // === private logic

    public static IdcdiagFragment create(String idcdiagInfo) {
        // Requires a non-empty string. It is stored in the arguments bundle so startDiag can read
        // it back once the view is created.
        AssertEx.logic(StrUtil.isValidStr(idcdiagInfo));

        IdcdiagFragment ret = new IdcdiagFragment();
        ret.getArgumentsEx(true).putString(EXTRA_IDC_DIAG_INFO, idcdiagInfo);
        return ret;
    }

    /**
     * Releases everything a run holds: the listener, the IdcdiagInfo singleton, any live detector,
     * the recipe, the retry count and any pending retry post. The next startDiag therefore begins
     * from zero.
     */
    private void resetDiag() {
        ConnectivityMgr.getInst().unregisterConnectivityListenerIf(this.mConnectivityListener);
        IdcdiagInfo.freeInstIf();

        if (null != this.mIdcDetector) {
            IdcApiBu.api().freeDetectorIf(this.mIdcDetector);
            this.mIdcDetector = null;
        }

        this.mRetryCnt = 0;

        if (null != this.mRecipe) {
            this.mRecipe.closeObj();
            this.mRecipe = null;
        }

        LegoApp.handler().removeCallbacks(this.mRetryRunnable);
    }

    private void startDiag() {
        String infoStr = this.getArgumentsEx(false).getString(EXTRA_IDC_DIAG_INFO);

        String tip = null;

        IdcDiagDef.IdcDiagDo diagDo;
        try {
            // A parse exception is logged and treated like a null result, which shows the
            // idcdiag_invalid_qrcode text.
            diagDo = JSON.parseObject(infoStr, IdcDiagDef.IdcDiagDo.class);
        } catch (JSONException e) {
            LogEx.e(this.tag(), "parse failed: " + e.toString());
            diagDo = null;
        }

        if (null == diagDo) {
            tip = LegoApp.ctx().getString(R.string.idcdiag_invalid_qrcode);
        }
        else {
            // Creates the singleton that the retry runnable and addDevToDevmgr read; it stays
            // until resetDiag frees it.
            IdcdiagInfo.createInst(diagDo);

            // dev mode: dump diag details
            if (SupportApiBu.api().appcfg().isDevMode()) {
                this.outputDiagInfo(LegoApp.ctx().getString(R.string.idcdiag_conn_info,
                        IdcdiagInfo.getInst().localWifiProp().toString(),
                        JSON.toJSONString(IdcdiagInfo.getInst().diagDo()),
                        IdcdiagInfo.getInst().wifiApMode(),
                        IdcdiagInfo.getInst().connType()));
                this.outputDiagInfo(StringUtils.repeat('-', 24));
            }

            // NONE here is the remote connection type computed by IdcdiagInfo, set when no remote
            // connection entry has an IPv4 address.
            if (ConnectivityMgr.ConnectivityType.NONE == IdcdiagInfo.getInst().connType()) {
                tip = LegoApp.ctx().getString(R.string.idcdiag_tv_no_network);
            }
        }

        // Either failure prints its tip through the two-arg form, which also resets and so frees
        // any singleton just created.
        if (StrUtil.isValidStr(tip)) {
            this.outputDiagInfo(tip, false);
            return;
        }

        // here idcdiag info is valid, and TV has network now

        ConnectivityMgr.ConnectivityType connType = ConnectivityMgr.getInst().getCurrentConnectivity();

        // The phone's own connection decides the path. On Wi-Fi the first detection runs
        // immediately on this thread; otherwise the listener is called directly, so the same
        // no-Wi-Fi message and reset happen.
        if (ConnectivityMgr.ConnectivityType.WIFI == connType) {
            // listen for wifi disconnect event
            ConnectivityMgr.getInst().registerConnectivityListener(this.mConnectivityListener);
            AssertEx.logic(null == this.mIdcDetector);
            this.mRetryRunnable.run();
        }
        else {
            this.mConnectivityListener.onConnectivityChanged(connType);
        }
    }

    private void outputDiagInfo(String info) {
        AssertEx.logic(StrUtil.isValidStr(info));

        LogEx.i(this.tag(), "info: " + info);

        String curText = this.mInfoView.getText().toString();
        // Adds a newline only when text is already present: empty plus "A" gives "A", then adding
        // "B" gives "A\nB".
        String newText = StrUtil.isValidStr(curText) ? (curText + "\n") : curText;
        newText += info;
        this.mInfoView.setText(newText);
    }

    private void outputDiagInfo(String info, boolean isDiagSuccOrFail) {
        this.outputDiagInfo(info);

        // Resets after printing, so success, no Wi-Fi, invalid input and recipe output all end the
        // run.
        this.resetDiag();

        if (isDiagSuccOrFail) {
            // Only success reports the SCAN_CONNECT_SUCC event and schedules mDelayExitRunnable to
            // close the activity after 2000 ms.
            SupportApiBu.api().ut().commitEvt(UtPublic.UtEvt.SCAN_CONNECT_SUCC, null);
            LegoApp.handler().postDelayed(this.mDelayExitRunnable, 2000L);
        }
    }

    // === private logic
    ///////////////////////////////

} // class IdcdiagFragment
