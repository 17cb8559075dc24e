/*
 * A command run with no argument, an int or a String.
 */
package ali.mmpc.controlcenter.adb;

public interface AdbRemoteCtrlCmd {
	void execute();
	void execute(int arg1);
	void execute(String arg1);
}
