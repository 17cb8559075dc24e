/*
 * Forwards network API requests from Weex pages to the mtop SDK and returns each result to the
 * page's JavaScript callback. One static instance is created with createInst and released with
 * freeInstIf. process parses the JSON parameters, builds an MtopRequest and sends it
 * asynchronously, attaching the callback as the request context. The finish listener passes the
 * event and that context to a Handler. The Handler builds a WeexRespDo and invokes the callback,
 * but only while an instance still exists.
 */
package com.yunos.tvhelper.ui.weex.module;

import android.os.Handler;
import android.os.Message;

import com.taobao.weex.bridge.JSCallback;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.weex.WeexPrivDef;
import com.yunos.tvhelper.ui.weex.data.WeexMtopReqDo;
import com.yunos.tvhelper.ui.weex.data.WeexRespDo;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

import mtopsdk.mtop.common.MtopCallback;
import mtopsdk.mtop.common.MtopFinishEvent;
import mtopsdk.mtop.common.MtopListener;
import mtopsdk.mtop.domain.MtopRequest;
import mtopsdk.mtop.domain.MtopResponse;
import mtopsdk.mtop.intf.Mtop;

class TvhMtopProxy {

    private static final int MSG_WHAT_THREAD_SWITCH = 1;

    private static TvhMtopProxy mInst;

    /**
     * Must run once before getInst; calling it again without freeInstIf in between fails the logic
     * assertion.
     */
    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new TvhMtopProxy();
    }

    /**
     * Can be called repeatedly. The static field is cleared before closeObj runs, so haveInst is
     * already false for any response that arrives later, and that response's callback is skipped.
     */
    public static void freeInstIf() {
        if (mInst != null) {
            TvhMtopProxy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static TvhMtopProxy getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private TvhMtopProxy() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * constructs this proxy, and responses are handled on that thread.
     */
    private Handler mHandler = new MyHandler(this);

    /**
     * If the parameters fail to parse, nothing is sent and the callback is never invoked.
     */
    public void process(String params, JSCallback callback) {
        LogEx.d(tag(), "mtop req: " + params);
        WeexMtopReqDo wmrd = WeexUtils.safeParseWeexDo(params, WeexMtopReqDo.class);
        if (wmrd != null) {
            MtopRequest request =  new MtopRequest();
            request.setApiName(wmrd.api);
            request.setVersion(wmrd.version);
            request.setNeedEcode(wmrd.needEcode);
            request.setData(wmrd.params);
            // APIs under this name prefix use their own set of three custom domains; every other
            // API uses the default set below.
            if (wmrd.api.startsWith("mtop.youku.tvpioneer.tvassist")) {
                Mtop.instance("INNER", LegoApp.ctx()).build(request, LegoApp.ttid())
                        .setCustomDomain("acs.youku.com", "pre-acs.youku.com", "daily-acs.youku.com")
                        .reqContext(callback)
                        .addListener(mMtopListener)
                        .asyncRequest();
            } else {
                Mtop.instance("INNER", LegoApp.ctx()).build(request, LegoApp.ttid())
                        .setCustomDomain("acs.m.taobao.com", "acs.wapa.taobao.com", "acs.waptest.taobao.com")
                        .reqContext(callback)
                        .addListener(mMtopListener)
                        .asyncRequest();
            }
        }
    }

    private static class MyHandler extends Handler {

        private TvhMtopProxy mThis;

        MyHandler(TvhMtopProxy theThis) {
            mThis = theThis;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (MSG_WHAT_THREAD_SWITCH == msg.what) {
                onThreadSwitch(
                        (MtopFinishEvent) ((Object[]) msg.obj)[0],
                        ((Object[]) msg.obj)[1]);
            }
        }

        /**
         * Failure covers both an unsuccessful API result and a successful result with no data
         * JSON. In either case the response carries only the api name and the FAILED code, and
         * data stays unset.
         */
        private void onThreadSwitch(MtopFinishEvent event, Object reqCtx) {
            WeexRespDo wrd = new WeexRespDo();
            MtopResponse mtopResp = event.getMtopResponse();
            boolean succ = false;
            do {
                if (!mtopResp.isApiSuccess()) {
                    byte[] data = mtopResp.getBytedata();
                    if (data != null && data.length > 0) {
                        LogEx.w(mThis.tag(), "error mtop resp [" + new String(mtopResp.getBytedata()) + "]");
                    } else {
                        LogEx.w(mThis.tag(), "error mtop resp with empty data");
                    }

                    break;
                }

                if (mtopResp.getDataJsonObject() == null) {
                    LogEx.e(mThis.tag(), "null data json");
                    break;
                }

                succ = true;
            } while (false);

            wrd.api = mtopResp.getApi();
            if (succ) {
                wrd.code = WeexPrivDef.WeexRetCode.SUCCESS.ordinal();
                wrd.data = mtopResp.getDataJsonObject().toString();
            } else {
                wrd.code = WeexPrivDef.WeexRetCode.FAILED.ordinal();
            }

            // If the proxy was freed while the request was in flight, the response is dropped
            // without calling back.
            if (TvhMtopProxy.haveInst()) {
                if (reqCtx != null) {
                    ((JSCallback) reqCtx).invoke(wrd);
                }
            }
        }
    }

    private MtopListener mMtopListener = new MtopCallback.MtopFinishListener() {
        @Override
        public void onFinished(MtopFinishEvent event, Object handler) {
            // Packs the event and the request context (the JSCallback given to reqContext) into an
            // array; handleMessage reads them back at indices 0 and 1.
            mHandler.sendMessage(mHandler.obtainMessage(MSG_WHAT_THREAD_SWITCH, new Object[]{event, handler}));
        }
    };

}
