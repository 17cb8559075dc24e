/*
 * Single access point to the support services; each getter returns one service interface declared
 * in a matching *Public holder class.
 */
package com.yunos.tvhelper.support.api;

public interface ISupportApi {
    UtPublic.IUt ut();
    MtopPublic.IMtoper mtop();
    TaidPublic.ITaid taid();
    SecguardPublic.ISecguard secguard();
    MtopPublic.ITvhSysinfo tvhSysinfo();
    AusPublic.IAus aus();
    OrangePublic.IOrange orange();
    AppCfgPublic.IAppCfg appcfg();
    ConfigCenterPublic.IConfigCenter configCenter();
    RelayPublic.IRelay relay();
}
