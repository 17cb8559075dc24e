/*
 * A popup shows one app's name and size above a list of the actions that suit its current status.
 * setAppInfo and setAppActionListener must run before the popup is shown. onShow fills the header,
 * binds the ListView to the adapter, builds mActions and registers with MyAppsProvider for status
 * packets until onDismiss unregisters. A tap hands the chosen AsAppAction to the listener and
 * closes the popup. A status packet for the same package either closes the popup or rebuilds the
 * list in place.
 */
package com.yunos.tvhelper.appstore.popup;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.tv.appstore.idc.datapacket.IdcPacket_AppStatus;
import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.appstore.appmgr.MyAppsProvider;
import com.yunos.tvhelper.popup.PopupBase;

import java.util.ArrayList;

public class AsPopup_MyAppAction extends PopupBase {

    public AsPopup_MyAppAction(Activity caller) {
        super(caller);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        // inflate with a non-null root attaches the layout to root and returns root, not the
        // layout's own top view.
        return mCaller.getLayoutInflater().inflate(R.layout.as_popup_myappaction, root);
    }

    @Override
    protected void onShow() {
        super.onShow();
        AssertEx.logic(null != this.mAppInfo);

        TextView appNameView = (TextView) getPopupContentView().findViewById(
         R.id.as_popup_myappaction_name);
        appNameView.setText(mAppInfo.appName);

        TextView appSizeView = (TextView) getPopupContentView().findViewById(
         R.id.as_popup_myappaction_size);
        appSizeView.setText(mCaller.getString(R.string.as_app_size, mAppInfo.size));

        ListView listView = (ListView) getPopupContentView()
         .findViewById(R.id.as_popup_myappaction_list);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(mItemClickListener);

        // initActions requires an empty list, which holds on the first show; only update clears
        // mActions.
        initActions();

        // This registration is paired with the unregister in onDismiss; while it is active,
        // mAppStatusListener may dismiss the popup or call update.
        MyAppsProvider.getInst().registerAppStatusListener(mAppStatusListener);
    }

    @Override
    protected void onDismiss(int arg) {
        super.onDismiss(arg);

        MyAppsProvider.getInst().unregisterAppStatusListenerIf(mAppStatusListener);
    }

    public void setAppInfo(AppInfo appInfo) {
        AssertEx.logic(null != appInfo);
        AssertEx.logic(null == this.mAppInfo);

        this.mAppInfo = appInfo;
    }

    public void setAppActionListener(IAppActionListener listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic(null == this.mActionListener);

        this.mActionListener = listener;
    }

    private void initActions() {
        AssertEx.logic(this.mActions.isEmpty());

        LogEx.i(tag(), "package: " + mAppInfo.packageName + ", status: " + mAppInfo.status);

        // download or install in progress
        boolean mIsWorking = false;
        // Example: STATUS_DOWNLOAD_PAUSED counts as working, so a paused download offers only
        // cancelDownload.
        if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == mAppInfo.status
         || IdcPacket_AppStatus.STATUS_DOWNLOAD_START == mAppInfo.status
         || IdcPacket_AppStatus.STATUS_DOWNLOAD_PROGRESS == mAppInfo.status
         || IdcPacket_AppStatus.STATUS_DOWNLOAD_COMPLETED == mAppInfo.status
         || IdcPacket_AppStatus.STATUS_DOWNLOAD_PAUSED == mAppInfo.status
         || IdcPacket_AppStatus.STATUS_INSTALLING == mAppInfo.status) {
            mIsWorking = true;
        }

        // The insertion order here is the display order. An app that is working only offers
        // cancel. Otherwise the order is uninstall (only if removable), open, then update (only
        // for STATUS_WAIT_UPDATE).
        if (mIsWorking) {
            mActions.add(AsAppAction.cancelDownload);

        } else {
            if (mAppInfo.canRemove) {
                mActions.add(AsAppAction.uninstall);
            }
            // Example: a removable app in STATUS_WAIT_UPDATE yields uninstall, open, update, while
            // a non-removable app in any other non-working status yields only open.
            mActions.add(AsAppAction.open);
            if (IdcPacket_AppStatus.STATUS_WAIT_UPDATE == mAppInfo.status) {
                mActions.add(AsAppAction.update);
            }
        }
    }

    /**
     * Rebuilds mActions from mAppInfo.status, which still equals the status the list was built
     * with, then tells the adapter so the ListView redraws.
     */
    private void update() {
        LogEx.i(tag(), "hit");

        this.mActions.clear();
        initActions();
        this.mAdapter.notifyDataSetChanged();
    }

    private IAppActionListener mActionListener;

    /**
     * Each action carries its label string, its left-hand icon and whether its label uses the
     * highlight color selector.
     */
    public enum AsAppAction {
        open(R.string.as_open_app, R.drawable.as_icon_open_selector, false),
        update(R.string.as_update_app, R.drawable.as_icon_renew_selector, false),
        clean(R.string.as_clean_app, R.drawable.as_icon_clean_selector, false),
        /**
         * Of all the constants, only uninstall is drawn with the highlight text colors.
         */
        uninstall(R.string.as_uninstall_app, R.drawable.as_icon_delete_selector, true),
        cancelDownload(R.string.as_canceldownload_app, R.drawable.as_icon_stoprenew_selector, false);

        private AsAppAction(int textResID, int iconResID, boolean bUseHighlightText) {
            this.mTextResID = textResID;
            this.mIconResID = iconResID;
            this.mUseHighlightText = bUseHighlightText;
        }

        private int mTextResID;
        private int mIconResID;
        private boolean mUseHighlightText;
    }

    public interface IAppActionListener {
        void onAppAction(AsAppAction emAction);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private AppInfo mAppInfo;
    private ArrayList<AsAppAction> mActions = new ArrayList<>();

    /**
     * The rows map to positions in mActions; getItem returns the position itself rather than the
     * action.
     */
    private BaseAdapter mAdapter = new BaseAdapter() {
        @Override
        public int getCount() {
            return mActions.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @SuppressLint("InflateParams")
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row view may be passed in, so the text, icon and color below are set on
            // every call so that nothing from a previous action stays on the row.
            if (null == convertView) {
                convertView = LayoutInflater.from(mCaller).inflate(R.layout.as_myappactionpopup_item, null);
            }

            AsAppAction emAction = mActions.get(position);

            // The color selector is chosen per action, so a row reused from uninstall does not
            // keep the highlight colors.
            ColorStateList textColorStatList = AsPopup_MyAppAction.this.mCaller
             .getResources().getColorStateList(
              emAction.mUseHighlightText
               ? R.color.dialog_button_highlight_text_selector
                      : R.color.dialog_button_text_selector);

            TextView textView = (TextView) convertView.findViewById(R.id.as_myappactionpopup_item_text);
            textView.setText(mCaller.getString(emAction.mTextResID));
            // The icon goes to the left of the text, and the zeros leave the other three sides
            // without a drawable.
            textView.setCompoundDrawablesWithIntrinsicBounds(emAction.mIconResID, 0, 0, 0);
            textView.setTextColor(textColorStatList);

            return convertView;
        }
    };

    private AdapterView.OnItemClickListener mItemClickListener
     = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // setAppActionListener must have run before any tap can be handled.
            AssertEx.logic(null != mActionListener);
            mActionListener.onAppAction(mActions.get(position));
            dismiss();
        }
    };

    private MyAppsProvider.IAppStatusListener mAppStatusListener
     = new MyAppsProvider.IAppStatusListener() {
        @Override
        public void onAppStatusChanged(IdcPacket_AppStatus packet) {
            // Packets for other packages are ignored; the comparison is case-sensitive.
            if (!mAppInfo.packageName.equals(packet.packageName)) {
                return;
            }

            // mAppInfo.status is never updated here. Any packet whose status differs from the
            // status the popup was built with closes it, so the branches below only run on an
            // equal status. Example: built with STATUS_WAIT_UPDATE, a packet of STATUS_WAIT_UPDATE
            // rebuilds the list, while a packet of STATUS_DOWNLOAD_WAIT dismisses.
            if (mAppInfo.status != packet.status) {
                LogEx.i(tag(), "package " + mAppInfo.packageName
                 + " invalid status: " + packet.status);
                dismiss();
                return;
            }

            // Each branch sees a status equal to the one the popup was built with. A popup built
            // for an uninstalled or installing app closes on the first matching packet, and one
            // built for STATUS_WAIT_UPDATE, STATUS_DOWNLOAD_WAIT or STATUS_DOWNLOAD_START rebuilds
            // its list. An equal status such as STATUS_DOWNLOAD_PROGRESS matches no branch and
            // leaves the popup as it is.
            if (IdcPacket_AppStatus.STATUS_UNINSTALLED == packet.status) {
                LogEx.i(tag(), "package " + mAppInfo.packageName + " has been uninstalled");
                dismiss();

            } else if (IdcPacket_AppStatus.STATUS_INSTALLING == packet.status) {
                LogEx.i(tag(), "package " + mAppInfo.packageName + " is installing");
                dismiss();

            } else if (IdcPacket_AppStatus.STATUS_WAIT_UPDATE == packet.status) {
                LogEx.i(tag(), "package " + mAppInfo.packageName + " get update");
                update();

            } else if (IdcPacket_AppStatus.STATUS_DOWNLOAD_WAIT == packet.status
             || IdcPacket_AppStatus.STATUS_DOWNLOAD_START == packet.status) {
                LogEx.i(tag(), "package " + mAppInfo.packageName + " begin update");
                update();
            }
        }
    };

}
