/*
 * Builds an intent filter that accepts the action string of every constant in the three command
 * enums. A receiver registered with this filter then gets each command that the enums declare.
 */
package ali.mmpc.controlcenter;

import ali.mmpc.util.LoggerUtil;

import android.content.IntentFilter;

import org.apache.log4j.Logger;

public class AdbRemoteCtrlIntentFilter extends IntentFilter {
    public static final Logger logger = LoggerUtil.getLogger("mmpj_command");

    /**
     * A constant added to any enum gets its action here automatically, so this filter and the
     * receiver's lookup always cover the same actions.
     */
    public AdbRemoteCtrlIntentFilter() {
        for (VoidAdbRemoteCtrlCmd cmd : VoidAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }
        for (IntAdbRemoteCtrlCmd cmd : IntAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }
        for (StringAdbRemoteCtrlCmd cmd : StringAdbRemoteCtrlCmd.values()) {
            this.addAction(cmd.getCmdStr());
        }
    }
}
