/*
 * Exposes the login and token services that AcctykBizBu implements.
 */
package com.yunos.tvhelper.acctyk.api;

/**
 * The Youku account, reached through AcctykApiBu.api().
 */
public interface IAcctykApi {
    AcctykPublic.IYkLogin ykLogin();

    AcctykPublic.IYkToken ykToken();
}
