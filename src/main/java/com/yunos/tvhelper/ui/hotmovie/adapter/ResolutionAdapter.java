/*
 * Shows a list of video definition keys as selectable text items in a RecyclerView and tracks
 * which one is current. Each bound row shows the label ResolutionManager returns for its key,
 * keeps the raw key as the view's tag, and is marked selected when that key equals the current
 * one. A click reads the tag back, makes it current, redraws the list if it changed, and passes it
 * to the registered listener. setSelect changes the current key from outside without calling the
 * listener.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.util.ResolutionManager;

import java.util.ArrayList;

public class ResolutionAdapter extends RecyclerView.Adapter<ResolutionAdapter.ViewHolder> {

    private LayoutInflater mInflater;

    private String mCurResolution;

    private ArrayList<String> mDefinitionList;

    public ResolutionAdapter(Context ctx, ArrayList<String> definitionList, String select) {
        mInflater = LayoutInflater.from(ctx);
        mCurResolution = select;
        mDefinitionList = definitionList;
    }

    @Override
    public int getItemCount() {
        // A null list yields zero items, so onBindViewHolder is never reached with it.
        return mDefinitionList == null ? 0 : mDefinitionList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String definition = mDefinitionList.get(position);
        // The row shows the mapped label, but selection and the tag below work with the raw key.
        String realShowDefinition = ResolutionManager.getInst().getRealShowDefinition(definition);
        holder.mResolutionView.setText(realShowDefinition);

        if (!definition.equals(mCurResolution)) {
            holder.mResolutionView.setSelected(false);
        } else {
            holder.mResolutionView.setSelected(true);
        }

        // The raw key, not the label, is stored so the click handler can make it current and
        // report it.
        holder.mResolutionView.setTag(definition);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v = mInflater.inflate(R.layout.recycler_resolution_item, viewGroup, false);
        return new ViewHolder(v);
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public TextView mResolutionView;
        public ViewHolder(View vw) {
            super(vw);
            mResolutionView = (TextView) vw.findViewById(R.id.resolution_tag);
            // One shared listener is attached per holder here rather than on every bind; the tag
            // tells rows apart.
            mResolutionView.setOnClickListener(mOnClickListener);
        }
    }

    /*
	 * OnClickListener
	 */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String tag = (String)v.getTag();
            if (mCurResolution != tag) {
                notifyDataSetChanged();
            }
            // Assigned even when unchanged, so tapping the current item still calls the listener
            // with the same key.
            mCurResolution = tag;
            if (null != mSelectListener) {
                mSelectListener.onSelect(mCurResolution);
            }
        }
    };

    public interface ResolutionSelectListener {
        public void onSelect(String select);
    }

    private  ResolutionSelectListener mSelectListener = null;
    
    public void registerSelectListener(ResolutionSelectListener listener) {
        mSelectListener = listener;
    }

    public void unregisterSelectListener() {
        mSelectListener = null;
    }

    public String getResolution() {
        return mCurResolution;
    }

    public void setSelect(String select) {
        mCurResolution = select;
        notifyDataSetChanged();
    }
}
