/*
 * Interface for a page that reports its spm value and TBSInfo.
 */
package com.yunos.tv.ut;

/**
 * A page that carries its spm value and the TBS info of how it was reached.
 */
public interface ISpm {
    String getSpm();

    TBSInfo getTBSInfo();
}
