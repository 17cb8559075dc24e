/*
 * Stand-in for WindVane's chrome client (maker's SDK): the platform's WebChromeClient.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.webkit.WebChromeClient;

public class WVWebChromeClient extends WebChromeClient {
    public WVWebChromeClient() {
    }

    public WVWebChromeClient(Context context) {
    }
}
