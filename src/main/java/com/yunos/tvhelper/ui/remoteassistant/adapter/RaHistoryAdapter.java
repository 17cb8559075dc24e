/*
 * Lists past remote-TV connections and switches each row between connecting and deleting,
 * depending on the current RaHistoryMode. The caller's list is kept by reference, so removeItem
 * edits the same list the caller holds. Taps go out through the IRaHistory listener: in normal
 * mode a row tap passes the TV id to onConnectRemote, and in delete mode the delete button passes
 * the whole bean to onItemDelete. changeRaHistoryMode flips the mode, tells the listener and
 * rebinds all rows, while setMode only stores the mode and leaves the refresh to the caller.
 */
package com.yunos.tvhelper.ui.remoteassistant.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.remoteassistant.R;
import com.yunos.tvhelper.ui.remoteassistant.bean.RaHistoryBean;

import java.util.List;

/**
 * History connect adapter
 */

public class RaHistoryAdapter extends RecyclerView.Adapter<RaHistoryAdapter.HistoryViewHolder> {
    private final String TAG = LogEx.tag(this);
    // Current operation mode of the interface (delete or normal connect)
    private RaHistoryMode mMode;
    private Context mCtx;
    private List<RaHistoryBean> mHistoryList;
    private IRaHistory mRaHistoryListener;

    /**
     * Constructor
     */
    public RaHistoryAdapter(Context context, List<RaHistoryBean> historyList, IRaHistory listener, RaHistoryMode mode) {
        mHistoryList = historyList;
        mCtx = context;
        mRaHistoryListener = listener;
        mMode = mode;
    }

    /**
     * Set current mode
     */
    public void setMode(RaHistoryMode mode) {
        mMode = mode;
    }

    /**
     * Enum for operation mode of current interface
     */
    public enum RaHistoryMode {
        // Normal mode
        OP_NORMAL,
        // Delete mode
        OP_DELETE
    }

    /**
     * Listener of history operation
     */
    public interface IRaHistory {
        /**
         * Connect the remote TV
         */
        void onConnectRemote(String number);

        /**
         * Delete one history item
         */
        void onItemDelete(RaHistoryBean historyBean);

        /**
         * Callback operation mode change of this interface
         */
        void onOpModeChange(RaHistoryAdapter.RaHistoryMode mode);
    }

    @Override
    public HistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View rootView = LayoutInflater.from(mCtx).inflate(R.layout.ra_history_item, parent, false);
        return new HistoryViewHolder(rootView);
    }

    @Override
    public void onBindViewHolder(HistoryViewHolder holder, int position) {
        RaHistoryBean historyBean = mHistoryList.get(position);
        holder.mNumberView.setText(historyBean.id);
        // getRealShowTime shows only the time when the stored date equals today's date in yy/MM/dd
        // form, and shows the date otherwise.
        holder.mTimeView.setText(historyBean.getRealShowTime());
        // Each branch wires only its own view. The other view keeps whatever tag and listener an
        // earlier bind gave it, since holders are reused.
        if (mMode == RaHistoryMode.OP_DELETE) {
            // Show the delete view
            holder.mDelView.setVisibility(View.VISIBLE);
            holder.mDelView.setTag(historyBean);
            holder.mDelView.setOnClickListener(mDelViewClickListener);
        } else {
            holder.mDelView.setVisibility(View.GONE);
            holder.mHistoryOpView.setTag(historyBean);
            holder.mHistoryOpView.setOnClickListener(mConnectRemoteClickListener);
        }
    }

    @Override
    public int getItemCount() {
        return mHistoryList == null ? 0 : mHistoryList.size();
    }

    private View.OnClickListener mConnectRemoteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The mode is checked at click time rather than relying on binding, so a row still
            // carrying this listener from a normal-mode bind does nothing once delete mode is on.
            if (mRaHistoryListener == null || mMode != RaHistoryMode.OP_NORMAL) {
                return;
            }
            RaHistoryBean historyBean = (RaHistoryBean)v.getTag();
            mRaHistoryListener.onConnectRemote(historyBean.id);
        }
    };

    private View.OnClickListener mDelViewClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            RaHistoryBean bean = (RaHistoryBean)v.getTag();
            if (mRaHistoryListener != null) {
                mRaHistoryListener.onItemDelete(bean);
            }
        }
    };

    /**
     * Holder for history item
     */
    public static class HistoryViewHolder extends RecyclerView.ViewHolder {
        public View mHistoryOpView;
        public TextView mNumberView;
        public TextView mTimeView;
        public View mDelView;

        public HistoryViewHolder(View itemView) {
            super(itemView);
            mHistoryOpView = itemView.findViewById(R.id.ra_history_op_view);
            mNumberView = (TextView)itemView.findViewById(R.id.tv_history_item_number);
            mTimeView = (TextView)itemView.findViewById(R.id.tv_history_item_showtime);
            mDelView = itemView.findViewById(R.id.ra_number_del_view);
        }
    }

    /**
     * Remove the item bean from the list
     */
    public void removeItem(RaHistoryBean itemBean) {
        if (mHistoryList.contains(itemBean)) {
            // The index is read before removal so notifyItemRemoved gets the row's old position.
            // Only the first equal element is removed, and nothing happens if the bean is absent.
            int index = mHistoryList.indexOf(itemBean);
            mHistoryList.remove(itemBean);
            notifyItemRemoved(index);
        }
    }

    /**
     * Switch the mode of current interface
     */
    public void changeRaHistoryMode() {
        // Any mode other than OP_DELETE switches to OP_DELETE, so two calls return to the starting
        // mode.
        if (mMode == RaHistoryMode.OP_DELETE) {
            mMode = RaHistoryMode.OP_NORMAL;
        } else {
            mMode = RaHistoryMode.OP_DELETE;
        }
        // Callback the mode change for caller
        if (mRaHistoryListener != null) {
            mRaHistoryListener.onOpModeChange(mMode);
        }
        // A full refresh is needed because every visible row must show or hide its delete view and
        // rewire its listeners.
        notifyDataSetChanged();
    }
}
