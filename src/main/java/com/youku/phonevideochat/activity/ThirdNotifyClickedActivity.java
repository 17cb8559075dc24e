/*
 * Turns a tapped push notification into an incoming-call screen. The agoo base activity hands the
 * notification intent to onMessage, which parses the "body" extra as JSON, reads the call data
 * from its exts.body object and the optional fromPhoneInfo inside it, and copies the fields into a
 * Bundle. It then starts the home activity, then the incoming-call activity with that Bundle, and
 * finishes itself.
 */
package com.youku.phonevideochat.activity;

import android.content.Intent;
import android.os.Bundle;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.taobao.agoo.BaseNotifyClickActivity;
import com.youku.videochatsdk.utils.VCLog;

public class ThirdNotifyClickedActivity extends BaseNotifyClickActivity {
    private static final String TAG = "ThirdNotifyClickedActivity";
    /**自定义测试通知点击界面*/
    private static final String PRE_NOTIFY = "测试通知点击界面 内容: ";

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        VCLog.d(TAG,"ThirdNotifyClickedActivity onCreate");
    }

    @Override
    protected void onDestroy() {
        VCLog.d(TAG,"ThirdNotifyClickedActivity onDestroy");
        super.onDestroy();
    }

    /**
     * 解析通知消息，打开来电界面
     * @param intent intent内部包含了所有的消息详情
     */
    @Override
    public void onMessage(Intent intent) {
        //intent.getStringExtra("body")包含了主动推送的消息详情

        Intent aIntent = new Intent(this, PhoneIncomingCallActivity.class);
        String messageBody = intent.getStringExtra("body");
        VCLog.d(TAG, " onMessage = " + messageBody);

        // The call data is read two levels down: the pushed JSON must carry an "exts" object whose
        // "body" object holds roomId, from, fromAvatar, fromName and fromRtcUserId.
        JSONObject messageObject = JSON.parseObject(messageBody);
        JSONObject extsObject = messageObject.getJSONObject("exts");
        JSONObject rtcInfoObject = extsObject.getJSONObject("body");

        JSONObject fromPhoneInfo = rtcInfoObject.getJSONObject("fromPhoneInfo");

        VCLog.d(TAG,"ThirdNotifyClickedActivity onMessage");
        Bundle cBundle = new Bundle();
        cBundle.putString("roomId",rtcInfoObject.getString("roomId"));
        // The sender is stored under the key "vc_from", not "from", so the receiving screen must
        // read that key.
        cBundle.putString("vc_from",rtcInfoObject.getString("from"));
        cBundle.putString("fromAvatar",rtcInfoObject.getString("fromAvatar"));
        cBundle.putString("fromName",rtcInfoObject.getString("fromName"));
        cBundle.putString("fromRtcUserId",rtcInfoObject.getString("fromRtcUserId"));

        // fromPhoneInfo is optional; when it is absent, city, province and phone are all put as
        // empty strings rather than left out.
        cBundle.putString("city",fromPhoneInfo != null ? fromPhoneInfo.getString("city") : "");
        cBundle.putString("province",fromPhoneInfo != null ? fromPhoneInfo.getString("province") : "");
        cBundle.putString("phone",fromPhoneInfo != null ? fromPhoneInfo.getString("phone") : "");
        aIntent.putExtras(cBundle);

        // Home is started before the call screen so the call screen lands on top and going back
        // from it reaches home.
        startHomeActivit();
        startActivity(aIntent);
        // Finishing keeps this notification-handling activity out of the back stack once both
        // screens are launched.
        finish();
    }

    private void startHomeActivit() {
        startActivity(new Intent(this, PhoneHomeActivity.class));
    }
}
