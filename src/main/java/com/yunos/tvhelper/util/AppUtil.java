/*
 * Looks up this app's entry among the running processes: by package name to get its importance,
 * and by pid to get its name.
 */
package com.yunos.tvhelper.util;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.os.Process;

import java.util.List;

public class AppUtil {

    public static int getAppImportance(Context ctx) {

        int importance = -1;

        ActivityManager am = (ActivityManager)ctx.getSystemService(Context.ACTIVITY_SERVICE);
        List<RunningAppProcessInfo> pi = am.getRunningAppProcesses();

        for (RunningAppProcessInfo iter : pi) {
            // Matches only the process named exactly after the package, so a secondary process
            // such as pkg:remote is not matched; with no match the result stays -1.
            if (iter.processName.equals(ctx.getPackageName())) { // my process name
                importance = iter.importance;
                break;
            }
        }

        return importance;

    }

     public static String getMyProcessName(Context ctx) {
         String processName = "";
         int pid = Process.myPid();

         ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
         List<RunningAppProcessInfo> pi = am.getRunningAppProcesses();

         for (RunningAppProcessInfo iter : pi) {
             if (iter.pid == pid) {
                 processName = iter.processName;
                 break;
             }
         }

         // Returns an empty string when no running process has this pid.
         return processName;
     }

}
