/*
 * Commands that take an int read from the broadcast extra. Each constant overrides only
 * execute(int); the other overloads fall back to the shared bodies, which just log. The one
 * command turns on video receive drop mode with the given value.
 */
package ali.mmpc.controlcenter;

import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.util.LoggerUtil;

import org.apache.log4j.Logger;

public enum IntAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {
    setRemoteRecvPacketLost("m.recvpacket.lost") {
        @Override
        public void execute(int lost) {
            AvEngineCommand.setVideoRecvDropPackMode.execute(true, lost);
        }
    }
    ;

    public static final Logger logger = LoggerUtil.getLogger("mmpj_command");
    /**
     * Action string that the filter registers and the receiver matches; the constructor sets it
     * once for each constant.
     */
    String cmdStr = "";

    @Override
    public void execute() {
        logger.debug("unimplements");
    }

    @Override
    public void execute(int arg) {
        logger.debug("unimplements");
    }

    @Override
    public void execute(String arg) {
        logger.debug("unimplements");
    }

    IntAdbRemoteCtrlCmd(String cmdStr) {
        this.cmdStr = cmdStr;
    }

    public String getCmdStr() {
        return cmdStr;
    }
}
