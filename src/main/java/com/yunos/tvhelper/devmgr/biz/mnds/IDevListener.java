/*
 * Callbacks fired when a discovered DnsDevInfo appears or goes away.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

public interface IDevListener {

    void onDevAdded(DnsDevInfo info);

    void onDevRemoved(DnsDevInfo info);

}
