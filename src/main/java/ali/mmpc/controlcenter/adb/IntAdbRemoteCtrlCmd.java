/*
 * Commands that take one int from the broadcast. Each constant overrides execute(int) and keeps
 * the logging stubs for the other forms.
 */
package ali.mmpc.controlcenter.adb;

import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.util.LoggerUtil;

import org.a.b.l;

public enum IntAdbRemoteCtrlCmd implements AdbRemoteCtrlCmd {

	/**
	 * Turns receive drop mode on and passes the broadcast's int through as the second argument.
	 * For example, key=30 calls setVideoRecvDropPackMode(true, 30).
	 */
	setRemoteRecvPacketLost	("m.recvpacket.lost") {
        @Override
        public final void execute(int arg1) {
            boolean enable = true;
            AvEngineCommand.setVideoRecvDropPackMode.execute(enable, arg1);
        }
    };

	public final static l logger = LoggerUtil.getLogger("mmpj_command");
	String cmdStr = "";

	IntAdbRemoteCtrlCmd(String cmdStr) {
		this.cmdStr = cmdStr;
	}

	@Override
	public void execute() {
		logger.debug("unimplements");
	}

	@Override
	public void execute(int arg1) {
		logger.debug("unimplements");
	}

	@Override
	public void execute(String arg1) {
		logger.debug("unimplements");
	}

	public String getCmdStr() {
		return this.cmdStr;
	}
}
