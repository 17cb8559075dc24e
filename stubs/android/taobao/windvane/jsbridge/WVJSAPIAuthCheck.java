/*
 * Stand-in for WindVane's JS API permission check (maker's SDK).
 */
package android.taobao.windvane.jsbridge;

public interface WVJSAPIAuthCheck {
    boolean apiAuthCheck(String url, String obj, String methodName, String params);
}
