/*
 * Builds a filter that matches every action string declared by the three command enums, so one
 * receiver catches them all. A constant added to any of those enums has its action registered here
 * automatically.
 */
package ali.mmpc.controlcenter.adb;

import ali.mmpc.util.LoggerUtil;

import android.content.IntentFilter;

import org.a.b.l;

public class AdbRemoteCtrlIntentFilter extends IntentFilter {
    public final static l logger = LoggerUtil.getLogger("mmpj_command");

    public AdbRemoteCtrlIntentFilter() {
        for (VoidAdbRemoteCtrlCmd cmd : VoidAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }

        for (IntAdbRemoteCtrlCmd cmd:IntAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }

        for (StringAdbRemoteCtrlCmd cmd:StringAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }

    }
}
