/*
 * Shows a list of remote-assistant functions held in a shared RaFunctionDo and reports taps back
 * to the caller. Rows are bound from RaFunctionDo.list, while the row count comes from
 * RaFunctionDo.count, so the two must grow together, as addItem does. Each bound row stores its
 * RaFunctionBean as the view tag. One shared click listener reads that tag and forwards it to the
 * IRaFunction listener, if one has been set.
 */
package com.yunos.tvhelper.ui.remoteassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaFunctionBean;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaFunctionDo;

/**
 * Remote Assistant -- function adapter
 */

public class RaFunctionAdapter extends RecyclerView.Adapter<RaFunctionAdapter.FunctionViewHolder> {
    private final String TAG = LogEx.tag(this);
    private Context mCtx;
    /**
     * Kept by reference, not copied. getItemCount returns 0 while this is null, but addItem and
     * onBindViewHolder assume it is set.
     */
    private RaFunctionDo mFunctionDo;
    private IRaFunction mListener;
    // TV mode
    private RaTvMode mTvMode;

    /**
     * Constructor
     */
    public RaFunctionAdapter(Context context, RaFunctionDo functionDo, RaTvMode mode) {
        mFunctionDo = functionDo;
        mCtx = context;
        mTvMode = mode;
    }

    /**
     * Add new function
     */
    public void addItem(RaFunctionBean function) {
        // The list and the count are updated together because getItemCount reads count, not
        // list.size(). The full refresh then rebinds every row.
        mFunctionDo.list.add(function);
        mFunctionDo.count++;
        notifyDataSetChanged();
    }

    /**
     * Interface callback for function item click
     */
    public interface IRaFunction {
        /**
         * Callback for function item click
         */
        void onItemClick(RaFunctionBean functionBean);
    }

    /**
     * Enum for TV mode
     */
    public enum RaTvMode {
        TV_MODE_FAMILY,
        TV_MODE_OLDER,
        TV_MODE_CHILD
    }

    /**
     * Set function item click listener
     */
    public void setRaFunctionListener(IRaFunction listener) {
        mListener = listener;
    }

    /**
     * One instance serves every row. The row's RaFunctionBean is taken from the view tag set in
     * onBindViewHolder, and taps are dropped while no listener is set.
     */
    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RaFunctionBean bean = (RaFunctionBean) v.getTag();
            if (mListener != null) {
                mListener.onItemClick(bean);
            }
        }
    };

    @Override
    public FunctionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(mCtx).inflate(R.layout.ra_funtion_item, parent, false);
        return new FunctionViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(FunctionViewHolder holder, int position) {
        RaFunctionBean functionBean = mFunctionDo.list.get(position);
        holder.mTitleView.setText(functionBean.title);
        // Only the desktop function has an enabled title
        boolean isValid = true;
        // The match is on the displayed text against the localized string resource, so a title
        // that differs even by case or spacing is treated as not the desktop function.
        if (!functionBean.title.equals(mCtx.getString(R.string.ra_fun_desktop))) {
            isValid = false;
        }
        if (isValid) {
            holder.mIconView.setImageResource(functionBean.mResValidId);
            holder.mTitleView.setEnabled(true);
        } else {
            holder.mIconView.setImageResource(functionBean.mResValidId);
            holder.mTitleView.setEnabled(false);
        }

        // The tag and listener are set on every bind because RecyclerView reuses holders, and a
        // stale tag would otherwise report the previous item.
        holder.mItemView.setTag(functionBean);
        holder.mItemView.setOnClickListener(mClickListener);
        LogEx.d(TAG, "onBindViewHolder position: " + position);
    }

    @Override
    public int getItemCount() {
        return mFunctionDo == null ? 0 : mFunctionDo.count;
    }

    /**
     * Holder for function item
     */
    public static class FunctionViewHolder extends RecyclerView.ViewHolder {
        public View mItemView;
        public TextView mTitleView;
        public ImageView mIconView;

        public FunctionViewHolder(View itemView) {
            super(itemView);
            mItemView = itemView.findViewById(R.id.ra_function_item_view);
            mTitleView = (TextView) itemView.findViewById(R.id.ra_function_item_view_title);
            mIconView = (ImageView) itemView.findViewById(R.id.ra_function_item_view_icon);
        }
    }
}
