/*
 * Feeds a RecyclerView with at most one row that holds a nested three-column grid of apps.
 * getItemCount returns 1 for any non-null list, even an empty one, and 0 when the list is null.
 * Each bind creates a new AppListAdapter, tagged with the category name, and a new
 * CustomGridLayoutManager for the row's inner RecyclerView.
 */
package com.yunos.tvhelper.ui.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.data.AppDO;
import com.yunos.tvhelper.ui.appstore.util.CustomGridLayoutManager;

import java.util.List;

public class AppCategoryAdapter extends RecyclerView.Adapter<AppCategoryAdapter.ViewHolder> {

    private Context mCtx;
    private LayoutInflater mInflater;
    private List<AppDO> mAppList;
    private String mCatName;
    private AppListAdapter mAppListAdapter;

    public AppCategoryAdapter(Context context, List<AppDO> appList, String catName) {
        mCtx = context;
        mInflater = LayoutInflater.from(context);
        mAppList = appList;
        mCatName = catName;
    }

    @Override
    public AppCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.layout_app_list, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AppCategoryAdapter.ViewHolder viewHolder, int row) {
        // Every bind replaces mAppListAdapter, so the field only refers to the adapter from the
        // most recent bind.
        mAppListAdapter = new AppListAdapter(mCtx, mAppList);
        mAppListAdapter.setCatName(mCatName);
        viewHolder.mRecyclerView.setAdapter(mAppListAdapter);
        // The inner grid always has three columns.
        int column = 3;
        CustomGridLayoutManager layoutManager = new CustomGridLayoutManager(mCtx, column);
        viewHolder.mRecyclerView.setLayoutManager(layoutManager);
    }

    @Override
    public int getItemCount() {
        // The list size does not matter here; the whole list goes into the single row's inner
        // grid.
        return null == mAppList ? 0 : 1;
    }

    public class ViewHolder extends RecyclerView.ViewHolder {
        public RecyclerView mRecyclerView;

        public ViewHolder(View itemView) {
            super(itemView);
            // The inflated layout_app_list must contain a RecyclerView with id
            // app_list_recycleview.
            mRecyclerView = (RecyclerView) itemView.findViewById(R.id.app_list_recycleview);
        }
    }
}
