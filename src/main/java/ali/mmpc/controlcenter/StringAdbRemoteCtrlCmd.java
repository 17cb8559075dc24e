/*
 * Commands that take a string extra from the broadcast. The one defined here passes the string to
 * the audio engine as a parameter. Overloads that a constant doesn't override only log.
 */
package ali.mmpc.controlcenter;

import ali.mmpc.avengine.GlobalAv;
import ali.mmpc.util.LoggerUtil;

import org.apache.log4j.Logger;

public enum StringAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {
    setAuidoParam("m.audio.param") {
        @Override
        public void execute(String param) {
            logger.debug("setAuidoParam "+param);
            // When no audio engine is present, the parameter is not applied and only a log line
            // records the call.
            if (GlobalAv.getAudioEngine() == null) {
                logger.debug("audio engine is null");
            } else {
                GlobalAv.getAudioEngine().setParam(param);
            }
        }
    };
    public static final Logger logger = LoggerUtil.getLogger("mmpj_command");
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

    StringAdbRemoteCtrlCmd(String cmdStr) {
        this.cmdStr = cmdStr;
    }

    /**
     * Used by both the filter and the receiver, so changing a constant's string changes the
     * broadcast action that triggers it.
     */
    public String getCmdStr() {
        return cmdStr;
    }
}
