/*
 * Acts as a stand-alone UT page for one part of a real screen, such as a tab, so that part is
 * reported as if it were its own Activity. FakeActivityGroup creates instances and updates them
 * through refresh. The page name and spm come from this object's own fields. Page properties and
 * TBS info are taken from the host page and host spm. onFakeResume and onFakePause send appear,
 * disappear and destroy events to UTPageHitHelper, and the pause path then makes the host page
 * appear again.
 */
package com.yunos.tv.ut;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.ut.mini.IUTPageTrack;
import com.ut.mini.UTAnalytics;
import com.ut.mini.UTPageHitHelper;
import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.util.Map;

/**
 * 用于合成一个Activity, 关键信息都是指定而来
 */
public class FakeActivity extends Activity implements IUTPageTrack, ISpm {
    protected static final String TAG = "FakeActivity";
    // 包含了此proxy Activity的真实Activity
    protected IUTPageTrack mHostPage;
    // 同时也需要代理其对应的Activity的Spm
    protected ISpm mHostSpm;

    protected String mId;
    protected String mSpm;
    protected String mPrePageName;

    /**
     * The constructor is package-private, so instances can only be created inside this package.
     */
    FakeActivity(IUTPageTrack track, ISpm hostSpm, String prePageName, String id, String spm) {
        mHostPage = track;
        mId = id;
        mSpm = spm;
        mHostSpm = hostSpm;
        mPrePageName = prePageName;
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "FakeActivity construct id:" + mId + " spm:" + mSpm);
        }
    }

    public void refresh(IUTPageTrack track, ISpm spm, String prePageName, String id, String spmValue) {
        if (mHostPage != track) {
            mHostPage = track;
        }
        if (mHostSpm != spm) {
            mHostSpm = spm;
        }
        // Each string field is replaced when it is null or differs ignoring case. A difference in
        // case only keeps the old value, and a null argument replaces a non-null field.
        if (mPrePageName == null || mPrePageName != null && false == mPrePageName.equalsIgnoreCase(prePageName)) {
            mPrePageName = prePageName;
        }
        if (mId == null || mId != null && false == mId.equalsIgnoreCase(id)) {
            mId = id;
        }
        if (mSpm == null || mSpm != null && false == mSpm.equalsIgnoreCase(spmValue)) {
            mSpm = spmValue;
        }
    }

    @Override
    public String getReferPage() {
        return null;
    }

    @Override
    public String getPageName() {
        // Example: prefix "yingshihome_chnl_" with id "12" gives "yingshihome_chnl_12"; with no
        // prefix the fallback is "chnl_12". A null id is appended as "null".
        if (!TextUtils.isEmpty(mPrePageName)) {
            return mPrePageName + mId;
        } else {
            return "chnl_" + mId;
        }
    }

    @Override
    public Map<String, String> getPageProperties() {
        // Returns null when there is no host page, instead of an empty map.
        if (mHostPage != null) {
            return mHostPage.getPageProperties();
        }
        return null;
    }

    @Override
    public String getSpm() {
        return mSpm;
    }

    @Override
    public TBSInfo getTBSInfo() {
        if (mHostSpm != null) {
            return mHostSpm.getTBSInfo();
        }
        return null;
    }

    public void onFakeResume() {
        try {
            // Any Throwable from the tracker is swallowed, so page reporting cannot break the
            // caller's lifecycle code.
            UTPageHitHelper.getInstance().pageAppear(this);
        } catch (Throwable t) {
        }
    }

    public void onFakePause(String preSpm) {
        String selectedTabSpm = mSpm;
        if (LogProviderProxy.isLoggable(Log.DEBUG)) {
            LogProviderProxy.d(TAG, "onPause preSpm:" + preSpm + " selectedTabSpm:" + selectedTabSpm);
        }
        try {
            // preSpm becomes spm_from and this page's own spm becomes spm_self, and these update
            // the fake page's properties.
            SpmNode spmNode = new SpmNode(preSpm, selectedTabSpm);
            // reset spm from/self info
            UTAnalytics.getInstance().getDefaultTracker().updatePageProperties(this, spmNode.getUpdateSpmProperties());

            // The order matters: properties are updated while this page is still current, then it
            // disappears and is destroyed, and only after that is the host page marked as
            // appearing.
            UTPageHitHelper.getInstance().pageDisAppear(this);
            UTPageHitHelper.getInstance().pageDestroyed(this);

            UTPageHitHelper.getInstance().pageAppear(mHostPage);
        } catch (Throwable t) {
        }
    }
}
