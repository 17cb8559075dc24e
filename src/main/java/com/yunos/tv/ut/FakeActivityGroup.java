/*
 * Keeps one FakeActivity per id, all sharing one page-name prefix, and routes create, resume and
 * pause calls to it. onProxyActivityCreate must run for an id before resume or pause does anything
 * for that id. A later create for the same id refreshes the existing instance instead of replacing
 * it. Entries are never removed, so each id's host page stays referenced for as long as the group
 * lives.
 */
package com.yunos.tv.ut;

import com.ut.mini.IUTPageTrack;

import java.util.HashMap;
import java.util.Map;

public class FakeActivityGroup {
    /**
     * Ready-made values for the constructor's prefix; the id is appended to the prefix to form
     * each fake page name.
     */
    public static final String HOMESHELL_HOME_TAB_PAGE_PRE = "homeshellhome_chnl_";
    public static final String YINGSHI_HOME_TAB_PAGE_PRE = "yingshihome_chnl_";

    protected Map<String, FakeActivity> mProxyActivityGroup = new HashMap<String, FakeActivity>();
    protected String mFakePageNamePre;

    public FakeActivityGroup(String pre) {
        mFakePageNamePre = pre;
    }

    /**
     * id为用于区分于其他FakeActivity不同的参数, 此处对应tabId
     *
     * @param track   通常会是当前上下文的Activity
     * @param spm     通常也会使用Activity的spm参数
     * @param id      比如tab的所对应的唯一参数
     * @param spmval spm的值
     */
    public void onProxyActivityCreate(IUTPageTrack track, ISpm spm, String id, String spmval) {
        // id对应的fake保持生命周期,并充当mHostPage、mHostSpm的容器
        FakeActivity activity = mProxyActivityGroup.get(id);
        if (activity == null) {
            // The group prefix is passed as the previous page name, so getPageName returns prefix
            // plus id.
            activity = new FakeActivity(track, spm, mFakePageNamePre, id, spmval);
            mProxyActivityGroup.put(id, activity);
        } else {
            activity.refresh(track, spm, mFakePageNamePre, id, spmval);
        }
    }

    /**
     * 用于向UT上报页面出现事件
     *
     * @param id   通常为首页tab对应的unique string
     */
    public void onProxyActivityResume(String id) {
        FakeActivity proxy = mProxyActivityGroup.get(id);
        // Unknown ids are ignored silently, so a resume before the matching create reports
        // nothing.
        if (proxy != null) {
            proxy.onFakeResume();
        }
    }

    /**
     * 用于向UT上报页面消失事件
     *
     * @param id   通常为首页tab对应的unique string
     * @param preSpm 旧的spm值 比如 a2o4x.8348508.feedsdtl.c
     */
    public void onProxyActivityPause(String id, String preSpm) {
        FakeActivity proxy = mProxyActivityGroup.get(id);
        // As with resume, a pause for an id that was never created does nothing.
        if (proxy != null) {
            proxy.onFakePause(preSpm);
        }
    }
}
