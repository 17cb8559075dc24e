/*
 * Opens a matching controller screen when InputBoost reports the current app. A single instance,
 * made by createInst and released by freeInstIf, registers for InputBoost client events. Each
 * reported package is looked up through AppSupportSim, and the result listener starts the activity
 * for the first recognised simulator name. When no name is recognised, it asks GameStore about the
 * package and starts the joystick screen for a type value of 1. Nothing is launched if the lookup
 * fails or this app is not in the foreground.
 */
package com.yunos.tvhelper.remotecontrol;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;

import com.yunos.tvhelper.ui.gamestore.model.GameInfo;
import com.yunos.tvhelper.ui.gamestore.model.GameStore;
import com.yunos.tvhelper.util.AppUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.appstore.http.AsHttp_AppSupportSim_Resp;
import com.yunos.tvhelper.appstore.pub.AppSupportSim;
import com.yunos.tvhelper.inputboost.InputBoostClient;
import com.yunos.tvhelper.inputboost.InputBoostThreadUtil;
import com.yunos.tvhelper.joystick.JoystickActivity;
import com.yunos.tvhelper.remotemouse.RemoteMouseActivity;
import com.yunos.tvhelper.sensorstick.SensorStickActivity;

import java.util.ArrayList;
import java.util.List;

public class RcAutoLauncher {
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Asserts that no instance exists yet, so a second call without freeInstIf fails the
     * assertion.
     */
    public static void createInst(Context ctx) {
        AssertEx.logic(null == mInst);
        mInst = new RcAutoLauncher(ctx);
    }

    public static void freeInstIf() {
        if (null != mInst) {
            // The static is cleared before closeObj, so getInst no longer hands out the instance
            // being torn down.
            RcAutoLauncher bak = mInst;
            mInst = null;

            bak.closeObj();
        }
    }

    public static RcAutoLauncher getInst() {
        AssertEx.logic(null != mInst);
        return mInst;
    }

    public static boolean haveInst() {
        return null != mInst;
    }

    private RcAutoLauncher(Context ctx) {
        LogEx.i(tag(), "hit");

        mCtx = ctx;
        // The listener stays registered until closeObj removes it.
        InputBoostThreadUtil.getRemoteThreadUtil().registerListener(mIbCb);
    }

    private void closeObj() {
        LogEx.i(tag(), "hit");

        // Cancels a pending lookup and drops the context. The GameStore callback checks for this
        // null context before launching.
        AppSupportSim.getInst().cancelFetchIf(mFetchAppSimListener);
        InputBoostThreadUtil.getRemoteThreadUtil().unRegisterListener(mIbCb);

        mCtx = null;
    }

    private Context mCtx;

    private static RcAutoLauncher mInst;

    private InputBoostClient.Callback mIbCb = new InputBoostClient.Callback() {
        @Override
        public void onClientConnect(int status) {
        }

        @Override
        public void onClientApp(String pkg) {
            LogEx.i(tag(), "hit, current app: " + pkg);

            // Each reported package starts a new lookup, whose result comes back to
            // mFetchAppSimListener.
            AppSupportSim.getInst().fetchAppSimulator(pkg, mFetchAppSimListener);
        }

        @Override
        public void onClientClose(int status) {
        }

        @Override
        public void onClientMsg(int what, String msg) {
        }

        @Override
        public void onClientStatus(int status) {
        }
    };

    private AppSupportSim.IFetchAppSimListener mFetchAppSimListener = new AppSupportSim.IFetchAppSimListener() {
        @Override
        public void onResult(String pkg, AsHttp_AppSupportSim_Resp resp) {
            // A null response means the lookup failed, so nothing is launched.
            if (null == resp) {
                LogEx.e(tag(), "fetch support simulator for " + pkg + " failed");
                return;
            }

            // Skips launching unless this app's process is in the foreground.
            int appImportance = AppUtil.getAppImportance(mCtx);
            if (appImportance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                LogEx.w(tag(), "app not in foreground, importance: " + appImportance);
                return;
            }

            Intent newIntent;
            boolean hasStartActivity = false;

            // Names match case-insensitively and unknown names are skipped; only the first known
            // name starts an activity.
            for (String iter : resp.simulatorNameList) {
                LogEx.i(tag(), "pkg: " + pkg + ", support simulator: " + iter);

                newIntent = null;

                if (iter.equalsIgnoreCase("steeringwheel"))
                    newIntent = new Intent(mCtx, RemoteMouseActivity.class);
                else if (iter.equalsIgnoreCase("gamepad"))
                    newIntent = new Intent(mCtx, JoystickActivity.class);
                else if (iter.equalsIgnoreCase("motionpad"))
                    newIntent = new Intent(mCtx, SensorStickActivity.class);

                if (null != newIntent) {
                    hasStartActivity = true;

                    // NEW_TASK lets the stored context start an activity even when it is not an
                    // activity itself.
                    newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mCtx.startActivity(newIntent);

                    break; // 一旦启动了一个activity，就返回
                }
            } // for

            if (hasStartActivity)
                return;

            // 未找到支持的模拟器，转而向 GameStore 查询该应用的类型
            ArrayList<String> pkgs = new ArrayList<>();
            pkgs.add(pkg);

            // Fallback, reached only when no listed name matched; the query covers this one
            // package.
            GameStore.getInstance().queryAppInfo(pkgs, new GameStore.QueryAppInfoCallback() {
                @Override
                public void onQueryDone(List<GameInfo> gameInfos) {
                    // The instance may have been closed while the query ran.
                    if (null == mCtx)
                        return;

                    // Only the first returned entry is checked, so an empty list or any other type
                    // value launches nothing.
                    if (gameInfos.size() > 0 && gameInfos.get(0).mType == 1) {
                        Intent newIntent = new Intent(mCtx, JoystickActivity.class);
                        newIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        mCtx.startActivity(newIntent);
                    }
                }

                @Override
                public void onQueryError() {
                }
            });
        }
    };
}
