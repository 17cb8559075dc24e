/*
 * Stand-in for WindVane's web view (maker's SDK): android.webkit.WebView with the WindVane JS
 * bridge. A page calls window.WindVane.call(plugin, action, params, onSuccess, onFailure); the
 * call reaches the plugin registered under that name in WVPluginManager, and the plugin's answer
 * comes back through WVCallBackContext to the page's callback.
 */
package android.taobao.windvane.webview;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.taobao.windvane.jsbridge.WVApiPlugin;
import android.taobao.windvane.jsbridge.WVCallBackContext;
import android.taobao.windvane.jsbridge.WVPluginManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import org.json.JSONObject;

public class WVWebView extends WebView {
    static final String BRIDGE_NAME = "__WindVane__";

    static final String BRIDGE_JS = "(function(){if(window.WindVane&&window.WindVane.__native)return;"
            + "var cbs={},seq=0;window.WindVane={__native:true,"
            + "call:function(obj,method,params,succ,fail){var id=String(++seq);cbs[id]={s:succ,f:fail};"
            + BRIDGE_NAME + ".call(obj,method,typeof params==='string'?params:JSON.stringify(params||{}),id);},"
            + "onResult:function(id,ok,data){var c=cbs[id];if(!c)return;delete cbs[id];var d;"
            + "try{d=JSON.parse(data);}catch(e){d=data;}var f=ok?c.s:c.f;if(f)f(d);}};})();";

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    public WVWebView(Context context) {
        super(context);
        init();
    }

    public WVWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
        setWebViewClient(new WVWebViewClient(getContext()));
        addJavascriptInterface(new Bridge(), BRIDGE_NAME);
    }

    /**
     * Runs script in the page, ignoring its value.
     */
    public void evaluateJavascript(String script) {
        if (null != script && script.startsWith("javascript:")) {
            script = script.substring("javascript:".length());
        }
        evaluateJavascript(script, null);
    }

    public void injectBridge() {
        evaluateJavascript(BRIDGE_JS, null);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * Runs one bridge call on the main thread: the plugin answers through the callback, an
     * unknown plugin or action fails it.
     */
    public void dispatchCall(String obj, String method, String params, String callbackId) {
        WVCallBackContext cb = new WVCallBackContext(this, callbackId);
        WVApiPlugin plugin = WVPluginManager.createPlugin(obj, getContext(), this);
        if (null == plugin) {
            cb.error("{\"ret\":\"HY_NO_HANDLER\"}");
            return;
        }
        if (!plugin.execute(method, params, cb)) {
            cb.error("{\"ret\":\"HY_NO_HANDLER\"}");
        }
    }

    public void onCallResult(final String callbackId, final boolean ok, final String json) {
        final String js = "window.WindVane&&window.WindVane.onResult(" + JSONObject.quote(callbackId)
                + "," + ok + "," + JSONObject.quote(json) + ");";
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                evaluateJavascript(js, null);
            }
        });
    }

    private class Bridge {
        @JavascriptInterface
        public void call(final String obj, final String method, final String params, final String callbackId) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    dispatchCall(obj, method, params, callbackId);
                }
            });
        }
    }
}
