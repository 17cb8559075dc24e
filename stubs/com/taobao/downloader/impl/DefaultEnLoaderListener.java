// Stub: small working replacement for the maker's downloader SDK (not served). Hears one queued request finish.
package com.taobao.downloader.impl;

public class DefaultEnLoaderListener {
    public void onCompleted(boolean isSuccess, long errorCode, String url) {
    }
}
