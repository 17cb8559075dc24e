/*
 * Commands dispatched by action name, taking no argument, an int or a string.
 */
package ali.mmpc.controlcenter;

public interface AdbRemoteCtrlCmd {
    void execute();
    void execute(int arg);
    void execute(String arg);
}
