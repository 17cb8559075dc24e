/*
 * Entry contract for the interactive-marketing module: an availability check plus observer, yay
 * and now-playing accessors.
 */
package com.yunos.tvhelper.interactivemarketing.api;

public interface IImktApi {

    ImktPublic.IImktObserver observer();

    boolean isImktAvailable();

    ImktPublic.IImktYay yay();

    ImktPublic.IImktNowplaying nowplaying();

}
