/*
 * Sends each received broadcast to the first command whose action string equals the intent's
 * action. The no-argument, int and String enums are searched in that order, and any argument is
 * read from the extra named by FIRST_KEY. An action with no matching command is only logged.
 */
package ali.mmpc.controlcenter.adb;

import ali.mmpc.util.LoggerUtil;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.a.b.l;

public class AdbRemoteCtrlReceiver extends BroadcastReceiver {

    public final static l logger = LoggerUtil.getLogger("mmpj_command");

    /**
     * Name of the extra that carries the argument for both int and String commands.
     */
    public static final String FIRST_KEY = "key";

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        logger.debug("remotectl recv action=" + action);

        // Each loop returns on its first match, so an action string that also appears in a later
        // enum is never run there.
        for (VoidAdbRemoteCtrlCmd cmd : VoidAdbRemoteCtrlCmd.values()) {

            if (action.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                cmd.execute();
                return;
            }
        }

        for (IntAdbRemoteCtrlCmd cmd : IntAdbRemoteCtrlCmd.values()) {
            if (action.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                // A missing int extra yields 0, so m.recvpacket.lost sent without the key runs as
                // execute(0).
                cmd.execute(intent.getIntExtra(AdbRemoteCtrlReceiver.FIRST_KEY, 0));
                return;
            }
        }

        for (StringAdbRemoteCtrlCmd cmd : StringAdbRemoteCtrlCmd.values()) {
            if (action.equals(cmd.getCmdStr())) {
                logger.debug("excute cmd: " + cmd.toString());
                // getStringExtra returns null when the extra is absent, and that null is passed on
                // unchanged.
                cmd.execute(intent.getStringExtra(AdbRemoteCtrlReceiver.FIRST_KEY));
                return;
            }
        }

        logger.debug(action + " not has a corresponding cmd");
    }
}
