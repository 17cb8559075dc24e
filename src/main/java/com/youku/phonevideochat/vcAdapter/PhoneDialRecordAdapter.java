/*
 * Binds ContactRecord rows into a dial history list. setData copies the caller's records into the
 * adapter's own list and redraws everything. onBindViewHolder hands each row to
 * RecordViewHolder.bind and attaches a click that passes that row's record to the owning fragment.
 * formatDate turns the stored millisecond text into a short month-day time label.
 */
package com.youku.phonevideochat.vcAdapter;

import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.phonevideochat.R;
import com.youku.phonevideochat.fragment.PhoneDialHistoryFragment;
import com.youku.phonevideochat.utils.DialHandler;
import com.youku.videochatbase.bean.ContactRecord;
import com.youku.videochatbase.bean.DialTypeStatus;
import com.youku.videochatbase.widget.CustRoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The dial records list: head picture (several for a group call), name or number, direction and
 * result, date. Tapping a row calls the record again through the fragment's user check.
 */
public class PhoneDialRecordAdapter extends RecyclerView.Adapter<PhoneDialRecordAdapter.RecordViewHolder> {
    private final PhoneDialHistoryFragment mFragment;
    /**
     * The adapter owns this copy of the records, so later changes to the caller's list show only
     * after the next setData.
     */
    private final List<ContactRecord> mData = new ArrayList<ContactRecord>();

    public PhoneDialRecordAdapter(PhoneDialHistoryFragment fragment) {
        mFragment = fragment;
    }

    public void setData(List<ContactRecord> data) {
        mData.clear();
        // A null list simply empties the view.
        if (data != null) {
            mData.addAll(data);
        }
        notifyDataSetChanged();
    }

    @Override
    public RecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.phone_layout_dial_record_item, parent, false);
        return new RecordViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecordViewHolder holder, int position) {
        final ContactRecord record = mData.get(position);
        holder.bind(record);
        // The click captures the record bound at this moment; a new listener replaces it on every
        // rebind.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a fragment, taps do nothing.
                if (mFragment != null) {
                    mFragment.checkUserIdValid(record);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    /**
     * Reads dialDate as epoch milliseconds in text and formats it in the default time zone and
     * locale. Text that does not parse comes back unchanged, so "abc" shows as abc, and null
     * becomes empty text.
     */
    static String formatDate(String dialDate) {
        try {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(new Date(Long.parseLong(dialDate)));
        } catch (Exception e) {
            return dialDate == null ? "" : dialDate;
        }
    }

    static class RecordViewHolder extends RecyclerView.ViewHolder {
        final CustRoundImageView mHead;
        final TextView mName;
        final ImageView mType;
        final TextView mStatus;
        final TextView mDate;

        RecordViewHolder(View view) {
            super(view);
            mHead = (CustRoundImageView) view.findViewById(R.id.dial_record_head);
            mName = (TextView) view.findViewById(R.id.dial_record_name);
            mType = (ImageView) view.findViewById(R.id.dial_record_type);
            mStatus = (TextView) view.findViewById(R.id.dial_record_status);
            mDate = (TextView) view.findViewById(R.id.dial_record_date);
        }

        void bind(ContactRecord record) {
            // Falls back from nickname to user name to phone number, taking the first one that is
            // not empty.
            String name = !TextUtils.isEmpty(record.nickName) ? record.nickName
                    : (!TextUtils.isEmpty(record.userName) ? record.userName : record.phoneNo);
            mName.setText(name);
            // The constants sit on the left of equals, so a null dialOut reads as incoming and a
            // null dialStatus as missed.
            boolean out = DialTypeStatus.DIAL_TYPE_OUT.equals(record.dialOut);
            mType.setImageResource(out ? R.drawable.phone_dial_record_out : R.drawable.phone_dial_record_in);
            int statusRes;
            // Only a completed call shows its direction. Busy has its own text, and any other
            // status, known or not, counts as missed.
            if (DialTypeStatus.DIAL_STATUS_TYPE_OK.equals(record.dialStatus)) {
                statusRes = out ? R.string.phone_dial_record_out : R.string.phone_dial_record_in;
            } else if (DialTypeStatus.DIAL_STATUS_TYPE_BUSY.equals(record.dialStatus)) {
                statusRes = R.string.phone_dial_record_busy;
            } else {
                statusRes = R.string.phone_dial_record_missed;
            }
            mStatus.setText(statusRes);
            mDate.setText(formatDate(record.dialDate));
            // The tag keeps the avatar URL of the record last bound to this reused view.
            mHead.setTag(record.avatarUrl);
            // Group records take the multi-picture loader; all others load the single avatar.
            if (record.checkMultiRecord()) {
                DialHandler.loadMultiPicture(record, mHead.getContext(), mHead);
            } else {
                DialHandler.loadSinglePicture(mHead.getContext(), mHead, record.avatarUrl);
            }
        }
    }
}
