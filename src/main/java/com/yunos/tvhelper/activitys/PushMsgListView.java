package com.yunos.tvhelper.activitys;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Layout;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yunos.tvhelper.PushMessageItem;
import com.yunos.tvhelper.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;

/**
 * ListView with its own adapter. The adapter reads mShowData from this view directly.
 */
public class PushMsgListView extends ListView {

    private PushMsgsAdapter mListAdapter;
    private List<PushMessageItem> mShowData;
    private IItemClickSingleTapConfirmed mItemClickSingleTapConfirmed = null;
    private Context mContext;

    public PushMsgListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
    }

    public PushMsgListView(Context context) {
        this(context, null);
    }

    public PushMsgListView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public void setItemClickCallback(IItemClickSingleTapConfirmed itemObj) {
        mItemClickSingleTapConfirmed = itemObj;
    }

    /**
     * Keeps the caller's list reference rather than a copy. The first call creates and sets the
     * adapter; later calls notify it. The callback is handed over again on every call, so one set
     * after the first refresh is picked up on the next.
     */
    public void refreshData(List<PushMessageItem> lsDatas) {
        mShowData = lsDatas;
        if (mListAdapter == null) {
            mListAdapter = new PushMsgsAdapter(mContext);
            this.setAdapter(mListAdapter);
        } else {
            mListAdapter.notifyDataSetChanged();
        }

        if (mItemClickSingleTapConfirmed != null) {
            mListAdapter.setOnItemClickCallback(mItemClickSingleTapConfirmed);
        }
    }

    public interface IItemClickSingleTapConfirmed {
        public void onItemClick(PushMessageItem itemObj);
    }

    public class PushMsgsAdapter extends BaseAdapter {

        private LayoutInflater mInflater;
        private TextPaint mPaint;
        private IItemClickSingleTapConfirmed mItemClickSingleTapConfirmed;
        private DisplayMetrics mDisplayMetrics;
        private float mContainWidth = 0f;

        public PushMsgsAdapter(Context context) {
            // The adapter has no mContext field, so this assigns the enclosing view's field.
            mContext = context;
            mInflater = LayoutInflater.from(context);
            mDisplayMetrics = PushMsgListView.this.mContext.getResources().getDisplayMetrics();
            // Title width that still fits the single-title layout: screen width − 48dp − 14px. For
            // example, 720 px at density 2 gives 720 − 96.5 − 14 = 609.5.
            mContainWidth = mDisplayMetrics.widthPixels - dip2px(48) - 14;
            // Inflated once, only to take the title's paint and text size for measuring titles.
            View convertView = mInflater.inflate(R.layout.pushmsg_item0view, null);
            if (convertView != null) {
                TextView txtViewTitle = (TextView)convertView.findViewById(R.id.pushmsgTitle0);
                if (txtViewTitle != null) {
                    mPaint = txtViewTitle.getPaint();
                    float isize = txtViewTitle.getTextSize();
                    mPaint.setTextSize(isize);
                }
            }
        }


        /**
         * Adds 0.5 for rounding but returns a float without truncating. For example, 48dp at
         * density 1.5 gives 72.5.
         */
        public float dip2px(float dipValue) {
            final float m = mDisplayMetrics.density;
            return (dipValue * m + 0.5f);
        }

        public float px2dip(float pxValue) {
            final float m = mDisplayMetrics.density;
            return (pxValue / m + 0.5f);
        }

        @Override
        public int getCount() {
            return mShowData == null ? 0 : mShowData.size();
        }

        @Override
        public Object getItem(int position) {
            return mShowData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("SimpleDateFormat")
        private String getFmtString(long lTime) {
            SimpleDateFormat dfDate = new SimpleDateFormat("yyyy-MM-dd");
            Calendar cal = Calendar.getInstance();
            // mTime is in seconds and is scaled to milliseconds. The date uses the default time
            // zone.
            cal.setTimeInMillis(lTime * 1000);
            return dfDate.format(cal.getTime());
        }

        public void setOnItemClickCallback(IItemClickSingleTapConfirmed obj) {
            mItemClickSingleTapConfirmed = obj;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            PushMessageItem itemObj = null;
            // itemObj stays null when position is out of range or there is no data.
            if (mShowData != null && !mShowData.isEmpty() && (position < mShowData.size())) {
                itemObj = mShowData.get(position);
            }
            MsgItemView itemViews = null;
            // The layout is chosen only when a new row is inflated. A recycled row keeps whichever
            // layout it was created with.
            if (null == convertView) {
                itemViews = new MsgItemView();
                String strText = itemObj.mText;
                float iTxtWidth = 0f;
                if (mPaint != null) {
                    // Without a paint the width stays 0, so the item0 layout is used.
                    iTxtWidth = Layout.getDesiredWidth(strText, 0, strText.length(), mPaint);
                }
                // Titles wider than mContainWidth use the item1 layout.
                if (iTxtWidth > mContainWidth) {
                    convertView = mInflater.inflate(R.layout.pushmsg_item1view, null);
                    itemViews.txtViewTitle = (TextView)convertView.findViewById(R.id.pushmsgTitle1);
                    itemViews.txtViewInfo = (TextView)convertView.findViewById(R.id.pushmsgTime1);
                    itemViews.imgView = (ImageView)convertView.findViewById(R.id.msgNative1);
                } else {
                    convertView = mInflater.inflate(R.layout.pushmsg_item0view, null);
                    itemViews.txtViewTitle = (TextView)convertView.findViewById(R.id.pushmsgTitle0);
                    itemViews.txtViewInfo = (TextView)convertView.findViewById(R.id.pushmsgTime0);
                    itemViews.imgView = (ImageView)convertView.findViewById(R.id.msgNative0);
                }

                itemViews.parentView = convertView;
                convertView.setTag(itemViews);
            } else {
                itemViews = (MsgItemView)convertView.getTag();
            }

            itemViews.position = position;
            convertView.setBackgroundResource(R.color.pushmsg_black);
            if (itemObj != null) {
                String timeString = getFmtString(itemObj.mTime);
                itemViews.txtViewTitle.setText(itemObj.mText);

                TextPaint tpTitle = itemViews.txtViewTitle.getPaint();
                // Unread messages are drawn bold in both title and time.
                tpTitle.setFakeBoldText(!itemObj.mbReadFlag);

                itemViews.txtViewInfo.setText(timeString);

                TextPaint tpText = itemViews.txtViewInfo.getPaint();
                tpText.setFakeBoldText(!itemObj.mbReadFlag);
                // Both click handlers read the message from this tag.
                itemViews.imgView.setTag(itemObj);
            }

            // Listeners are set again on every bind, so recycled rows call the current callback.
            itemViews.imgView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v instanceof ImageView) {
                        ImageView imgView = (ImageView)v;
                        Object obj = imgView.getTag();
                        if (obj != null && (obj instanceof PushMessageItem)) {
                            PushMessageItem itemObj = (PushMessageItem)obj;
                            if (mItemClickSingleTapConfirmed != null) {
                                mItemClickSingleTapConfirmed.onItemClick(itemObj);
                            }
                        }
                    }
                }
            });

            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Only a RelativeLayout row root is handled. Its tag is the MsgItemView holder
                    // set above.
                    if (v instanceof RelativeLayout) {
                        RelativeLayout objView = (RelativeLayout)v;
                        Object objTag = objView.getTag();
                        if (objTag != null && (objTag instanceof MsgItemView)) {
                            MsgItemView itemView = (MsgItemView)objTag;
                            Object obj = itemView.imgView.getTag();
                            if (obj != null && (obj instanceof PushMessageItem)) {
                                PushMessageItem itemObj = (PushMessageItem)obj;
                                if (mItemClickSingleTapConfirmed != null) {
                                    mItemClickSingleTapConfirmed.onItemClick(itemObj);
                                }
                            }
                        }
                    }
                }
            });

            return convertView;
        }

    }

    /**
     * Row view holder, kept as the row's tag.
     */
    public final class MsgItemView {
        public int position;
        public View parentView;
        public TextView txtViewTitle;
        public ImageView imgView;
        public TextView txtViewInfo;
    }
}
