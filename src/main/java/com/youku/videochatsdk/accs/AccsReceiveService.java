/*
 * Receives ACCS channel callbacks from the TaoBaseService base class and logs each one. Bind,
 * unbind, send, response and data callbacks are passed on unchanged to the ACCSJob singleton.
 * Connect and disconnect events are passed on only when the connection is in-app and its host is
 * one of AccsClientConfig.DEFAULT_CENTER_HOSTS. Those same events also set the static
 * isDefaultAccsConnected flag. IAccsResponse is a listener type whose instance is held in a static
 * field through setIAccsResponse.
 */
package com.youku.videochatsdk.accs;

import com.taobao.accs.AccsClientConfig;
import com.taobao.accs.base.TaoBaseService;
import com.taobao.accs.utl.ALog;
import com.youku.videochatsdk.utils.VCLog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

public class AccsReceiveService extends TaoBaseService {

    private static final String TAG = "AccsReceiveService";

    /**
     * 是否连接成功
     */
    public static boolean isDefaultAccsConnected = true;



    /**
     * body: 是数据内容
     */
    public interface IAccsResponse {
        public void onData(String toPhoneList, String userId,String body);

        public void onResponse(String userId,int code,String body);

    }

    /**
     * Static, so one listener serves the whole process, and each call to setIAccsResponse replaces
     * the previous one.
     */
    private static IAccsResponse mResponse;

    public static void setIAccsResponse(IAccsResponse iResponse) {
        mResponse = iResponse;
    }



    @Override
    public void onBind(String s, int i, ExtraInfo extraInfo) {
        ALog.d(TAG, "onBind", "serviceId", s, "errorCode", i);
        ACCSJob.getInstance().onBind(s, i, extraInfo);

    }

    @Override
    public void onUnbind(String s, int i, ExtraInfo extraInfo) {
        ALog.d(TAG, "onUnbind", "serviceId", s, "errorCode", i);
        ACCSJob.getInstance().onUnbind(s, i, extraInfo);
    }

    @Override
    public void onSendData(String s, String s1, int i, ExtraInfo extraInfo) {
        ALog.d(TAG, "onSendData", "serviceId", s, "dataId", s1, "errorCode", i);
        ACCSJob.getInstance().onSendData(s, s1, i, extraInfo);
    }

    @Override
    public void onResponse(String dataId, String s1, int code, byte[] bytes,
            ExtraInfo extraInfo) {
        ALog.d(TAG, "onResponse", "serviceId", dataId, "dataId", s1, "errorCode", code);
        ACCSJob.getInstance().onResponse(dataId, s1, code, bytes, extraInfo);
    }


    @Override
    public void onData(String s, String userId, String dataId, byte[] data, ExtraInfo extraInfo) {
        ALog.d(TAG, "onData", "serviceId", s, "dataId", dataId);
        ACCSJob.getInstance().onData(s, userId, dataId, data, extraInfo);

    }

    @Override
    public void onConnected(ConnectInfo connectInfo) {
        ALog.d(TAG, "onConnected", "host", connectInfo.host, "isInapp", connectInfo.isInapp);
        try {
            // The host must parse as a full URL with a scheme. Otherwise MalformedURLException is
            // logged, the event is not forwarded and the flag keeps its old value.
            URL url = new URL(connectInfo.host);
            List<String> accsList = Arrays
                    .asList(AccsClientConfig.DEFAULT_CENTER_HOSTS);
            // Only the host part is compared, so scheme and port do not matter. A connection to
            // any other host, or one that is not in-app, is ignored and never reaches ACCSJob.
            if (accsList.contains(url.getHost()) && connectInfo.isInapp) {
                isDefaultAccsConnected = true;
                ACCSJob.getInstance().onConnected(connectInfo);
            }
        }catch (MalformedURLException e) {
            VCLog.e(TAG,"onConnected exception : " + e.getMessage());
        }
    }

    @Override
    public void onDisconnected(ConnectInfo connectInfo) {
        ALog.e(TAG, "onDisconnected", "host", connectInfo.host, "isInapp", connectInfo.isInapp,
               "errorCode", connectInfo.errorCode, "errorDetail", connectInfo.errordetail);
        try {
            URL url = new URL(connectInfo.host);
            List<String> accsList = Arrays
                    .asList(AccsClientConfig.DEFAULT_CENTER_HOSTS);
            // Same check as in onConnected, so disconnects from non-default or non-in-app
            // connections leave the flag true and are not forwarded.
            if (accsList.contains(url.getHost()) && connectInfo.isInapp) {
                isDefaultAccsConnected = false;
                ACCSJob.getInstance().onDisconnected(connectInfo);
            }


        }catch (MalformedURLException e) {
            VCLog.e(TAG,"onDisConnected exception : " + e.getMessage());
        }
    }
}
