/*
 * Stand-in for WindVane's internal error (maker's SDK).
 */
package android.taobao.windvane.webview;

public class WindVaneError extends Error {
    public WindVaneError(String msg) {
        super(msg);
    }
}
