/*
 * Shows a grouped contact list (own account first, then stored contacts) and starts an outgoing
 * video call when a contact row is tapped. onCreateView builds the groups through initData and
 * then the adapter. A child click runs checkUserIdValid, which stamps dial data and validates the
 * user id. Its callback, jumpActivityChat, reports the click and builds the call Bundle.
 * checkPassportLoginBind parks that Bundle in mBundle and starts a login check, and
 * PassportCallback opens PhoneCallingActivity with the parked Bundle only when binding succeeds.
 */
package com.youku.phonevideochat.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.passportLogin.RtcPassportCallback;
import com.youku.phonevideochat.utils.DialHandler;
import com.youku.phonevideochat.vcAdapter.PhoneContactGroupViewHolder;
import com.youku.phonevideochat.vcAdapter.PhoneContactViewHolder;
import com.youku.phonevideochat.widget.groundrecycleradapter.GroupItemDecoration;
import com.youku.phonevideochat.widget.groundrecycleradapter.GroupRecyclerAdapter;
import com.youku.phonevideochat.widget.groundrecycleradapter.OnChildClickListener;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatbase.utils.DialJudgeUserInfo;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PhoneAddressFragment extends BaseFragment implements RtcPassportCallback {
    private static String TAG = PhoneAddressFragment.class.getSimpleName();
    private GroupRecyclerAdapter mAdapter;
    private List<PhoneContactGroup> mContactGroups = new ArrayList<>();
    private Bundle mBundle;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.phone_layout_address, container, false);
        // initData must run before createAdapter: setAdapterData swaps the mContactGroups
        // reference, and the adapter only sees the list it is given at creation.
        initData(view);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        GroupRecyclerAdapter<PhoneContactGroup, PhoneContactGroupViewHolder, PhoneContactViewHolder> contactRecyclerAdapter = createAdapter(mContactGroups);
        recyclerView.setAdapter(contactRecyclerAdapter);
        GroupItemDecoration groupItemDecoration = new GroupItemDecoration(contactRecyclerAdapter);
        // Divider drawable used between contact rows by the group-aware decoration.
        groupItemDecoration.setChildDivider(ResourcesCompat.getDrawable(getResources(), R.drawable.phone_contact_recyclerview_contact_divider, null));
        recyclerView.addItemDecoration(groupItemDecoration);
        initView(view);
        return view;
    }

    public void initData(View view) {
        ContactRecord self;
        List<ContactRecord> contactList;
        contactList = ContactManager.getInstance().getContactList();

        Log.v(TAG, "getContactInfoFromDB:" + contactList.size());

        List<PhoneContactGroup> phoneContactGroups = new ArrayList<>();
        self = ContactManager.getInstance().getSelfInfo();
        List<ContactRecord> selfContacts = new ArrayList<>();
        // The own-account group is added even when there is no self record, so the group order
        // stays fixed: account first, contacts second.
        if (self != null) {
            self.setMySelfMobile("1");
            selfContacts.add(self);
        }

        phoneContactGroups.add(new PhoneContactGroup("我的账号", selfContacts));
        phoneContactGroups.add(new PhoneContactGroup("联系人", contactList));
        setAdapterData(phoneContactGroups);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        VCLog.d(TAG, "setUserVisibleHint hidden : " + isVisibleToUser);
        // A UT page event is sent only when the fragment becomes visible, not when it is hidden.
        if (isVisibleToUser) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("spm", "a2o4r.b56514491");
            UTManager.instance().sendRequestToUT("Videochat_maillist", 2001, "Videochat_maillist", hashMap);
        }
    }

    private void setAdapterData(List<PhoneContactGroup> lists) {
        // This replaces the list reference rather than its contents, so calling it after the
        // adapter is built would not change what the list shows.
        mContactGroups = lists;
    }

    private void initView(View view) {

    }


    @Override
    public String[] getSubscribeEventTypes() {
        // These events are subscribed to, but handleMessageFrag only logs them, so nothing in the
        // list reloads.
        return new String[]{
                "dial_detail_add_address",
                "contact_edit",
                "contact_updated_all"
        };
    }

    @Override
    public void handleMessageFrag(String eventType, Bundle msg) {
        VCLog.d("AddressFragment", "handleMessageFrag  from : " + eventType);
    }

    private GroupRecyclerAdapter<PhoneContactGroup, PhoneContactGroupViewHolder, PhoneContactViewHolder> createAdapter(List<PhoneContactGroup> data) {

        final LayoutInflater layoutInflater = LayoutInflater.from(getContext());

        final GroupRecyclerAdapter<PhoneContactGroup, PhoneContactGroupViewHolder, PhoneContactViewHolder> recyclerAdapter = new GroupRecyclerAdapter<PhoneContactGroup, PhoneContactGroupViewHolder, PhoneContactViewHolder>(data) {

            @Override
            protected PhoneContactGroupViewHolder onCreateGroupViewHolder(ViewGroup parent) {
                return new PhoneContactGroupViewHolder(layoutInflater.inflate(R.layout.phone_layout_group_contact_item, parent, false));
            }

            @Override
            protected PhoneContactViewHolder onCreateChildViewHolder(ViewGroup parent) {
                return new PhoneContactViewHolder(layoutInflater.inflate(R.layout.phone_layout_contact_item, parent, false));
            }

            @Override
            protected void onBindGroupViewHolder(PhoneContactGroupViewHolder holder, int groupPosition) {
                holder.bindData(getGroup(groupPosition));
            }

            @Override
            protected void onBindChildViewHolder(PhoneContactViewHolder holder, int groupPosition, int childPosition) {
                // childPosition indexes straight into the group's members, so each group's child
                // rows map one-to-one onto its ContactRecord list.
                holder.bindData(getGroup(groupPosition).members.get(childPosition));
            }

            @Override
            protected int getChildCount(PhoneContactGroup group) {
                // An empty members list, such as the account group with no self record, gives that
                // group no child rows.
                return group.members.size();
            }
        };
        recyclerAdapter.setOnChildClickListener(new OnChildClickListener() {
            @Override
            public void onChildClick(View child, int groupPosition, int childPosition) {
                PhoneContactGroup group = recyclerAdapter.getGroup(groupPosition);
                // The record passed on is the same object held in the group list, so the dial
                // fields set next also change the row's data.
                checkUserIdValid(group.members.get(childPosition));
            }
        });

        return recyclerAdapter;
    }

    private void showToast(String text) {
        Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
    }

    /**
     * 拨号前记录拨号时间，并校验用户ID
     */
    public void checkUserIdValid(ContactRecord userInfo) {
        // dialDate is overwritten on every tap, but phoneDate is set only once. For phoneNo "123"
        // and a time t it becomes "123_t" and then keeps that value on later dials.
        String time = String.valueOf(System.currentTimeMillis());
        userInfo.dialDate = time;
        if (TextUtils.isEmpty(userInfo.phoneDate)) {
            userInfo.phoneDate = userInfo.phoneNo + "_" + time;
        }
        userInfo.dialOut = DialTypeStatus.DIAL_TYPE_OUT;
        // The call flow goes on only through this callback, which passes the checked record to
        // jumpActivityChat.
        DialJudgeUserInfo.checkRequestUserIdValid(userInfo, new DialJudgeUserInfo.UserInfo() {
            @Override
            public void OnUserInfo(ContactRecord userInfo) {
                jumpActivityChat(userInfo);
            }
        });
    }

    /**
     * 跳转到拨号界面
     */
    private void jumpActivityChat(ContactRecord info) {
        VCLog.d(TAG, "jumpActivityChat");
        if (info != null) {
            HashMap<String, String> map = new HashMap<>();
            map.put("spm-cnt","a2o4r.b35211624.1_1.1");
            map.put("yt_id", AliRtcPassport.getInstance().getYtid());
            map.put("yt_name",AliRtcPassport.getInstance().getYtName());
            // Click event 2101 carries the current passport ytid and name before the call Bundle
            // is built.
            UTManager.instance().sendRequestToUT("videochat_dial_mob",2101,"clk_conv",map);
            Bundle bundle = DialHandler.convertToBundle(info);
            // Outgoing-call flags are added on top of the contact fields from DialHandler:
            // isCalled false, callType 2, and the contact id as userIds.
            bundle.putBoolean("isCalled", false);
            bundle.putInt("callType", 2);
            bundle.putString("userIds", info.id);
            checkPassportLoginBind(bundle);
        }
    }

    private void checkPassportLoginBind(Bundle bundle) {
        VCLog.d(TAG, "checkPassportLoginBind");
        // mBundle holds only one pending call, so a second tap before the login callback replaces
        // the first Bundle.
        mBundle = bundle;
        AliRtcPassport.getInstance().registerLoginChangedListener(this);
        AliRtcPassport.getInstance().checkYoukuLogin();
    }

    @Override
    public void PassportCallback(int result, String msg) {
        VCLog.d(TAG, "PassportCallback result : " + result + " ,msg : " + msg);
        // The listener is removed first, so each login check leads to at most one callback here.
        AliRtcPassport.getInstance().unregisterLoginChangedListener(this);
        if (result == AliRtcPassport.TAG_MSG_TYPE_BIND_SUCCESS) {
            if (mBundle != null) {
                // The pending Bundle is used once and then cleared, so a later success callback
                // cannot reopen the same call.
                jumpToChatActivity(mBundle);
                mBundle = null;
            }

        } else {
            // On failure a toast is shown and mBundle stays set until the next tap replaces it.
            DialUtils.showToast(getActivity(), "登录失败");
        }
    }

    private void jumpToChatActivity(Bundle bundle) {
        DialUtils.startActvity(getActivity(), PhoneCallingActivity.class, bundle);
    }
}
