// Stub: stand-in for the maker's Baichuan trade SDK (not served): told how init ended.
package com.alibaba.baichuan.android.trade.callback;

public interface AlibcTradeInitCallback {
    void onSuccess();

    void onFailure(int code, String msg);
}
