/*
 * Binds a list of apps to RecyclerView rows that show each app's name and icon; tapping a row
 * opens the detail screen for that app's package. Binding stores each row's AppDO as its view tag
 * and records the row position in that AppDO, so the single shared click listener can find the app
 * and report its position. setFromAppInfo and setCatName decide which click events are reported: a
 * recommendation click from another app's detail page, a category click, both or neither.
 */
package com.yunos.tvhelper.ui.appstore.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.activity.AppDetailActivity;
import com.yunos.tvhelper.ui.appstore.data.AppDO;
import com.yunos.tvhelper.ui.appstore.data.AppInfoDO;

import java.util.List;
import java.util.Properties;

public class AppListAdapter extends RecyclerView.Adapter<AppListAdapter.ViewHolder> {

    private Context mCtx;
    private LayoutInflater mInflater;
    private List<AppDO> mAppList;
    /**
     * When set, clicks are reported as recommendations from this app's detail page.
     */
    private AppInfoDO mFromApp;

    /**
     * When set, clicks are reported with this category name and the item's position.
     */
    private String mCatName;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mPicView;
        public TextView mNameView;

        public ViewHolder(View inflateView) {
            super(inflateView);
            mPicView = (ImageView) inflateView.findViewById(R.id.app_item_imageview);
            mNameView = (TextView) inflateView.findViewById(R.id.app_item_name);
        }
    }

    public AppListAdapter(Context ctx, List<AppDO> appList) {
        mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mAppList = appList;
    }

    /**
     * Replaces the list reference (null shows no rows) and redraws every row.
     */
    public void setAppList(List<AppDO> data) {
        mAppList = data;
        notifyDataSetChanged();
    }

    public void setCatName(String catName) {
        mCatName = catName;
    }

    public void setFromAppInfo(AppInfoDO app) {
        mFromApp = app;
    }

    @Override
    public int getItemCount() {
        if (null == mAppList) {
            return 0;
        }

        return mAppList.size();
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // The row position is written into the AppDO (0-based) so the click handler can report it
        // later.
        AppDO app = mAppList.get(holder.getAdapterPosition());
        app.postion = holder.getAdapterPosition();
        holder.mNameView.setText(app.name);
        Glide.with(mCtx)
                .load(app.icon)
                .placeholder(R.drawable.app_item_bg)
                .error(R.drawable.app_item_bg)
                .centerCrop()
                .dontAnimate()
                .into(holder.mPicView);
        // The tag is the only link the click listener has from the tapped view back to its app.
        holder.itemView.setTag(app);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        View itemview = mInflater.inflate(R.layout.app_item, parent, false);
        ViewHolder holder = new ViewHolder(itemview);
        // The listener is attached once per created view and serves whatever app is bound to it
        // later.
        itemview.setOnClickListener(mOnClickListener);
        return holder;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            AppDO app = (AppDO) view.getTag();
            // Opens the detail screen for the tapped package, passing empty strings and false for
            // the other arguments.
            AppDetailActivity.open(mCtx, app.packageName, "", "", false);

            if (mFromApp != null) {
                Properties prop = new Properties();
                prop.setProperty("apk_name", mFromApp.appInfo.packageName);
                prop.setProperty("app_name", mFromApp.appInfo.name);
                prop.setProperty("r_apk_name", app.packageName);
                prop.setProperty("r_app_name", app.name);
                SupportApiBu.api().ut().ctrlClicked("APP_DETAIL_CLICK", prop);
            }

            if (mCatName != null) {
                Properties prop = new Properties();
                prop.setProperty("class", "app");
                prop.setProperty("tab", mCatName);
                // The position is reported 1-based: an app at row 0 is sent as "1".
                prop.setProperty("position", "" + (app.postion + 1));
                SupportApiBu.api().ut().ctrlClicked("APP_CLICK", prop);
            }
        }
    };
}
