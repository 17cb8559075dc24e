/*
 * Sets up the ACCS push channel. createInst builds the singleton only in the main process or the
 * channel subprocess. The constructor maps the app environment to an ACCS config env, sets the app
 * key, initialises the client under one tag and binds the app; only the main process also binds
 * the user id. The receiver points ACCS to the service class for each data id through the static
 * service map. freeInstIf clears the singleton before closing it.
 */
package com.yunos.tvhelper.push.biz.main;

import com.taobao.accs.ACCSClient;
import com.taobao.accs.ACCSManager;
import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.AccsException;
import com.taobao.accs.IAppReceiver;
import com.taobao.accs.utl.ALog;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.renretra.tv.lib.ali_tvsharelib.all.utils.ProcUtil;
import com.yunos.lego.LegoApp;
import com.yunos.lego.LegoAppDef;
import com.yunos.tvhelper.push.biz.PushDef;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.HashMap;
import java.util.Map;

public class AccsBiz {

    /**
     * Maps each ACCS data id to the fully qualified class name of the service that handles its
     * data; read by the receiver's getService and getAllServices.
     */
    private static final HashMap<String, String> mServices = new HashMap<String, String>() {{
        put("agooSend", "org.android.agoo.accs.AgooService");
        put("agooAck", "org.android.agoo.accs.AgooService");
        put("agooTokenReport", "org.android.agoo.accs.AgooService");

        put("accs", "com.yunos.tvhelper.CallbackService");
        put("accs-console", "com.yunos.tvhelper.CallbackService");
        put("orange", "com.taobao.orange.accssupport.OrangeAccsService");
        put("tvassist", "com.yunos.tvhelper.CallbackService");
        put("tvvideocall", "com.youku.videochatsdk.accs.AccsReceiveService");
    }};

    /**
     * The same tag is used for init and for every getAccsClient lookup, so all calls reach one
     * client.
     */
    private static final String ACCS_TAG = "default";

    private String tag() {
        return LogEx.tag(this);
    }
    // ------ public inst methods ------
    public static void createInst() {
        // Calling this twice without freeInstIf in between trips the assertion; in any other
        // process mInst stays null, so callers there must check haveInst before getInst.
        AssertEx.logic(mInst == null);
        if (ProcUtil.isInMainProc() || ProcUtil.isInSubProc(PushDef.CHANNEL_PROC)) {
            mInst = new AccsBiz();
        }
    }

    public static void freeInstIf() {
        if (null != mInst) {
            AccsBiz inst = mInst;
            // The field is cleared before closeObj runs, so haveInst already reports false during
            // teardown.
            mInst = null;

            inst.closeObj();
        }
    }

    public static AccsBiz getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private AccsBiz() {
        LogEx.i(tag(), "hit, proc: " + ProcUtil.getMyProcName());

        // ACCS logging does not go to tlog and is printed only in dev mode.
        ALog.setUseTlog(false);
        ALog.setPrintLog(SupportApiBu.api().appcfg().isDevMode());

        // Stays -1 only if the env matches none of the three cases, which the assertion below
        // flags.
        int configEnv = -1;

        if (LegoAppDef.LegoAppEnv.DAILY == LegoApp.env()) {
            configEnv = 2;
        }
        else if (LegoAppDef.LegoAppEnv.PREPARE == LegoApp.env()) {
            configEnv = 1;
        }
        else if (LegoAppDef.LegoAppEnv.ONLINE == LegoApp.env()) {
            configEnv = 0;
        }
        else {
            AssertEx.logic(false);
        }

        try {
            // setAppkey and init get the same app key and configEnv; bindApp then needs the client
            // that init registered under ACCS_TAG.
            ACCSManager.setAppkey(LegoApp.ctx(),
                    SupportApiBu.api().secguard().appKey(), configEnv);

            ACCSClient.init(LegoApp.ctx(), new
                    AccsClientConfig.Builder()
                        .setAppKey(SupportApiBu.api().secguard().appKey())
                        .setTag(ACCS_TAG).setConfigEnv(configEnv).build());

            ACCSClient.getAccsClient(ACCS_TAG).bindApp(LegoApp.ttid(), mDelegateAppReceiver);

            if (ProcUtil.isInMainProc()) { // all processes bind app, but only main process bind user
                ACCSClient.getAccsClient(ACCS_TAG).bindUser(SupportApiBu.api().taid().getTaid());
            }
        }
        catch (AccsException e) {
            // A failure anywhere in setup is only logged; the instance is still kept, so the app
            // or user may stay unbound.
            LogEx.e(tag(), "AccsException: " + e.toString());
        }
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    // ------ inst const values ------
    private IAppReceiver mDelegateAppReceiver = new IAppReceiver() {

        @Override
        public void onBindApp(int code) {
            LogEx.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onBindUser(String userId, int code) {
            LogEx.d(tag(), "hit, user id: " + userId + ", code: " + code);
        }

        @Override
        public void onUnbindUser(int code) {
            LogEx.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onUnbindApp(int code) {
            LogEx.d(tag(), "hit, code: " + code);
        }

        @Override
        public void onData(String userInfo, String dataId, byte[] data) {
        }

        @Override
        public void onSendData(String dataId, int code) {
        }

        @Override
        public String getService(String dataId) {
            // Returns null for a data id that is not in the map.
            LogEx.d(tag(), "service id: " + dataId);
            return mServices.get(dataId);
        }

        @Override
        public Map<String, String> getAllServices() {
            // Hands out the shared static map itself, not a copy.
            return mServices;
        }
    };

    // ------ private static members ------
    private static AccsBiz mInst;
}
