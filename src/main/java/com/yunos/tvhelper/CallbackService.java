/*
 * Receives ACCS channel callbacks through TaoBaseService and only logs them. None of the overrides
 * act on the data they receive. Connection, bind and incoming-data events log their arguments,
 * with ConnectInfo and ExtraInfo rendered as JSON by fastjson. The other events log a bare marker.
 * The onCreate, onDestroy, onConnected and onDisconnected overrides call the superclass first; the
 * bind, unbind, data, send and response overrides do not.
 */
package com.yunos.tvhelper;

import com.alibaba.fastjson.JSON;
import com.taobao.accs.base.TaoBaseService;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class CallbackService extends TaoBaseService {

    /**
     * The tag is asked of LogEx on every call rather than cached in a field.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        LogEx.d(tag(), "hit");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogEx.d(tag(), "hit");
    }

    @Override
    public void onConnected(ConnectInfo info) {
        super.onConnected(info);
        LogEx.d(tag(), "hit, connect info " + JSON.toJSONString(info));
    }

    @Override
    public void onDisconnected(ConnectInfo info) {
        super.onDisconnected(info);
        LogEx.d(tag(), "hit");
    }

    @Override
    public void onBind(String serviceId, int errorCode, TaoBaseService.ExtraInfo extraInfo) {
        LogEx.d(tag(), "hit, service id: " + serviceId + ", err: " + errorCode
                + ", info: " + JSON.toJSONString(extraInfo));
    }

    @Override
    public void onUnbind(String s, int i, TaoBaseService.ExtraInfo extraInfo) {
        LogEx.d(tag(), "hit");
    }

    @Override
    public void onData(String serviceId, String userId, String dataId, byte[] bytes, TaoBaseService.ExtraInfo extraInfo) {
        // The payload is turned into a String with the platform default charset before logging.
        LogEx.i(tag(), "hit, service id: " + serviceId + ", user id: " + userId + ", data id: " + dataId
                + ", info: " + JSON.toJSONString(extraInfo));
        // The whole payload is logged, whatever its size.
        LogEx.i(tag(), "data: " + new String(bytes));
    }

    @Override
    public void onSendData(String s, String s1, int i, TaoBaseService.ExtraInfo extraInfo) {
        LogEx.d(tag(), "hit");
    }

    @Override
    public void onResponse(String s, String s1, int i, byte[] bytes, TaoBaseService.ExtraInfo extraInfo) {
        LogEx.d(tag(), "hit");
    }
}
