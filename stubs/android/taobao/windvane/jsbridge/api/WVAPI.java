/*
 * Stand-in for WindVane's built-in JS APIs (maker's SDK); this app's pages use only its own
 * plugins, so there is nothing to set up.
 */
package android.taobao.windvane.jsbridge.api;

public class WVAPI {
    public static void setup() {
    }
}
