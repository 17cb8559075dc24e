/*
 * Shows the call history in a RecyclerView, loading records through the DialRecordManager
 * singleton. The first 30 records are read on a background thread, and refreshData hands them to
 * the adapter on the UI thread. Scrolling past the middle of the list appends 30 more, starting
 * from the current record count. checkUserIdValid resolves a record's user, builds the call-screen
 * extras and keeps them in mBundle until PassportCallback reports a bind success, then starts
 * PhoneCallingActivity. Record-update and reject events re-render the list from the manager's
 * data.
 */
package com.youku.phonevideochat.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.passportLogin.AliRtcPassport;
import com.youku.phonevideochat.passportLogin.RtcPassportCallback;
import com.youku.phonevideochat.utils.APPConstants;
import com.youku.phonevideochat.utils.DialHandler;
import com.youku.phonevideochat.vcAdapter.PhoneDialRecordAdapter;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.utils.DialJudgeUserInfo;
import com.youku.videochatbase.utils.DialRecordManager;
import com.youku.videochatbase.utils.DialUtils;
import com.youku.videochatsdk.utils.ThreadUtils;
import com.youku.videochatsdk.utils.UTManager;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.HashMap;

public class PhoneDialHistoryFragment extends BaseFragment implements RtcPassportCallback {

    private static String TAG = PhoneDialHistoryFragment.class.getSimpleName();
    /**
     * Gates PassportCallback; setUserVisibleHint updates it.
     */
    private boolean mIsVisibleToUser = false;

    private RecyclerView mDialRecordListView;
    private PhoneDialRecordAdapter mDialRecordAdapter;

    private int readPosition = -1; //滑动到指定位置时加载数据的标记
    private ImageView mNoRecord;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View mAddrView = inflater.inflate(R.layout.phone_layout_dial_history, container, false);
        initView(mAddrView);
        // Data loads only after the views exist, because refreshData's UI step touches the list,
        // the placeholder and the adapter.
        initDataThread();

        return mAddrView;
    }

    public void initDataThread() {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // The manager is filled for the current account before the UI step reads the
                // records back.
                initData(30);
                refreshData();
            }
        });
    }

    /**
     * Called from background work, so it posts to the UI thread, where Android requires view
     * updates to run.
     */
    public void refreshData() {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                initShowContent();
            }
        });
    }

    private void initData(int limit) {
        DialRecordManager.getInstance().initData(AliRtcPassport.getInstance().getYtid(), limit);
    }

    private void initView(View view) {
        if (view == null) {
            VCLog.e(TAG, "initView view is null.");
            return;
        }
        mNoRecord = (ImageView) view.findViewById(R.id.no_record);
        mDialRecordListView = (RecyclerView) view.findViewById(R.id.phone_dial_history_list);
        // 垂直线性布局
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mDialRecordListView.setLayoutManager(layoutManager);
        //设置分割线
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(getContext(), DividerItemDecoration.VERTICAL);
        Drawable divider = getResources().getDrawable(R.drawable.phone_contact_recyclerview_contact_divider);
        dividerItemDecoration.setDrawable(divider);
        mDialRecordListView.addItemDecoration(dividerItemDecoration);
        mDialRecordAdapter = new PhoneDialRecordAdapter(this);
        mDialRecordListView.setAdapter(mDialRecordAdapter);
        // Stays hidden until initShowContent finds at least one record.
        mDialRecordListView.setVisibility(View.INVISIBLE);
        //滚动监听
        mDialRecordListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            //滚动时调用
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                ScrolledAction(recyclerView);
            }
        });

    }

    /**
     * Runs on every scroll callback. It loads the next page once the last visible row reaches half
     * the item count and readPosition shows that half was not already claimed. Example: with 30
     * items the half is 15, so reaching row 16 sets readPosition to 16 and appends 30 records from
     * offset 30. Further scrolls are ignored while 16 is at least 15. After the refresh there are
     * 60 items with a half of 30, so reaching row 30 loads again.
     */
    private void ScrolledAction(final RecyclerView recyclerView) {
        //加载数据
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                if(recyclerView == null) {
                    return;
                }
                LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if(layoutManager == null) {
                    return;
                }
                int lastVisiblePostion = layoutManager.findLastVisibleItemPosition();
                int halfCount = layoutManager.getItemCount()/2;
                if (lastVisiblePostion >= halfCount) {
                    if (readPosition < halfCount) {
                        readPosition = lastVisiblePostion;
                        // The next page is requested from the end of what the manager already
                        // holds, not from the adapter's item count.
                        int startLimit = DialRecordManager.getInstance().getRecordData().size();
                        DialRecordManager.getInstance().appendData(AliRtcPassport.getInstance().getYtid(),
                                startLimit, 30);
                        refreshData();
                    }
                }

            }
        });
    }

    /**
     * With no records, the list is hidden and the placeholder shown; the adapter keeps whatever
     * data it had.
     */
    private void initShowContent() {
        ArrayList<ContactRecord> contactRecords = DialRecordManager.getInstance().getRecordData();
        if (contactRecords != null && contactRecords.size() > 0) {
            mDialRecordListView.setVisibility(View.VISIBLE);
            mNoRecord.setVisibility(View.GONE);
            mDialRecordAdapter.setData(contactRecords);
        } else {
            mDialRecordListView.setVisibility(View.INVISIBLE);
            mNoRecord.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        mIsVisibleToUser = isVisibleToUser;
        VCLog.d(TAG, "setUserVisibleHint hidden : " + isVisibleToUser);
        // The page exposure event is sent each time this page becomes visible, not when it is
        // created.
        if (isVisibleToUser) {
            HashMap<String, String> params = new HashMap<String, String>();
            params.put("spm", "a2o4r.b56404854");
            UTManager.instance().sendRequestToUT("Videochat_dial",
                    2001, "Videochat_dial", params);
        }
    }

    @Override
    public String[] getSubscribeEventTypes() {
        return new String[]{"calling_update_record_info",
                "incoming_call_reject",
                "incoming_call_accept"};
    }

    @Override
    public void handleMessageFrag(String from, Bundle bundle) {
        VCLog.d("AddressFragment", "handleMessageFrag  from : " + from);
        if ("contact_add_address_update".equals(from)) {

        } else if ("calling_update_record_info".equals(from)
                || "incoming_call_reject".equals(from)) {
            // Record changes and rejected calls re-read the manager's data; other events are only
            // logged.
            initShowContent();
        }
    }

    /**
     * No empty-id check here: whatever record the lookup returns goes forward, and
     * jumpActivityChat drops only a null one.
     */
    public void checkUserIdValid(ContactRecord contactRecord) {
        DialJudgeUserInfo.checkRequestUserIdValid(contactRecord, new DialJudgeUserInfo.UserInfo() {
            @Override
            public void OnUserInfo(ContactRecord contactRecord) {
                jumpActivityChat(contactRecord);
            }
        });
    }

    private void jumpActivityChat(ContactRecord contactRecord) {
        VCLog.d(TAG, "jumpActivityChat");
        if (contactRecord != null) {
            //跳转视频通话界面
            Bundle bundle = DialHandler.convertToBundle(contactRecord);
            bundle.putBoolean("isCalled", false);
            bundle.putInt("callType", APPConstants.CALL_FROM_RECODE);
            bundle.putString("userIds", contactRecord.id);
            checkPassportLoginBind(bundle);
        }
    }

    /**
     * Call-screen extras waiting for login confirmation; checkPassportLoginBind sets them and they
     * are cleared after the launch.
     */
    private Bundle mBundle;

    private void checkPassportLoginBind(Bundle bundle) {
        VCLog.d(TAG, "checkPassportLoginBind");
        mBundle = bundle;
        AliRtcPassport.getInstance().registerLoginChangedListener(this);
        AliRtcPassport.getInstance().checkYoukuLogin();
    }

    @Override
    public void PassportCallback(int type, String message) {
        VCLog.d(TAG, "PassportCallback result : " + type + " ,msg : " + message);

        // As on the dial page, results that arrive while this page is hidden are ignored and leave
        // the listener registered.
        if (!mIsVisibleToUser) {
            return;
        }

        // A visible result is consumed and the listener removed. A bind success launches the
        // pending call, and any other type shows an error toast.
        AliRtcPassport.getInstance().unregisterLoginChangedListener(this);
        if (type == AliRtcPassport.TAG_MSG_TYPE_BIND_SUCCESS) {
            if (mBundle != null) {
                jumpToChatActivity(mBundle);
                mBundle = null;
            }
        } else {
            DialUtils.showToast(getActivity(), "账号未绑定手机号，请到优酷客户端绑定手机号！");
        }
    }

    private void jumpToChatActivity(Bundle bundle) {
        HashMap<String, String> params = new HashMap<String, String>();
        // Same click event and tags as the dial page sends when it launches a call.
        params.put("spm-cnt","a2o4r.b35211624.1_1.1");
        params.put("yt_id", AliRtcPassport.getInstance().getYtid());
        params.put("yt_name", AliRtcPassport.getInstance().getYtName());
        UTManager.instance().sendRequestToUT("videochat_dial_mob",
                2101, "clk_conv", params);
        DialUtils.startActvity(getActivity(), PhoneCallingActivity.class, bundle);
    }

}
