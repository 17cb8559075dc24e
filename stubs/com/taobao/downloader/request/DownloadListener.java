// Stub: small working replacement for the maker's downloader SDK (not served). Progress of a download batch.
package com.taobao.downloader.request;

public interface DownloadListener {
    interface NetworkLimitCallback {
        void hasChangeParam(boolean changed);
    }

    void onDownloadFinish(String url, String filePath);

    void onDownloadError(String url, int errorCode, String msg);

    void onDownloadProgress(int percent);

    void onDownloadStateChange(String url, boolean downloading);

    void onNetworkLimit(int network, Param param, NetworkLimitCallback callback);

    void onFinish(boolean allSuccess);
}
