package com.youku.android.mws.provider.account;

/**
 * The account service injected through AccountProxy.
 */
public interface Account {
}
