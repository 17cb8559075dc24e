/*
 * Hands out the three account services; AcctBizBu returns its singletons.
 */
package com.yunos.tvhelper.account.api;

/**
 * The Taobao account, reached through AcctApiBu.api().
 */
public interface IAcctApi {
    AcctPublic.ITbLogin tbLogin();

    AcctPublic.ITbAsoToken tbAsoToken();

    AcctPublic.ITbQrcodeLogin tbQrcodeLogin();
}
