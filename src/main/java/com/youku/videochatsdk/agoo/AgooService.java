/*
 * Handles Agoo push service callbacks for errors, registration, unregistration and incoming
 * messages. Each callback only writes the received identifiers or message contents to the log
 * under the "ottvideochatsdk" tag.
 */
package com.youku.videochatsdk.agoo;

import android.content.Context;
import android.content.Intent;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.youku.videochatsdk.utils.VCLog;

public class AgooService extends TaobaoBaseIntentService {
    private static final String TAG = "AgooService";
    @Override
    protected void onError(Context context, String s) {
        VCLog.d("ottvideochatsdk","AgooService onError errorId = " + s);
    }

    @Override
    protected void onRegistered(Context context, String s) {
        VCLog.d("ottvideochatsdk","AgooService onRegistered registrationId = " + s);
    }

    @Override
    protected void onUnregistered(Context context, String s) {
        VCLog.d("ottvideochatsdk","AgooService onUnregistered registrationId = " + s);
    }

    /**
     * 消息消费时，触发的回调（eg: 展示通知）
     */
    @Override
    protected void onMessage(Context context, Intent intent) {
        // The message id and body are read from the "id" and "body" intent extras. If an extra is
        // absent, getStringExtra returns null and the log line shows "null".
        String messageId = intent.getStringExtra("id");
        String messageBody = intent.getStringExtra("body");
        VCLog.d("ottvideochatsdk"," AgooService  onMessage messageId = "  + messageId);
        VCLog.d("ottvideochatsdk"," AgooService  onMessage message = "  + messageBody);
    }

}
