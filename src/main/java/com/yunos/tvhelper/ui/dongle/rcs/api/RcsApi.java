package com.yunos.tvhelper.ui.dongle.rcs.api;

/**
 * Entry point of the dongle settings bundle, obtained through RcsApiBu.api().
 */
public interface RcsApi {

    // hint: this will not available until connection established
    RcsPublic.ISetting setting();

} // interface RcsApi
