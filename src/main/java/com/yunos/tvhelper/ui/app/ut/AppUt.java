/*
 * Builds a small Properties bag per navigation event, logs it, and commits it through the support
 * API's ut service under a fixed event name. The two methods differ only in the key and event
 * name.
 */
package com.yunos.tvhelper.ui.app.ut;

import android.net.Uri;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;

import java.util.Properties;

/**
 * UT events of the app's navigation: a URI handed to the system and a URL loaded in the app, each
 * with the place it came from.
 */
public class AppUt {

    private static final String TAG = "AppUt";

    public static void commitOpenUri(Uri uri, String from) {
        Properties props = new Properties();
        // Properties rejects null values, so String.valueOf turns a null uri into the text "null"
        // instead of throwing.
        props.setProperty("uri", String.valueOf(uri));
        props.setProperty("from", String.valueOf(from));
        LogEx.d(TAG, "open uri: " + props);
        SupportApiBu.api().ut().commitEvt("open_uri", props);
    }

    public static void commitLoadUrl(String url, String from) {
        Properties props = new Properties();
        props.setProperty("url", String.valueOf(url));
        // A null origin is likewise recorded as "null".
        props.setProperty("from", String.valueOf(from));
        LogEx.d(TAG, "load url: " + props);
        SupportApiBu.api().ut().commitEvt("load_url", props);
    }
}
