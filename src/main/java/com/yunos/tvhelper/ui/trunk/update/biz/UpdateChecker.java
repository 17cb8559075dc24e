/*
 * Keeps one process-wide record of whether a newer app build exists, asking a remote update
 * service through the mtop request layer and telling registered listeners as the check moves
 * through its states. checkUpdate cancels any pending request, resets to idle, moves to checking
 * and sends the request. The shared callback then settles the state as update available, no update
 * or failed, and stores update info only in the first case. A newly registered listener
 * immediately gets the current state, and each move out of idle is broadcast to all listeners. The
 * singleton must be created before getInst is called, and listeners are expected to unregister
 * before it is freed.
 */
package com.yunos.tvhelper.ui.trunk.update.biz;

import android.os.Build;
import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.MtopPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateReq;
import com.yunos.tvhelper.ui.trunk.mtop.MtopAppUpdateResp;

import java.util.LinkedList;

public class UpdateChecker {
    private static UpdateChecker mInst;

    private LinkedList<UiTrunkDef.IUpdateCheckerListener> mListeners
            = new LinkedList<UiTrunkDef.IUpdateCheckerListener>();
    private UpdaterStat mStat = UpdaterStat.IDLE;
    private UiTrunkDef.AppUpdateInfo mUpdateInfo;
    private MtopPublic.IMtopListener<MtopAppUpdateResp> mMtopListener
            = new MtopPublic.IMtopListener<MtopAppUpdateResp>() {

        @Override
        public void onMtopSucc(MtopPublic.MtopBaseReq req, @NonNull MtopAppUpdateResp resp,
                MtopPublic.MtopDataSource source) {
            AssertEx.logic(UpdaterStat.CHECKING == mStat);
            AssertEx.logic(null == mUpdateInfo);

            // Only a strictly greater remote version code counts as an update; for example, remote
            // 12 against installed 12 gives NO_UPDATE.
            if (resp.version > LegoApp.verCode()) {
                mStat = UpdaterStat.UPDATE_AVAILABLE;
                mUpdateInfo = new UiTrunkDef.AppUpdateInfo(resp);
                LogEx.i(tag(), "have update info: " + mUpdateInfo);
            }
            else {
                mStat = UpdaterStat.NO_UPDATE;
                LogEx.i(tag(), "no update info");
            }

            notifyListeners();
        }

        @Override
        public void onMtopFailed(MtopPublic.MtopBaseReq req, MtopPublic.MtopErr err) {
            LogEx.e(tag(), "hit, err: " + err);
            AssertEx.logic(UpdaterStat.CHECKING == mStat);
            AssertEx.logic(null == mUpdateInfo);
            mStat = UpdaterStat.FAILED;
            notifyListeners();
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    public static void createInst() {
        AssertEx.logic(null == mInst);
        mInst = new UpdateChecker();
    }

    /**
     * The static reference is cleared before closing, so haveInst already returns false while
     * closeObj runs.
     */
    public static void freeInstIf() {
        if (null != mInst) {
            UpdateChecker inst = mInst;
            mInst = null;
            inst.closeObj();
        }
    }

    public static UpdateChecker getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private UpdateChecker() {
    }

    /**
     * Cancelling resets the state to idle without notifying anyone; listeners still registered are
     * logged and dropped, and the assertion then flags that they were left registered.
     */
    private void closeObj() {
        cancelCheckIf();

        if (!mListeners.isEmpty()) {
            for (UiTrunkDef.IUpdateCheckerListener it : mListeners) {
                LogEx.e(tag(), "remain item: " + it);
            }
            mListeners.clear();
            AssertEx.logic("should unregister all update listener", false);
        }
    }

    public void registerUpdateListener(UiTrunkDef.IUpdateCheckerListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated register", !mListeners.contains(listener));

        mListeners.add(listener);
        // A listener added late is told the current state at once, so it needs no separate query;
        // nothing is sent while idle.
        notifyOneListener(listener);
    }

    public void unregisterUpdateListenerIf(UiTrunkDef.IUpdateCheckerListener listener) {
        AssertEx.logic(null != listener);
        mListeners.remove(listener);
    }

    public void checkUpdate() {
        LogEx.i(tag(), "hit");
        // Cancelling first returns the state to idle and drops old info, which the next assertion
        // relies on, so calling this during a check restarts it.
        cancelCheckIf();
        AssertEx.logic(UpdaterStat.IDLE == mStat);
        mStat = UpdaterStat.CHECKING;
        notifyListeners();

        MtopAppUpdateReq req = new MtopAppUpdateReq();
        req.systemVersion = String.valueOf(Build.VERSION.SDK_INT);
        req.uuid = SupportApiBu.api().taid().getTaid();
        req.code = "tvassist";
        req.versionCode = LegoApp.verCode();
        req.versionName = LegoApp.verName();
        req.channelId = 0L;
        req.appVersion = LegoApp.verName();
        req.os = "android";
        req.modelName = "";
        // The result arrives through mMtopListener, the same object cancelCheckIf passes to
        // cancelReqIf.
        SupportApiBu.api().mtop().sendReq(req, MtopAppUpdateResp.class, mMtopListener);
    }

    public boolean isUpdateAvailable() {
        return UpdaterStat.UPDATE_AVAILABLE == mStat;
    }

    @NonNull
    public UiTrunkDef.AppUpdateInfo getUpdateInfo() {
        AssertEx.logic(UpdaterStat.UPDATE_AVAILABLE == mStat);
        AssertEx.logic(null != mUpdateInfo);
        return mUpdateInfo;
    }

    /**
     * Picks the beta title when the version name ends with "beta" in any letter case, such as
     * "2.1.0-Beta"; an update must be available because getUpdateInfo asserts it.
     */
    public String determineUpdatePromptTitle() {
        return LegoApp.ctx().getString(getUpdateInfo().verName.toLowerCase().endsWith(
                "beta") ? R.string.update_title_beta : R.string.update_title);
    }

    private void cancelCheckIf() {
        SupportApiBu.api().mtop().cancelReqIf(mMtopListener);
        mStat = UpdaterStat.IDLE;
        mUpdateInfo = null;
    }

    private void notifyListeners() {
        // Iterates over a snapshot so a listener can register or unregister during its callback
        // without disturbing the loop.
        Object objs[] = mListeners.toArray();

        for (Object obj : objs) {
            notifyOneListener((UiTrunkDef.IUpdateCheckerListener) obj);
        }
    }

    private void notifyOneListener(UiTrunkDef.IUpdateCheckerListener listener) {
        AssertEx.logic(null != listener);

        if (UpdaterStat.IDLE == mStat) { // do nothing
        }
        else if (UpdaterStat.CHECKING == mStat) {
            listener.onStartChecking();
        }
        else if (UpdaterStat.UPDATE_AVAILABLE == mStat) {
            AssertEx.logic(null != mUpdateInfo);
            listener.onUpdateAvailable();
        }
        else if (UpdaterStat.NO_UPDATE == mStat) {
            listener.onNoUpdate();
        }
        else if (UpdaterStat.FAILED == mStat) {
            listener.onCheckFailed();
        }
        else {
            AssertEx.logic(false);
        }
    }

    /**
     * IDLE holds before any check or after a cancel, and CHECKING holds while a request is out.
     * The other three are results that stay until the next check or cancel.
     */
    private enum UpdaterStat {
        IDLE, CHECKING, UPDATE_AVAILABLE, NO_UPDATE, FAILED
    }
}
