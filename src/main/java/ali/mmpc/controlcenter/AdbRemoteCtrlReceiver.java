/*
 * Dispatches a received broadcast to the command whose action string equals the intent's action.
 * It searches the no-argument, int and string command enums in that order. An int command gets the
 * int extra under "key" and a string command gets the string extra under the same key. An action
 * with no matching command is only logged.
 */
package ali.mmpc.controlcenter;

import ali.mmpc.util.LoggerUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.apache.log4j.Logger;

public class AdbRemoteCtrlReceiver extends BroadcastReceiver {
    public static final Logger logger = LoggerUtil.getLogger("mmpj_command");
    public static final String FIRST_KEY = "key";

    @Override
    public void onReceive(Context context, Intent intent) {
        String recvAction = intent.getAction();
        logger.debug("remotectl recv action="+recvAction);
        for (VoidAdbRemoteCtrlCmd cmd:VoidAdbRemoteCtrlCmd.values()) {
            if (recvAction.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                cmd.execute();
                // Returns at the first match, so an action string shared by two enums would run
                // only the one searched first.
                return;
            }
        }
        for (IntAdbRemoteCtrlCmd cmd:IntAdbRemoteCtrlCmd.values()) {
            if (recvAction.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                // A missing extra yields 0, so sending m.recvpacket.lost without a "key" value
                // runs the command with 0.
                cmd.execute(intent.getIntExtra(FIRST_KEY, 0));
                return;
            }
        }
        for (StringAdbRemoteCtrlCmd cmd:StringAdbRemoteCtrlCmd.values()) {
            if (recvAction.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                cmd.execute(intent.getStringExtra(FIRST_KEY));
                return;
            }
        }
        logger.debug(recvAction+" not has a corresponding cmd");
    }
}
