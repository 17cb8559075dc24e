/*
 * Drops down a device list for picking a device, with a scan button. Callers add named entries
 * with ids through addDevName; tapping an entry checks it and passes its id to the subclass's
 * onDevSelected. The list height follows the entry count, up to six rows. The list is built in
 * createDropdownView, so addDevName must not run before it, since mPopupList is null until then.
 */
package com.yunos.tvhelper.devselector;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.popup.DropdownBase;

public abstract class DropdownDevSelector extends DropdownBase implements AdapterView.OnItemClickListener {

    public DropdownDevSelector(Activity caller) {
        super(caller);
    }

    /**
     * The new entry is the adapter's last item, so getCount() - 1 is its row for checking.
     */
    public final void addDevName(String name, int id, boolean bChecked) {
        AssertEx.logic(StrUtil.isValidStr(name));

        mAdapter.addDevName(name, id);

        if (bChecked) {
            mPopupList.setItemChecked(mAdapter.getCount() - 1, true);
        }
    }

    /**
     * Clearing does not re-lay out the list; call updateDevs afterwards so its height and rows
     * follow the new count.
     */
    public final void clearDevs() {
        mAdapter.cleanDevs();
    }

    /**
     * Reuses onShow so the height and rows are refreshed without reopening the dropdown.
     */
    public final void updateDevs() {
        onShow();
    }

    @SuppressLint("InflateParams")
    @Override
    protected View createDropdownView() {
        View content = mCaller.getLayoutInflater().inflate(
                R.layout.popupwnd_devselector_dropdown, null);

        View emptyView = content.findViewById(R.id.devselector_empty);

        mPopupList = (ListView) content.findViewById(R.id.devselector_list);
        mPopupList.setAdapter(mAdapter);
        mPopupList.setOnItemClickListener(this);
        mPopupList.setVerticalScrollBarEnabled(false);
        mPopupList.setHorizontalScrollBarEnabled(false);

        // Attaches the empty view only if none is set yet, so a second call keeps the first.
        if (null == mPopupList.getEmptyView()) {
            mPopupList.setEmptyView(emptyView);
        }

        content.findViewById(R.id.devselector_scan)
                .setOnClickListener(this.mOnScan);

        return content;
    }

    @Override
    protected int getContentViewWidth() {
        // Both dimensions ask the dropdown base for as much space as possible; the list itself is
        // limited in onShow.
        return ViewGroup.LayoutParams.MATCH_PARENT; // as large as possible
    }

    @Override
    protected int getContentViewHeight() {
        return ViewGroup.LayoutParams.MATCH_PARENT; // as large as possible
    }

    @Override
    protected void onShow() {
        // Shows at most six rows without scrolling; for example with eight devices and a row
        // height of 48 px the list is 288 px tall and scrolls, and with none it is 0 px.
        int cnt = Math.min(mAdapter.getCount(), 6);

        mPopupList.getLayoutParams().height = mCaller.getResources()
                .getDimensionPixelOffset(R.dimen.devselector_menuitem_height) * cnt;

        mPopupList.requestLayout();
        // Invalidated rather than changed makes the list rebuild all rows from the adapter.
        mAdapter.notifyDataSetInvalidated();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupList.setItemChecked(position, true);
        // Passes the id given to addDevName, not the row position.
        onDevSelected((int)mAdapter.getItemId(position));
    }

    public abstract void onDevSelected(int devId);

    private View.OnClickListener mOnScan = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // This listener is meant only for the scan button.
            AssertEx.logic(R.id.devselector_scan == v.getId());

            DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
            // Starts a device scan and closes the dropdown.
            DropdownDevSelector.this.dismiss();
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    private ListView mPopupList;

    /**
     * Field initializers run after DropdownBase's constructor, so the adapter receives whatever
     * mCaller holds by then.
     */
    private RemoteDeviceAdapter mAdapter = new RemoteDeviceAdapter(mCaller);

}
