/*
 * Runs a multi-permission request one permission at a time on behalf of an IPermissionReq.
 * commitPermissionReq queues the permissions not yet granted. commitNextPermissionReq then works
 * on the head of that queue, either asking the system (REQUESTING) or letting the request object
 * show its own UI (WAITING_UI). onRequestPermissionsResult and onPermissionUiResp advance or trim
 * the queue and return to WORKING, and an empty queue ends the run with onFinished. One request
 * can be active per activity; a call made while not IDLE is logged and dropped.
 */
package com.yunos.tvhelper.ui.app.permission;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v7.app.AppCompatActivity;

import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionObserver;
import com.renretra.tv.lib.ali_tvsharelib.all.permission.PermissionUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef.IPermissionReq;
import com.yunos.tvhelper.ui.app.UiAppDef.PermissionUiOp;

import java.util.LinkedList;
import java.util.List;

public class BasePermissionActivity extends AppCompatActivity {
    /**
     * One code serves every request because only one permission is in flight at a time. Results
     * carrying any other code are ignored.
     */
    private static final int REQ_CODE_PERMISSON = 1;

    private IPermissionReq mReq;
    private Object[] mReqArgs;
    /**
     * Queue of still-ungranted permissions; index 0 is the one currently being asked about.
     */
    private List<String> mPermissions = new LinkedList<>();
    /**
     * IDLE means no request. WORKING means between steps. REQUESTING means the system dialog is
     * open. WAITING_UI means the request object's own UI is showing and a call to
     * onPermissionUiResp is awaited.
     */
    private Stat mStat = Stat.IDLE;

    private enum Stat {
        IDLE, WORKING, REQUESTING, WAITING_UI
    }

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // Destroying the activity drops any request in progress without calling onFinished.
        reset();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull final int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // A mismatch in request code, lengths, state or permission name is only logged; state and
        // queue are left as they were.
        boolean extraFail = false;
        if (requestCode != REQ_CODE_PERMISSON) {
            LogEx.w(tag(), "unexpected request code: " + requestCode);

            extraFail = true;
        } else if (permissions.length < 1 || grantResults.length < 1
                || permissions.length != grantResults.length) {
            LogEx.w(tag(), "invalid result length");

            extraFail = true;
        } else if (mStat != Stat.REQUESTING) {
            LogEx.w(tag(), "not in expected stat: " + mStat);

            extraFail = true;
        } else {
            // 边界检查, 防止逻辑有问题
            AssertEx.logic(mReq != null && !mPermissions.isEmpty());
            if (!permissions[0].equalsIgnoreCase(mPermissions.get(0))) {
                LogEx.w(tag(), "not requested permission");

                extraFail = true;
            }
        }

        if (!extraFail) {
            // PERMISSION_GRANTED is 0. Only the first entry is read because each request asks for
            // a single permission.
            if (0 == grantResults[0] /*PERMISSION_GRANTED*/) {
                // 授权成功, 继续下一个
                LogEx.i(tag(), "permission granted: " + mPermissions.get(0));

                // Observers are told as soon as a single permission is granted, not only at the
                // end of the run.
                PermissionObserver.getInst().notifyChanged();

                mPermissions.remove(0);
                mStat = Stat.WORKING;
                commitNextPermissionReq();
            } else {
                // 授权失败, 提示授权
                mStat = Stat.WAITING_UI;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions.get(0))) {
                    LogEx.w(tag(), "show rationale ui for: " + mPermissions.get(0));
                    mReq.onShowPermissionRationale(this, mPermissions.get(0));
                } else {
                    LogEx.w(tag(), "show denied ui for: " + mPermissions.get(0));
                    mReq.onPermissionDenied(this, mPermissions.get(0));
                }
            }
        }
    }

    public void commitPermissionReq(IPermissionReq req, Object... args) {
        AssertEx.logic(req != null);

        LogEx.i(tag(), "hit");

        if (mStat != Stat.IDLE) {
            LogEx.e(tag(), "unexpected stat: " + mStat + ", is duplicated called?");
            return;
        }

        mStat = Stat.WORKING;
        AssertEx.logic(mReq == null);
        mReq = req;
        AssertEx.logic(mReqArgs == null);
        mReqArgs = args;

        // Permissions that are already granted never enter the queue. If all are granted, the
        // queue stays empty and onFinished is called synchronously from this method.
        for (String p : mReq.getExpectedPermissions()) {
            if (PermissionUtil.isGranted(p)) {
                // 已授权
                LogEx.d(tag(), "permission already granted: " + p);
            } else {
                LogEx.i(tag(), "permission not granted: " + p);
                mPermissions.add(p);
            }
        }

        commitNextPermissionReq();
    }

    /**
     * 权限提示界面处理按钮点击后调用该方法, 驱动后续的权限请求
     */
    public void onPermissionUiResp(PermissionUiOp op) {
        AssertEx.logic(op != null);

        LogEx.i(tag(), "hit, op type: " + op);

        // Responses that arrive in any other state, such as a second tap, are ignored.
        if (Stat.WAITING_UI != mStat) {
            return;
        }

        boolean requestNow = false;
        // CANCEL empties the queue so the next step finishes. NEXT gives up on the head and moves
        // on. RETRY keeps the head and forces the system dialog even when a rationale would be
        // shown.
        if (PermissionUiOp.CANCEL == op) {
            mPermissions.clear();
        } else if (PermissionUiOp.NEXT == op) {
            mPermissions.remove(0);
        } else if (PermissionUiOp.RETRY == op) {
            requestNow = true;
        } else {
            AssertEx.logic(false);
            requestNow = true;
        }

        mStat = Stat.WORKING;
        commitNextPermissionReq(requestNow);
    }

    private void reset() {
        // 通用重置接口, 所以不检查stat
        LogEx.i(tag(), "hit");

        mReq = null;
        mReqArgs = null;
        mPermissions.clear();
        mStat = Stat.IDLE;
    }

    private void commitNextPermissionReq() {
        commitNextPermissionReq(false);
    }

    private void commitNextPermissionReq(boolean forceReq2System) {
        AssertEx.logic("unexpected stat: " + mStat, Stat.WORKING == mStat);

        if (mPermissions.isEmpty()) {
            // The outcome comes from re-querying PermissionUtil for the full expected list, not
            // from the steps taken during the run.
            boolean finalRet = PermissionUtil.isGranted(mReq.getExpectedPermissions());
            LogEx.i(tag(), "finish, is all granted: " + finalRet);

            IPermissionReq req2callback = mReq;
            Object[] args2callback = mReqArgs;

            // State is reset before the callback so that onFinished can start a new
            // commitPermissionReq without hitting the not-IDLE guard.
            reset();

            req2callback.onFinished(this, finalRet, args2callback);
        } else {
            LogEx.i(tag(), "request permission: " + mPermissions.get(0));
            // A head with no rationale to show goes to the system dialog directly. Otherwise the
            // custom UI is shown first, and RETRY forces the system dialog.
            if (forceReq2System || !ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions.get(0))) {
                mStat = Stat.REQUESTING;
                ActivityCompat.requestPermissions(this, new String[]{mPermissions.get(0)}, REQ_CODE_PERMISSON);
            } else {
                mStat = Stat.WAITING_UI;
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, mPermissions.get(0))) {
                    // 提示
                    LogEx.w(tag(), "show rationale ui for: " + mPermissions.get(0));
                    mReq.onShowPermissionRationale(this, mPermissions.get(0));
                } else {
                    // 提示
                    LogEx.w(tag(), "show denied ui for: " + mPermissions.get(0));
                    mReq.onPermissionDenied(this, mPermissions.get(0));
                }
            }
        }
    }
}
