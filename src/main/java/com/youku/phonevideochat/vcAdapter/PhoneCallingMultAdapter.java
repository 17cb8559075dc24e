/*
 * RecyclerView adapter for the multi-person calling list. addData replaces the rows and sorts them
 * by user name, and each row shows a circular avatar and a display name. A tap hands the record at
 * the clicked position to the registered VCItemClick. updateData, removeData and clear change
 * mDataList without notifying the RecyclerView, so a caller that needs a redraw must notify it.
 */
package com.youku.phonevideochat.vcAdapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.activity.PhoneCallingActivity;
import com.youku.phonevideochat.utils.DialHandler;
import com.youku.phonevideochat.utils.PhoneCallingSortComparator;
import com.youku.phonevideochat.widget.VCItemClick;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.data.ContactManager;
import com.youku.videochatsdk.utils.VCLog;

import java.util.ArrayList;
import java.util.Collections;

/**
 * PhoneCallingMultAdapter : 多人聊天适配器
 */

public class PhoneCallingMultAdapter extends RecyclerView.Adapter<PhoneCallingMultAdapter.ViewHolder> {

    private static String TAG = PhoneCallingMultAdapter.class.getSimpleName();

    private VCItemClick mListener;

    /**
     * The live row list, also returned as-is by getRemoteAllData, so outside changes to it show up
     * in the adapter.
     */
    private ArrayList<ContactRecord> mDataList = new ArrayList<>();

    private PhoneCallingSortComparator mCallingSortComparator = new PhoneCallingSortComparator();

    private PhoneCallingActivity mActivity;

    public PhoneCallingMultAdapter(PhoneCallingActivity activity) {
        this.mActivity = activity;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_calling_mult_item, parent, false);
        final ViewHolder holder = new ViewHolder(view);
        if(holder.currentView != null) {
            holder.currentView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time, not bind time, so it follows later
                    // moves; it is -1 when the holder is no longer bound, which the range check
                    // rejects.
                    int pos = holder.getAdapterPosition();
                    VCLog.d(TAG, "onClick pos : " + pos);
                    if (pos < 0 || pos >= getItemCount()) return;

                    ContactRecord contactRecord = mDataList.get(pos);

                    if(mListener != null) {
                        mListener.VCOnClick(contactRecord);
                    }
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        if(holder != null) {
            holder.setShow((ContactRecord) getItem(position));
        }
    }

    /**
     * The ID is just the position, so the same record gets a different ID once the rows shift.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mDataList.size();
    }

    public Object getItem(int position) {
        return mDataList.get(position);
    }

    /***
     * 更新
     * @param record 更新的数据
     */
    public void updateData(ContactRecord record, boolean notify) {
        if(record == null) return;

        for(ContactRecord r : mDataList) {
            if(r != null && !TextUtils.isEmpty(r.phoneNo) && r.phoneNo.equals(record.phoneNo)) {
                r.rtcUserId = record.rtcUserId;
                return;
            }
        }
    }

    /**
     * A null or empty list is ignored and leaves the current rows, so this cannot be used to empty
     * the adapter.
     */
    public void addData(ArrayList<ContactRecord> data, boolean isNotifyDataSetChanged) {
        if(data != null && data.size() > 0) {
            mDataList.clear();
            mDataList.addAll(data);
            Collections.sort(mDataList, mCallingSortComparator);
            if(isNotifyDataSetChanged) {
                notifyDataSetChanged();
            }
        }
    }

    /**
     * Removes only the first row whose id equals userId.
     */
    public void removeData(String userId) {
        if(!TextUtils.isEmpty(userId)) {
            for (ContactRecord record : mDataList) {
                if (record != null && !TextUtils.isEmpty(record.id) && record.id.equals(userId)) {
                    VCLog.d("ottvideochatsdk", " removeData userId = "+userId);
                    VCLog.d("ottvideochatsdk", " before removeData mDataList = "+mDataList.size());
                    mDataList.remove(record);
                    VCLog.d("ottvideochatsdk", " removeData mDataList = "+mDataList.size());
                    // Returning right after the removal stops the for-each loop from stepping over
                    // the list it just changed.
                    return;
                }
            }
        }
    }

    public ArrayList<ContactRecord> getRemoteAllData(){
        return mDataList;
    }

    public int getCount() {
        return mDataList.size();
    }

    public void clear() {
        mDataList.clear();
    }


    public void setItemOnClick(VCItemClick listener) {
        this.mListener = listener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        Context context;
        ImageView header;
        TextView name;
        View currentView;

        public ViewHolder(View itemView) {
            super(itemView);
            this.context = itemView.getContext();
            this.currentView = itemView;
            this.header = (ImageView) itemView.findViewById(R.id.phone_calling_mult_item_header);
            this.name = (TextView) itemView.findViewById(R.id.phone_calling_mult_item_name);
        }

        public void setShow(ContactRecord data) {
            setHeaderText(data);
        }

        /**
         * Looks the contact up by id and fills an empty avatarUrl on the row's own record from
         * that lookup, so the change stays on the shared list item.
         */
        private void setHeaderText(ContactRecord contact) {
            if(contact == null) return;
            VCLog.d(TAG, "setHeaderText : " + contact.toString());
            ContactRecord c = ContactManager.getInstance().getContactInfoByUser(contact.id);
            if(TextUtils.isEmpty(contact.avatarUrl) && c != null && !TextUtils.isEmpty(c.avatarUrl)) {
                contact.avatarUrl = c.avatarUrl;
            }

            // header is an ImageView, so the circle-cropped overload is used.
            DialHandler.loadImage(context, header, contact.avatarUrl);

            // The name falls back in order: looked-up nickName, then userName, then phoneNo, then
            // "未知".
            String nickName = "";

            if(c != null && !TextUtils.isEmpty(c.nickName)) {
                nickName = c.nickName;
            }
            if(TextUtils.isEmpty(nickName)) {
                nickName = contact.userName;
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = contact.phoneNo;
            }
            if (TextUtils.isEmpty(nickName)) {
                nickName = "未知";
            }
            name.setText(nickName);
        }
    }
}
