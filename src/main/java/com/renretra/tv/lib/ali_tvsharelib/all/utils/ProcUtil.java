/*
 * Finds this process's name once and caches it, then compares it with the package name to tell the
 * main process from a named sub process. The name comes first from ActivityManager's running
 * processes, matched by pid. Failing that, it comes from /proc/<pid>/cmdline, which is also used
 * when SharelibCtx is not set yet. isInMainProc and isInSubProc read the package name, so they
 * need the context.
 */
package com.renretra.tv.lib.ali_tvsharelib.all.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import com.renretra.tv.lib.ali_tvsharelib.SharelibCtx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.io.FileInputStream;
import java.io.IOException;

/**
 * The name of this process, and whether it is the app's main process (named as the package) or
 * one of its sub processes ("package:name").
 */
public class ProcUtil {
    private static final String TAG = "ProcUtil";
    private static String mProcName;

    public static String getMyProcName() {
        // A failed lookup leaves the cache empty, so the next call tries again.
        if (!StrUtil.isValidStr(mProcName)) {
            mProcName = readProcName();
        }
        return mProcName;
    }

    public static boolean isInMainProc() {
        String name = getMyProcName();
        // For example, package p in process p:push answers false here and true for
        // isInSubProc("push").
        return StrUtil.isValidStr(name) && name.equals(SharelibCtx.ctx().getPackageName());
    }

    public static boolean isInSubProc(String subProc) {
        String name = getMyProcName();
        return StrUtil.isValidStr(name) && name.equals(SharelibCtx.ctx().getPackageName() + ":" + subProc);
    }

    private static String readProcName() {
        int pid = Process.myPid();
        if (SharelibCtx.haveCtx()) {
            ActivityManager am = (ActivityManager) SharelibCtx.ctx().getSystemService(Context.ACTIVITY_SERVICE);
            if (am != null && am.getRunningAppProcesses() != null) {
                for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                    if (info.pid == pid) {
                        return info.processName;
                    }
                }
            }
        }
        // fall back to the kernel's record of the command line
        FileInputStream in = null;
        try {
            in = new FileInputStream("/proc/" + pid + "/cmdline");
            // cmdline holds NUL-separated arguments; only the first, within 256 bytes, is used.
            byte[] buf = new byte[256];
            int len = in.read(buf);
            int end = 0;
            // Stops at the first NUL or at len. A read returning -1 leaves end at 0, so the method
            // answers null.
            while (end < len && buf[end] != 0) {
                ++end;
            }
            // trim drops any surrounding whitespace from the name.
            return (end > 0) ? new String(buf, 0, end, "UTF-8").trim() : null;
        } catch (IOException e) {
            LogEx.w(TAG, "read cmdline failed: " + e.toString());
            return null;
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    LogEx.w(TAG, "close failed: " + e.toString());
                }
            }
        }
    }
}
