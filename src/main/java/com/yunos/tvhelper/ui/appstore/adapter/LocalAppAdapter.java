/*
 * Shows a list of PpAppDO entries in a RecyclerView, one row per app, with an icon loaded through
 * Glide, a label built from the package name and a delete button. The list is held by reference,
 * so deleteItem removes entries from the caller's own list. setShowMode rebinds every row to hide
 * or show the delete button. Each view holder attaches its click listeners once, and
 * onBindViewHolder then stores what those listeners read as view tags: the package name on the
 * delete button and the whole PpAppDO on the row.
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
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.appstore.R;
import com.yunos.tvhelper.ui.appstore.data.PpAppDO;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppInfo;
import com.yunos.tvhelper.ui.appstore.provide.LocalAppMgr;

import java.util.List;
import java.util.Properties;

public class LocalAppAdapter extends RecyclerView.Adapter<LocalAppAdapter.ViewHolder> {

    private Context mCtx;
    private LayoutInflater mInflater;
    /**
     * Only 0 hides the delete button in onBindViewHolder; any other value shows it.
     */
    private int mMode = 0;  // 0-显示全部  1-删除模式

    private List<PpAppDO> mAppList;

    public class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView mIconView;
        public TextView mNameView;
        public TextView mDeleteView;

        public ViewHolder(View itemView) {
            super(itemView);

            mIconView = (ImageView) itemView.findViewById(R.id.iv_app_icon);
            mNameView = (TextView) itemView.findViewById(R.id.tv_app_name);
            mDeleteView = (TextView) itemView.findViewById(R.id.app_uninstall);
            // Listeners are attached once per holder, but the data they act on comes from tags
            // that onBindViewHolder replaces on each bind.
            mDeleteView.setOnClickListener(mDelClickListener);
            itemView.setOnClickListener(mOnClickListener);
        }
    }

    private View.OnClickListener mDelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag is the package name set in onBindViewHolder, and it is only set while the
            // delete button is shown. The request carries nothing but that name. This listener
            // does not touch mAppList, so the row stays until deleteItem is called.
            String packageName = (String)v.getTag();
            LocalAppInfo info = new LocalAppInfo();
            info.packageName = packageName;
            LocalAppMgr.getInst().deleteApp(info);
        }
    };

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The row tag is the PpAppDO bound last. Rows without a valid detailUrl ignore the
            // click and record no click event.
            PpAppDO appObj = (PpAppDO)v.getTag();
            if (StrUtil.isValidStr(appObj.detailUrl)) {
                // 打开应用详情页面
                UiH5Public.UiH5Opt opt = new UiH5Public.UiH5Opt(appObj.detailUrl)
                        .setUtPage(UtPublic.UtPage.H5_PP_AAP_DETAIL)
                        .setNeedNowbar();
                // The context given to the constructor must be a BaseActivity here, or this cast
                // throws.
                UiApiBu.h5().openBrowser((BaseActivity) mCtx, opt);

                // ut
                Properties properties = new Properties();
                properties.put("apk_name", appObj.packageName);
                properties.put("app_name", appObj.name);
                // Position is 1-based, and 0 means not found (see getAppIndex).
                properties.put("pos", getAppIndex(appObj.packageName));
                SupportApiBu.api().ut().ctrlClicked("local_app_item_click", properties);
            }
        }
    };

    // 查找app在列表中的位置
    private int getAppIndex(String packageName) {
        // Returns a 1-based position, with 0 for an invalid name or no match. For example, with
        // packages [a, b, c], "b" gives pos 2 and "d" gives 0.
        if (!StrUtil.isValidStr(packageName)) {
            return 0;
        }

        boolean found = false;
        int pos = 0;
        for (PpAppDO appObj : mAppList) {
            // Incrementing before the compare makes the first entry 1, not 0.
            pos++;
            if (appObj.packageName.equals(packageName)) {
                found = true;
                break;
            }
        }

        if (!found) {
            pos = 0;
        }
        return pos;
    }

    /**
     * The list is kept by reference, not copied, and it may be null; getItemCount then reports 0.
     */
    public LocalAppAdapter(Context ctx, List<PpAppDO> appList) {
        this.mCtx = ctx;
        mInflater = LayoutInflater.from(mCtx);
        mAppList = appList;
    }

    public void setAppList(List<PpAppDO> appList) {
        mAppList = appList;
        notifyDataSetChanged();
    }

    public void deleteItem(String packageName) {
        int pos = -1;
        // There is no break, so if a package appears more than once, the last match is the one
        // removed.
        for (int i = 0; i < mAppList.size(); ++i) {
            if (mAppList.get(i).packageName.equals(packageName)) {
                pos = i;
            }
        }

        if (pos >= 0) {
            mAppList.remove(pos);
            // Only the removed row is animated out, and the rows after it shift up.
            notifyItemRemoved(pos);
        }
    }

    public void setShowMode(int mode) {
        mMode = mode;
        notifyDataSetChanged();
    }

    @Override
    public LocalAppAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = mInflater.inflate(R.layout.local_app_item, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PpAppDO app = mAppList.get(position);
        Glide.with(mCtx).load(app.iconUrl)
                .placeholder(R.drawable.app_item_bg).error(R.drawable.app_item_bg)
                .centerCrop().dontAnimate().into(holder.mIconView);
        // The label is the package name plus ".apk" (for example "com.demo.tv" becomes
        // "com.demo.tv.apk"), not the app's name.
        holder.mNameView.setText(app.packageName + ".apk");

        if (mMode == 0) {
            holder.mDeleteView.setVisibility(View.INVISIBLE);
        } else {
            holder.mDeleteView.setVisibility(View.VISIBLE);
            // The package tag is refreshed only in delete mode, which is the only mode where the
            // button is visible.
            holder.mDeleteView.setTag(app.packageName);
        }
        holder.itemView.setTag(app);
    }

    @Override
    public int getItemCount() {
        if (mAppList == null) {
            return 0;
        }
        return mAppList.size();
    }
}
