/*
 * Implements a phone-number dial pad. The twelve buttons listed in mNumBtnId feed onClick, which
 * appends a digit with 3-4-4 space grouping, deletes the last character, or starts a call. To
 * start a call, the code strips spaces, validates the number through DialUtils and resolves it to
 * a user record through DialJudgeUserInfo. It then asks AliRtcPassport to check login and holds
 * the record in mContactRecord until PassportCallback reports a bind success and launches
 * PhoneCallingActivity. mIsVisibleToUser, set by setUserVisibleHint, decides whether that callback
 * is acted on.
 */
package com.youku.phonevideochat.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.passportLogin.RtcPassportCallback;
import com.youku.phonevideochat.utils.APPConstants;
import com.youku.phonevideochat.vcListener.VCMessage;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.utils.DialJudgeUserInfo;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;
import com.youku.videochatsdk.vcUpdateDevice.VCRTCDeviceInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class PhoneDialFragment extends BaseFragment implements View.OnClickListener, VCMessage, RtcPassportCallback {

    public static final String TAG = PhoneDialFragment.class.getName();

    /**
     * Shows the typed number, including its grouping spaces; it is null until initView runs, so
     * getInputText, deleteText and setInputText check it for null.
     */
    private TextView mDialInputTeleNumber;
    private RelativeLayout.LayoutParams mDialViewLayoutParams;

    /**
     * Record waiting for login confirmation; checkPassportLoginBind sets it and PassportCallback
     * clears it once the call screen is launched.
     */
    private ContactRecord mContactRecord;

    /**
     * Gates PassportCallback, so login results that arrive while this page is not the visible one
     * are ignored.
     */
    private boolean mIsVisibleToUser = false;

    /**
     * Order matters: for the first ten entries the list index equals the digit, so onClick turns
     * indexOf into the digit typed. The delete and call buttons sit at positions 10 and 11 and are
     * handled by id instead.
     */
    ArrayList<Integer> mNumBtnId = new ArrayList<>(Arrays.asList(
            R.id.party_text_0, R.id.party_text_1, R.id.party_text_2, R.id.party_text_3,
            R.id.party_text_4, R.id.party_text_5, R.id.party_text_6, R.id.party_text_7,
            R.id.party_text_8, R.id.party_text_9, R.id.party_text_delete, R.id.start_call_btn
    ));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mAddrView = inflater.inflate(R.layout.phone_layout_dail, container, false);
        VCLog.d(TAG, "onCreateView");

        initView(mAddrView);
        // The device configuration check runs only if the account is already logged in when the
        // view is created.
        initDeviceUpdate();

        return mAddrView;
    }



    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        VCLog.d(TAG, "setUserVisibleHint hidden : " + isVisibleToUser);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void initDeviceUpdate() {
        if (AliRtcPassport.getInstance().isLogin()) {
            //检测设备配置信息
            VCRTCDeviceInfo.getInstance().init();
        }
    }

    private void initView(View view) {
        // ut dial
        HashMap<String, String> params = new HashMap<String, String>();
        // Exposure event for the dial page, tagged with the current account's id and name; it is
        // sent on every view creation.
        params.put("spm-cnt","a2o4r.b35211624.1_1.1");
        params.put("yt_id", AliRtcPassport.getInstance().getYtid());
        params.put("yt_name", AliRtcPassport.getInstance().getYtName());
        UTManager.instance().sendRequestToUT("videochat_dial_mob",
                2201, "exp_videochat_mob", params);
        // Buttons missing from the inflated layout are skipped instead of failing.
        for (Integer id : mNumBtnId) {
            View btnView = view.findViewById(id);
            if (btnView != null) {
                btnView.setOnClickListener(this);
            }
        }
        mDialInputTeleNumber = (TextView) view.findViewById(R.id.dial_input_text);
    }

    private void onRejectToast(Bundle bundle) {
        if (bundle == null) {
            return;
        }

        ArrayList<ContactRecord> list = bundle.getParcelableArrayList("dial_record_list");
        if (list != null && list.size() == 1) {
            ContactRecord contactRecord = list.get(0);
            if (contactRecord != null) {
                if (DialTypeStatus.DIAL_STATUS_TYPE_NG.equals(contactRecord.dialStatus)) {
                    DialUtils.showToast(getActivity(), "对方无人接听, 请稍后点击最近通话重拨!");
                }
            }
        }
    }

    @Override
    public String[] getSubscribeEventTypes() {
        // Event names this fragment subscribes to; handleMessageFrag only logs them.
        return new String[]{"contact_add_address_update",
                "calling_update_record_info",
                "incoming_call_reject",
                "incoming_call_accept"};
    }

    @Override
    public void handleMessageFrag(String from, Bundle bundle) {
        VCLog.d("AddressFragment", "handleMessageFrag  from : " + from);
    }

    @Override
    public void vcMessage(String from, String message, Bundle bundle) {

    }

    private void checkPassportLoginBind(ContactRecord contactRecord) {
        VCLog.d(TAG, "checkPassportLoginBind");
        // Registration comes before checkYoukuLogin so the listener is in place whenever the
        // result arrives.
        mContactRecord = contactRecord;
        AliRtcPassport.getInstance().registerLoginChangedListener(this);
        AliRtcPassport.getInstance().checkYoukuLogin();
    }

    @Override
    public void PassportCallback(int type, String message) {
        VCLog.d(TAG, "PassportCallback result : " + type + " ,msg : " + message);

        // Returning here leaves the listener registered, so a later result received while visible
        // can still finish the pending dial.
        if (!mIsVisibleToUser) {
            return;
        }
        // Once visible, one result is consumed and the listener removed. Success with a pending
        // record launches the call, and any other type shows an error toast.
        AliRtcPassport.getInstance().unregisterLoginChangedListener(this);
        if (type == AliRtcPassport.TAG_MSG_TYPE_BIND_SUCCESS) {
            if (mContactRecord != null) {
                jumpToChatActivity(mContactRecord);
                // Cleared so that a later bind-success result cannot redial the same record.
                mContactRecord = null;
            }
        } else {
            DialUtils.showToast(getActivity(), "登录失败");
        }
    }

    private void jumpToChatActivity(ContactRecord contactRecord) {
        // Click event for starting a conversation, carrying the same page and account tags as the
        // exposure event.
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("spm-cnt","a2o4r.b35211624.1_1.1");
        params.put("yt_id", AliRtcPassport.getInstance().getYtid());
        params.put("yt_name", AliRtcPassport.getInstance().getYtName());
        UTManager.instance().sendRequestToUT("videochat_dial_mob",
                2101, "clk_conv", params);
        Intent chatActivityIntent = new Intent(getContext(), PhoneCallingActivity.class);
        Bundle bundle = new Bundle();
        // Extras for the call screen: isCalled is false here, callType names the dial pad as the
        // source, userIds carries the resolved user id and dial_record the whole record.
        bundle.putBoolean("isCalled", false);
        bundle.putInt("callType", APPConstants.CALL_FROM_DIAL);
        bundle.putString("userIds", contactRecord.id);
        bundle.putParcelable("dial_record", contactRecord);
        chatActivityIntent.putExtras(bundle);
        startActivity(chatActivityIntent);
    }

    @Override
    public void onClick(View view) {
        if (view == null) {
            return;
        }
        // indexOf on the boxed view id gives the button's position, and positions 0 to 9 type that
        // digit; the separate id check below handles delete and call.
        int index = mNumBtnId.indexOf(view.getId());
        if (index >= 0 && index <= 9) {
            setInputText(String.valueOf(index));
        }
        int id = view.getId();
        if (id == R.id.party_text_delete) {
            deleteText();
        } else if (id == R.id.start_call_btn) {
            dialOk();
        }
    }

    private void clearText() {
        DialUtils.setViewText(mDialInputTeleNumber, "");
        // Pixels, matching getDimensionPixelSize; an empty field goes back to the larger
        // digit size.
        mDialInputTeleNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                getResources().getDimensionPixelSize(R.dimen.party_digital_text_size));
    }

    private void deleteText() {
        // trim drops a trailing grouping space first. From "138 0" one press leaves "138 ", and
        // the next press trims that to "138" and cuts it to "13".
        String forDeleteText = getInputText().trim();
        if (!TextUtils.isEmpty(forDeleteText) && mDialInputTeleNumber != null) {
            String deleteText = forDeleteText.substring(0, forDeleteText.length() - 1);
            mDialInputTeleNumber.setText(deleteText);
            if (TextUtils.isEmpty(deleteText)) {
                clearText();
            }
        } else {
            clearText();
        }
    }

    /**
     * Never returns null; a missing view or text gives an empty string.
     */
    private String getInputText() {
        if (mDialInputTeleNumber != null) {
            CharSequence inputText = mDialInputTeleNumber.getText();
            if (inputText != null) {
                return inputText.toString();
            }
        }
        return "";
    }

    private void setInputText(String number) {
        String inputText = getInputText();
        // 11位则无需再填入新数值
        if (!TextUtils.isEmpty(inputText) && inputText.replaceAll(" ", "").length() == DialUtils.MAX_PHONE_LENGTH) {
            return;
        }
        if (mDialInputTeleNumber != null) {
            // An empty argument resets the field; onClick never passes one, since it only sends
            // single digits.
            if (TextUtils.isEmpty(number)) {
                mDialInputTeleNumber.setText(number);
                mDialInputTeleNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                        getResources().getDimensionPixelSize(R.dimen.party_digital_text_size));
            } else {
                CharSequence sequence = mDialInputTeleNumber.getText();
                if (sequence != null) {
                    if (TextUtils.isEmpty(sequence.toString())) {
                        mDialInputTeleNumber.setText(number);
                        mDialInputTeleNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.party_digital_text_size));
                    } else {
                        String text = sequence.toString();
                        // A space goes in when the text already holds 3 or 8 characters, giving
                        // 3-4-4 groups. For example, "138" plus 5 becomes "138 5", and "138 0000"
                        // plus 1 becomes "138 0000 1".
                        if (sequence.length() == 3 || sequence.length() == 8) {
                            text += " ";
                        }
                        mDialInputTeleNumber.setText(text + number);
                        // From the second digit on, the smaller title size is used; the first
                        // digit uses the larger digit size.
                        mDialInputTeleNumber.setTextSize(TypedValue.COMPLEX_UNIT_PX,
                                getResources().getDimensionPixelSize(R.dimen.dial_input_title_text_size));
                    }
                }
            }
        }
    }

    private boolean checkTelephoneNumber(String telephoneNumber) {
        return DialUtils.checkTeleMatch(telephoneNumber);
    }

    private void checkUserIdValid(String telephoneNumber) {
        // A new outgoing record is built from the bare number. If the record returned to the
        // callback has an empty id, a toast is shown and the dial stops; otherwise the login check
        // begins.
        ContactRecord contactRecord = new ContactRecord(telephoneNumber);
        contactRecord.dialOut = DialTypeStatus.DIAL_TYPE_OUT;
        DialJudgeUserInfo.checkRequestUserIdValid(contactRecord, new DialJudgeUserInfo.UserInfo() {
            @Override
            public void OnUserInfo(ContactRecord contactRecord) {
                if (TextUtils.isEmpty(contactRecord.id)) {
                    DialUtils.showToast(getContext(), "对方不是优酷注册用户");
                } else {
                    checkPassportLoginBind(contactRecord);
                }
            }
        });
    }

    private void dialOk() {
        // Spaces from the on-screen grouping are removed before validation and lookup.
        String teleNumber = getInputText().replaceAll(" ", "");
        if (checkTelephoneNumber(teleNumber)) {
            checkUserIdValid(teleNumber);
        } else {
            DialUtils.showToast(getContext(), "电话号码错误");
        }
    }

}
