/*
 * Records analytics events requested by Weex pages. process parses the JSON request and, depending
 * on its type, reports a control click, a custom event or an exposure to the support module. It
 * keeps the same single-instance lifecycle as the other proxies.
 */
package com.yunos.tvhelper.ui.weex.module;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.weex.data.WeexUtReqDo;
import com.yunos.tvhelper.ui.weex.utils.WeexUtils;

class TvhUtProxy {

    private static TvhUtProxy mInst;

    public static void createInst() {
        AssertEx.logic(mInst == null);
        mInst = new TvhUtProxy();
    }

    public static void freeInstIf() {
        if (mInst != null) {
            TvhUtProxy tmp = mInst;
            mInst = null;
            tmp.closeObj();
        }
    }

    public static TvhUtProxy getInst() {
        AssertEx.logic(mInst != null);
        return mInst;
    }

    public static boolean haveInst() {
        return mInst != null;
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private TvhUtProxy() {
        LogEx.i(tag(), "hit");
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");
    }

    /**
     * Sends no reply to the page; when parsing fails nothing is recorded.
     */
    public void process(String params) {
        LogEx.d(tag(), "ut req: " + params);
        WeexUtReqDo wurd = WeexUtils.safeParseWeexDo(params, WeexUtReqDo.class);

        if (wurd != null) {
            // The type is matched ignoring case, so "Click" and "CLICK" both count as clicks; a
            // type outside these three values is dropped without a log entry.
            if (wurd.type.equalsIgnoreCase("click")) {
                SupportApiBu.api().ut().ctrlClicked(wurd.name, wurd.property);
            } else if (wurd.type.equalsIgnoreCase("event")) {
                SupportApiBu.api().ut().commitEvt(wurd.name, wurd.property);
            } else if (wurd.type.equalsIgnoreCase("expose")) {
                SupportApiBu.api().ut().commitExposureEvt(wurd.name, wurd.property);
            }
        }
    }

}
