/*
 * Commands that take one String from the broadcast. Only execute(String) is overridden, so the
 * other forms just log.
 */
package ali.mmpc.controlcenter.adb;

import ali.mmpc.avengine.GlobalAv;
import ali.mmpc.util.LoggerUtil;

import org.a.b.l;

public enum StringAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {

	/**
	 * Hands the raw string to the audio engine's setParam. When GlobalAv has no audio engine yet,
	 * the command is logged and dropped instead of being called.
	 */
	setAuidoParam			("m.audio.param") {
		@Override
		public final void execute(String param) {
			logger.debug("setAuidoParam " + param);
            if (GlobalAv.getAudioEngine() == null) {
                logger.debug("audio engine is null");
            }
            else {
                GlobalAv.getAudioEngine().setParam(param);
            }
		}
	};

	public final static l logger = LoggerUtil.getLogger("mmpj_command");
	String cmdStr = "";

	StringAdbRemoteCtrlCmd(String cmdStr) {
		this.cmdStr = cmdStr;
	}

	@Override
	public void execute() {
		logger.debug("unimplements");
	}

	@Override
	public void execute(int param) {
		logger.debug("unimplements");
	}

	@Override
	public void execute(String param) {
		logger.debug("unimplements");
	}

	public String getCmdStr() {
		return this.cmdStr;
	}
}
