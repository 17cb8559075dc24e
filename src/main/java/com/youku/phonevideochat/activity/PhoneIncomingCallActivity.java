/*
 * Runs the incoming video-call screen: caller details come from the intent extras, with a local
 * contact matched by phone number taking priority, and are shown as a round avatar and a title.
 * initView starts the ringtone, starts an RTC camera preview into a surface built in code, sets
 * the RING_PLAYING state and arms a timeout. The screen then ends on accept, reject, a remote
 * cancel event or the timeout. The fields bundle, mRoomId and mFromUser feed the accept, reject
 * and event paths, and isAccetp tells onStop whether to tear the RTC engine down.
 */
package com.youku.phonevideochat.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.youku.phonevideochat.R;
import com.youku.phonevideochat.base.BaseActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.utils.APPConstants;
import com.youku.phonevideochat.utils.GlideCircleTransform;
import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.CallingRTCUtils;
import com.youku.videochatbase.utils.CommonUtils;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.accs.ACCSEventType;
import com.youku.videochatsdk.mtop.MTopSDK;
import com.youku.videochatsdk.utils.CountTimer;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.videocall.UserInfo;
import com.youku.videochatsdk.videocall.VideoCall;

import java.util.ArrayList;
import java.util.HashMap;

import mtopsdk.common.util.StringUtils;

import org.webrtc.sdk.SophonSurfaceView;

public class PhoneIncomingCallActivity extends BaseActivity implements
        View.OnClickListener{

    /**
     * Used only for logging in jumpCallActivity; every other log line in this class uses its own
     * fixed tag.
     */
    private static String TAG = "PhoneIncomingCallActivity";
    private ImageView mImageView;

    /**
     * Intent extras kept for the whole screen: posted with the accept and reject events, merged
     * into the calling screen's extras and used to write the call record. When they are null,
     * jumpCallActivity and onRejectToDB return without doing anything.
     */
    private Bundle bundle;

    private ImageView rejectBtn;
    private ImageView videoAcceptBtn;

    private String mPhone;
    private String mTitle;
    private String mHeadUrl;
    private String mRoomId;
    private String mFromUser;
    /**
     * Set only by the accept click, before finish; onStop reads it so an accepted call leaves the
     * RTC engine running instead of leaving the channel and destroying the engine.
     */
    private boolean isAccetp = false;
    private LinearLayout bigVideoViewLayout;
    /**
     * Surface created in code and added to the layout; initView hands it to
     * initRTCEngineAndStartPreview as the preview target.
     */
    private SophonSurfaceView bigVideoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.phone_incoming_call);
        VCLog.d("ottvideochatsdk", " PhoneIncomingCallActivity onCreate");
        // initIntentData must run first because initView reads mHeadUrl and mTitle to fill the
        // header.
        initIntentData();
        initView();
    }


    private void initIntentData() {
        bundle = getIntent().getExtras();

        if (bundle != null) {
            mPhone = bundle.getString("phone");
            mRoomId = bundle.getString("roomId");
            mFromUser = bundle.getString("vc_from");

            // A local contact overrides the caller name and avatar sent in the extras; only
            // without one are fromName and fromAvatar used.
            ContactRecord contactRecord = ContactManager.getInstance().getContactInfoByPhone(mPhone);
            if (contactRecord != null) {
                mTitle = contactRecord.getNickName();
                mHeadUrl = contactRecord.getAvatarUrl();
            } else {
                mHeadUrl = (String) bundle.get("fromAvatar");
                mTitle = (String) bundle.get("fromName");
            }

            // Title falls back from the nickname or fromName to the phone number, then to a fixed
            // unknown-caller label; for example no contact, an empty fromName and phone "123" give
            // the title "123".
            if (StringUtils.isEmpty(mTitle)) {
                mTitle = StringUtils.isEmpty(mPhone) ? "未知来电" : mPhone;
            }

            // Turns the default drawable into a resource URI so Glide can load it like any other
            // URL.
            if (StringUtils.isEmpty(mHeadUrl)) {
                mHeadUrl = CommonUtils.getResourcesUri(this, R.drawable.dial_detail_info_default);
            }
        }
    }

    private void initView() {
        //头像url、昵称
        mImageView = (ImageView) findViewById(R.id.phone_incoming_top_header_image);

        // Repeats the default for the case where the extras were null and initIntentData set
        // nothing; isBlank also catches a URL made only of spaces.
        if (StringUtils.isBlank(mHeadUrl))
            mHeadUrl = CommonUtils.getResourcesUri(this, R.drawable.dial_detail_info_default);

        setImage(this, mHeadUrl);

        TextView titleTextView = (TextView) findViewById(R.id.phone_incoming_top_user_name);

        // With a blank title the text already in the layout stays.
        if (!StringUtils.isBlank(mTitle))
            titleTextView.setText(mTitle);

        videoAcceptBtn = (ImageView) findViewById(R.id.phone_incoming_accept);
        rejectBtn = (ImageView) findViewById(R.id.phone_incoming_reject);
        videoAcceptBtn.setOnClickListener(this);
        rejectBtn.setOnClickListener(this);

        // onClick casts each clicked view's tag to Integer and branches on it, so every view given
        // this listener needs an Integer tag.
        videoAcceptBtn.setTag(R.id.phone_incoming_accept);
        rejectBtn.setTag(R.id.phone_incoming_reject);
        bigVideoViewLayout = (LinearLayout) findViewById(R.id.phone_coming_big_video);
        bigVideoView = new SophonSurfaceView(getApplicationContext());
        // Colour 0 is fully transparent, so the surface adds no background of its own.
        bigVideoView.setBackgroundColor(0);
        bigVideoViewLayout.addView(bigVideoView);
        // Ring, preview, RING_PLAYING state and timeout are all started here; each exit path
        // (click, remote event, timeout, onStop) undoes some of them.
        RingPlayer.getInstance().startRing(this);
        VideoCall.getInstance().initRTCEngineAndStartPreview(bigVideoView);
        VideoCall.getInstance().setUserState(UserInfo.RING_PLAYING);
        VCLog.d("ottvideochatsdk", " PhoneIncomingCallActivity initView setUserState UserInfo.RING_PLAYING");
        startTimeOut();
    }

    @Override
    protected void onStop() {
        super.onStop();
        VCLog.d("ottvideochatsdk", "onStop setUserState STATE_IDLE ");
        // Without an accept, leaving the screen returns the user to idle and leaves and destroys
        // the RTC engine started in initView; the ring is released either way.
        if (!isAccetp) {
            VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
            VCLog.d("ottvideochatsdk", " PhoneIncomingCallActivity onStop setUserState UserInfo.STATE_IDLE");
            VideoCall.getInstance().leaveChannel();
            VideoCall.getInstance().destoryEngine();
        }
        RingPlayer.getInstance().release();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        VCLog.d("ottvideochatsdk", " PhoneIncomingCallActivity onDestroy");
        // Cancels a pending timeout so its callback cannot finish a screen that is already gone.
        CountTimer.getInstance().removeTimeOut();
    }

    /**
     * The same default drawable is shown while loading and on failure; CenterCrop runs before the
     * circle transform, so the image is cropped to fill before it is cut round.
     */
    private void setImage(Context context, String url) {
        Glide.with(context)
                .load(url)
                .placeholder(R.drawable.dial_detail_info_default)
                .error(R.drawable.dial_detail_info_default)
                .transform(new CenterCrop(context), new GlideCircleTransform(context))
                .into(mImageView);
    }

    @Override
    public void onClick(View v) {
        int switchbtn = (Integer) v.getTag();

        if (switchbtn == R.id.phone_incoming_accept) {
            // Accept order matters: isAccetp is set before jumpCallActivity and finish, so the
            // onStop that follows skips engine teardown and the calling screen keeps the engine.
            EventKit.getGlobalInstance().post(new Event("incoming_call_accept", bundle), true);
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("spm-cnt", "a2o4r.b36337622.1_1.1");
            params.put("yt_id", AliRtcPassport.getInstance().getYtid());
            params.put("yt_name", AliRtcPassport.getInstance().getYtName());
            UTManager.instance().sendRequestToUT("videochat_conv_mob",
                    2101, "clk_conv", params);
            isAccetp = true;
            jumpCallActivity(bundle);
            VCLog.d("ottvideochatsdk", "i agree invite");
            MTopSDK.agreeInvite(mRoomId, mFromUser, null);
        } else if (switchbtn == R.id.phone_incoming_reject) {
            // Reject writes the missed-call record first, then rejects through VideoCall and sets
            // idle, posts the reject event and tells the server through rejectInvite.
            onRejectToDB(bundle);
            onReject();
            EventKit.getGlobalInstance().post(new Event("incoming_call_reject", bundle), true);
            VCLog.d("ottvideochatsdk", "i reject invite");
            MTopSDK.rejectInvite(mRoomId, mFromUser, null);

            UTManager.instance().sendRequestToUT("incomingCall",
                    2101, "click_reject", null);
        }
        // Both branches end here, so the timeout is cancelled and the screen closes after either
        // click.
        CountTimer.getInstance().removeTimeOut();
        finish();
    }

    @Override
    public String[] getSubscribeEventTypes() {
        return new String[]{
                ACCSEventType.ACCS_UPDATE_TIME.getEvent(),
                ACCSEventType.ACCS_CANCEL_INVITE.getEvent(),
                ACCSEventType.ACCS_CANCEL_ANSWER.getEvent(),
                ACCSEventType.ACCS_ROOM_DESTROY.getEvent()};
    }

    @Override
    public void onEvent(Event event) {
        if (event.eventType == ACCSEventType.ACCS_UPDATE_TIME.getEvent()) {
            // nothing to do on time updates
        } else if (event.eventType == ACCSEventType.ACCS_CANCEL_INVITE.getEvent() || event.eventType == ACCSEventType.ACCS_ROOM_DESTROY.getEvent()) {
            CountTimer.getInstance().removeTimeOut();
            RingPlayer.getInstance().release();
            VCLog.d("ottvideochatsdk", "PhoneIncomingCallActivity onEvent setUserState STATE_IDLE ");
            VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
            onRejectToDB(bundle);
            sendMessage("calling_update_record_info", new Bundle());
            finish();
        } else if (event.eventType == ACCSEventType.ACCS_CANCEL_ANSWER.getEvent()) {
            Bundle param = (Bundle) event.param;

            if (param != null) {
                String originalNotifyMsgType = param.getString("originalNotifyMsgType");

                if (!StringUtils.isEmpty(originalNotifyMsgType)) {
                    String info = null;

                    switch (originalNotifyMsgType) {
                        case "agree_invite":
                            info = getString(R.string.other_dev_invited);
                            break;
                        case "reject_invite":
                            info = getString(R.string.other_dev_reject);
                            break;
                    }

                    if (info != null)
                        Toast.makeText(this, info, Toast.LENGTH_SHORT).show();
                }
            }

            VCLog.d("ottvideochatsdk", "PhoneIncomingCallActivity onEvent2 setUserState STATE_IDLE ");
            VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
            onRejectToDB(bundle);
            finish();
        }
    }

    @Override
    public String getPage() {
        return "PhoneIncomingCallActivity";
    }

    /**
     * 60000 is passed to CountTimer; when it fires, invitedTimeOutAction ends the screen.
     */
    private void startTimeOut() {
        CountTimer.getInstance().startTimeOut(60000, new CountTimer.TimeOut() {
            @Override
            public void timeOut() {
                invitedTimeOutAction();
            }
        });
    }

    /**
     * Timeout only clears the timer, sets idle and finishes; no call record is written, and onStop
     * then releases the ring and engine because isAccetp is false.
     */
    private void invitedTimeOutAction() {
        CountTimer.getInstance().removeTimeOut();
        VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
        VCLog.d("ottvideochatsdk", "PhoneIncomingCallActivity PhoneIncomingCallActivityinvitedTimeOutAction setUserState STATE_IDLE ");
        finish();
    }

    /**
     * Builds the calling screen's extras: isCalled true, callType RECOVERY_FROM_INCOMING and a
     * contact_record, then putAll copies every incoming extra on top, so an incoming key with the
     * same name would replace these values.
     */
    private void jumpCallActivity(Bundle bundle) {
        if (bundle == null) {
            VCLog.d(TAG, "jumpCallActivity bundle is null");
            return;
        }

        // State moves to VIDEO_CHATING before the calling screen is started.
        VideoCall.getInstance().setUserState(UserInfo.VIDEO_CHATING);
        VCLog.d("ottvideochatsdk", " PhoneIncomingCallActivity jumpCallActivity setUserState UserInfo.VIDEO_CHATING");
        Bundle bundleIn = new Bundle();
        bundleIn.putBoolean("isCalled", true);
        bundleIn.putInt("callType", APPConstants.RECOVERY_FROM_INCOMING);
        VCLog.d(TAG, "jumpCallActivity phone : " + bundle.getString("phone"));
        ContactRecord contactRecord = ContactManager.getInstance().getContactInfoByPhone(bundle.getString("phone"));
        if (contactRecord != null) {
            // phoneDate joins the phone number and the current millis with an underscore; phone
            // "123" at 1000 gives "123_1000", and dialDate gets the same millis.
            String dialDate = String.valueOf(System.currentTimeMillis());
            contactRecord.setPhoneDate(contactRecord.getPhoneNo() + "_" + dialDate);
            contactRecord.setDialDate(dialDate);
            contactRecord.setDialOut(DialTypeStatus.DIAL_TYPE_IN);
            String rtcUserId = (String) bundle.get("fromRtcUserId");
            contactRecord.setId(CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId));
            contactRecord.setRtcUserId(rtcUserId);
            if (contactRecord != null) {
                bundleIn.putParcelable("contact_record", contactRecord);
            }
            bundleIn.putAll(bundle);
            DialUtils.startActvity(this, PhoneCallingActivity.class, bundleIn);
        } else {
            contactRecord = new ContactRecord(bundle.getString("phone"));
            contactRecord.setDialOut(DialTypeStatus.DIAL_TYPE_IN);
            String rtcUserId = (String) bundle.get("fromRtcUserId");
            contactRecord.setId(CallingRTCUtils.callingConvertRTCUserIdToUid(rtcUserId));
            contactRecord.setRtcUserId(rtcUserId);
            contactRecord.setCity((String) bundle.get("city"));
            contactRecord.setProvince((String) bundle.get("province"));
            contactRecord.setAvatarUrl((String) bundle.get("fromAvatar"));
            contactRecord.setNickName((String) bundle.get("fromName"));
            // Address is set only when city or province is non-empty, in city-then-province order;
            // city "A" with a null province gives "A null", since null strings concatenate as the
            // word null.
            if (!TextUtils.isEmpty(contactRecord.getCity()) || !TextUtils.isEmpty(contactRecord.getProvince())) {
                contactRecord.setAddress(contactRecord.getCity() + " " + contactRecord.getProvince());
            }
            bundleIn.putParcelable("contact_record", contactRecord);
            bundleIn.putAll(bundle);
            DialUtils.startActvity(this, PhoneCallingActivity.class, bundleIn);
        }
    }

    /**
     * Rejects through the RTC layer with the room and caller from the extras and returns the user
     * to idle; the server-side rejectInvite is sent separately by onClick.
     */
    private void onReject() {
        VideoCall.getInstance().rejectCall(mRoomId, mFromUser);
        VideoCall.getInstance().setUserState(UserInfo.STATE_IDLE);
        VCLog.d("ottvideochatsdk", "PhoneIncomingCallActivity onReject setUserState STATE_IDLE ");
    }

    /**
     * Appends one incoming record with status DIAL_STATUS_TYPE_NG under the current passport ytid;
     * name, avatar, id and address come from a local contact if found, otherwise from the extras.
     */
    public void onRejectToDB(Bundle extras) {
        if (extras == null)
            return;

        String phone = extras.getString("phone", "");
        ContactRecord mContact = new ContactRecord(phone);
        mContact.setDialOut(DialTypeStatus.DIAL_TYPE_IN);
        mContact.setDialStatus(DialTypeStatus.DIAL_STATUS_TYPE_NG);
        mContact.setDialDate(String.valueOf(System.currentTimeMillis()));
        mContact.setPhoneNo(phone);
        ContactRecord localRecord = ContactManager.getInstance()
                .getContactInfoByPhone(mContact.getPhoneNo());
        if (localRecord != null) {
            // Province comes before city here, with empty parts replaced by ""; both empty give
            // the single space " ".
            mContact.setAddress((TextUtils.isEmpty(localRecord.getProvince())?"":localRecord.getProvince()) + " " + (TextUtils.isEmpty(localRecord.getCity())?"":localRecord.getCity()));
            mContact.setNickName(TextUtils.isEmpty(localRecord.getNickName())?"":localRecord.getNickName());
            mContact.setAvatarUrl(TextUtils.isEmpty(localRecord.getAvatarUrl())?"":localRecord.getAvatarUrl());
            mContact.setId(TextUtils.isEmpty(localRecord.getId())?"":localRecord.getId());
        } else {
            mContact.setAvatarUrl(extras.getString("fromAvatar", ""));
            mContact.setNickName(extras.getString("fromName", ""));
            mContact.setProvince(extras.getString("province", ""));
            mContact.setCity(extras.getString("city", ""));
            mContact.setAddress((TextUtils.isEmpty(mContact.getProvince())?"":mContact.getProvince()) + " " + (TextUtils.isEmpty(mContact.getCity())?"":mContact.getCity()));
        }

        ArrayList<ContactRecord> list = new ArrayList<>();
        list.add(mContact);
        DialRecordManager.getInstance().addRecord(
                AliRtcPassport.getInstance().getYtid(), list);
    }
}
