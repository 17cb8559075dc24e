package com.yunos.tvhelper.ui.dongle.pair.controller;

public interface IPageNavigator {
    /**
     * The boolean result tells the caller whether the receiver handled the request.
     */
    public boolean backToWifiInputPage();

    /**
     * @return  true if the BACK key has been consumed by the receiver. false otherwise.
     */
    boolean onBackPressed();
}
