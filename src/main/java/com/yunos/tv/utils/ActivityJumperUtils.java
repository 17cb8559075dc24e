/*
 * Starts activities from a URI string or a ready Intent, adding TBSInfo tracking extras through
 * TBSInfo.addTbsInfo before each launch. For URIs it may first rewrite the scheme. A
 * yingshi_detail host then starts a fast-play path using cached CDN data; otherwise playlist hosts
 * trigger a history preload unless a system property is set. The outer variants build a new
 * TBSInfo whose tbsFrom is the caller's package and force FLAG_ACTIVITY_NEW_TASK. A null TBSInfo
 * throws only when SystemUtil.getDebug() is true, and launch failures are logged rather than
 * thrown.
 */
package com.yunos.tv.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.aliott.shuttle.data.ShuttlePreload;
import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.config.BusinessConfig;
import com.yunos.tv.dmode.AliTvConfig;
import com.yunos.tv.dmode.DModeManager;
import com.yunos.tv.feiben.ECdnData;
import com.yunos.tv.feiben.EM3u8;
import com.yunos.tv.feiben.FastPlayHelper;
import com.yunos.tv.feiben.FeiBenDataManager;
import com.yunos.tv.ut.TBSInfo;

import org.json.JSONObject;

public class ActivityJumperUtils {
    protected static String TAG = "ActivityJumperUtils";

    /**
     * Same as the five-argument form with a null from value.
     */
    public static void startActivityByUri(final Context context, final String uri, final TBSInfo tbsInfo, boolean addNewTaskFlag) {
        startActivityByUri(context, uri, tbsInfo, null, addNewTaskFlag);
    }

    public static void startActivityByUri(final Context context, String url, final TBSInfo tbsInfo, String from, boolean addNewTaskFlag) {
        // This check only fires when SystemUtil.getDebug() is true; in other builds a null tbsInfo
        // goes on to addTbsInfo. The toast shows the problem on screen before the exception is
        // thrown.
        if (null == tbsInfo && SystemUtil.getDebug()) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startActivityByUri tbsInfo must't be null");
            }
            Toast.makeText(context, "startActivityByUri tbsInfo must't be null", Toast.LENGTH_SHORT).show();
            throw new IllegalArgumentException("startActivityByUri tbsInfo must't be null");
        }
        try {
            if (AliTvConfig.getInstance().isDModeType() || url.startsWith("account_sdk://")) {
                url = DModeManager.replaceScheme(url);
            }
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // setFlags replaces all flags, but the intent was just created, so nothing is lost.
            if (addNewTaskFlag) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // Fast-play and preload failures are swallowed here so that the activity launch below
            // still happens.
            try {
                // Example: with host yingshi_detail and query id=A&video_id=B, videoId is A and
                // episodeId is B.
                if ("yingshi_detail".equals(uri.getHost())) {
                    String videoId = uri.getQueryParameter("id");
                    String programType = FeiBenDataManager.getInstance().getProgramType();
                    ECdnData cdnData = null;
                    // The CDN lookup needs a non-empty id; without one, m3u8 stays null and
                    // playFast receives null.
                    if (!TextUtils.isEmpty(videoId)) {
                        cdnData = FeiBenDataManager.getInstance().getCdnData(programType, videoId);
                    }
                    String episodeId = uri.getQueryParameter("video_id");
                    EM3u8 m3u8 = null;
                    if (cdnData != null) {
                        m3u8 = cdnData.m3u8;
                    }
                    // The JSON holds the URL after any scheme rewrite, and it is passed both as an
                    // object and as its string form.
                    JSONObject json = new JSONObject();
                    json.put("uri", url);
                    FastPlayHelper.playFast(videoId, episodeId, m3u8, "URI", json, json.toString(), programType, videoId);
                } else {
                    // Any non-empty value of the start_uri_set property turns the preload off.
                    String startUriSet = SystemProUtils.getComplianceSystemProperties("start_uri_set", "");
                    if (TextUtils.isEmpty(startUriSet)) {
                        if (null != uri && ("playlist".equals(uri.getHost()) || "yingshi_detail".equals(uri.getHost()))) {
                            JSONObject json = new JSONObject();
                            json.put("uri", url);
                            ShuttlePreload.getInstance().startPreloadHis(BusinessConfig.getApplication(), "URI", json, json.toString());
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The tracking extras go onto the same intent that is launched on the next line.
            TBSInfo.addTbsInfo(intent, tbsInfo, from);
            context.startActivity(intent);
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startActivityByUri1 error:" + e.toString());
            }
        }
    }

    /**
     * Builds a new TBSInfo from the caller's and sets tbsFrom on that new object, then launches
     * with FLAG_ACTIVITY_NEW_TASK.
     */
    public static void startOuterActivityByUri(final Context context, final String uri, final TBSInfo tbsInfo) {
        if (null == tbsInfo && SystemUtil.getDebug()) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startOuterActivityByUri tbsInfo must't be null");
            }
            Toast.makeText(context, "startOuterActivityByUri tbsInfo must't be null", Toast.LENGTH_SHORT).show();
            throw new IllegalArgumentException("startOuterActivityByUri tbsInfo must't be null");
        }

        try {
            TBSInfo outerTbsInfo = new TBSInfo(tbsInfo);
            outerTbsInfo.tbsFrom = context.getPackageName();

            startActivityByUri(context, uri, outerTbsInfo, true);
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startActivityByUri1 error:" + e.toString());
            }
        }
    }

    /**
     * This method has no debug null check and no try block, so any exception from building the
     * TBSInfo reaches the caller.
     */
    public static void startOuterActivityByIntent(final Context context, final Intent intent, final TBSInfo tbsInfo) {
        TBSInfo outerTbsInfo = new TBSInfo(tbsInfo);
        outerTbsInfo.tbsFrom = context.getPackageName();

        startActivityByIntent(context, intent, outerTbsInfo, true);
    }

    public static void startActivityByIntent(final Context context, final Intent intent, final TBSInfo tbsInfo, boolean addNewTaskFlag) {
        startActivityByIntent(context, intent, tbsInfo, null, addNewTaskFlag);
    }

    public static void startActivityByIntent(final Context context, final Intent intent, final TBSInfo tbsInfo, String from, boolean addNewTaskFlag) {
        if (null == tbsInfo && SystemUtil.getDebug()) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startActivityByIntent tbsInfo must't be null");
            }
            Toast.makeText(context, "startActivityByIntent tbsInfo must't be null", Toast.LENGTH_SHORT).show();
            throw new IllegalArgumentException("startActivityByIntent tbsInfo must't be null");
        }

        try {
            // The extras and flags are written into the caller's own Intent, and setFlags
            // overwrites any flags the caller had already set.
            TBSInfo.addTbsInfo(intent, tbsInfo, from);
            if (addNewTaskFlag) {
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }

            context.startActivity(intent);
        } catch (Exception e) {
            if (LogProviderProxy.isLoggable(Log.ERROR)) {
                LogProviderProxy.e(TAG, "startActivityByIntent " + e.toString());
            }
        }
    }
}
