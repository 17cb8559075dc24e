/*
 * Turns ACCS invite events from the global event bus into an incoming-call screen. init stores the
 * context and subscribes the singleton to the invite event type. onEvent hands the event's Bundle
 * to inviteAction. That method answers busy when a call is already in progress, drops the invite
 * when no user is logged in, and otherwise starts PhoneIncomingCallActivity with the bundle as
 * extras. init, or setContext, must run before an invite arrives, because that context starts the
 * activity.
 */
package com.youku.phonevideochat.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.youku.phonevideochat.activity.PhoneIncomingCallActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatsdk.accs.ACCSEventType;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.videocall.VideoCall;

public class AccsJobProcess implements ISubscriber {

    private final static String TAG = "AccsJobProcess";
    private Context mContext;

    private AccsJobProcess() {

    }

    public static AccsJobProcess getInstance() {
        return AccsJobProcess.SingleHolder.INSTANCE;
    }

    /**
     * Holder-class singleton: the JVM creates INSTANCE once, when getInstance first touches this
     * class.
     */
    private static class SingleHolder {
        private static final AccsJobProcess INSTANCE = new AccsJobProcess();
    }

    public void init(Context context) {
        this.mContext = context;
        register();
    }

    public void setContext(Context context) {
        this.mContext = context;
    }

    /**
     * 订阅ACCS事件
     */
    private void register() {
        EventKit.getGlobalInstance().subscribe(this, getSubscribeEventTypes(), 1, true, 5);
    }


    private String[] getSubscribeEventTypes() {
        return new String[]{ACCSEventType.ACCS_INVITE.getEvent()};
    }

    @Override
    public void onEvent(Event event) {
        VCLog.d(TAG, "onDataAction msgType : " + event.eventType);
        if (event.eventType.equals(ACCSEventType.ACCS_INVITE.getEvent())) {
            // Invite events are expected to carry a Bundle; a null param reaches inviteAction,
            // which logs and drops it.
            Bundle bundle = (Bundle) event.param;
            inviteAction(bundle);
        }
    }

    private void inviteAction(Bundle bundle) {
        VCLog.d("ottvideochatsdk", "inviteAction ");
        if (bundle == null) {
            VCLog.e("inviteAction bundle is null.");
            return;
        }
        String roomId = bundle.getString("roomId");
        String vc_from = bundle.getString("vc_from");
        String phone = bundle.getString("phone");
        VideoCall videoCall = VideoCall.getInstance();
        // The busy check comes before the login check, so a busy reply is sent for the room even
        // when no user is logged in.
        if (videoCall.isBusy()) {
            videoCall.busyCall(roomId, vc_from);
            VCLog.d("ottvideochatsdk", "inviteAction is busy");
            return;
        }

        if (!AliRtcPassport.getInstance().isLogin()){
            VCLog.e("ottvideochatsdk","isLogin is false");
            return;
        }

        VCLog.d(TAG, "inviteAction phone : " + phone);
        Intent intent = new Intent(mContext, PhoneIncomingCallActivity.class);
        // Needed because mContext need not be an Activity, and starting an activity from a
        // non-Activity context requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The whole invite bundle, including roomId, vc_from and phone, is passed on to the
        // incoming-call screen.
        intent.putExtras(bundle);
        mContext.startActivity(intent);
    }


}
