/*
 * Declares how other bundles open the video pages. These are the home page, a detail page by video
 * id or by global program id, and the user's play log, collection and history lists. Every call
 * starts from the given activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;
import android.support.annotation.Nullable;

/**
 * Pages of the video bundle (com.yunos.tvhelper.ui.hotmovie.UiHotMovieBu), reached through UiApiBu.
 */
public interface IUiApi_hotmovie {

    /**
     * The video home page; movieId, when given, is the video to tell of (notifyMovieName).
     */
    void open(Activity activity, @Nullable String movieId, String notifyMovieName);

    /**
     * The detail page of a video; devPkgName is the TV player app to play it in, empty for any.
     */
    void openDetail(Activity activity, String movieId, String devPkgName);

    /**
     * An overload of openDetail that also passes isFromRpm.
     */
    void openDetail(Activity activity, String movieId, String devPkgName, boolean isFromRpm);

    /**
     * The detail page of a program known by its global program id and episode (seqId), as the
     * interactive marketing player reports it.
     */
    void openGlobalDetail(Activity activity, String glbProgId, String seqId);

    void openUserPlayLog(Activity activity);

    void openCollect(Activity activity);

    void openHistory(Activity activity);
}
