/*
 * Shows a popup device list for picking a device, with a scan button. Entries come from addDevName
 * with a name and id; tapping one checks it and passes its id to the subclass's onDevSelected. The
 * list's height follows the entry count, up to ten rows. addDevName needs createContentView to
 * have run first, since that is where mPopupList is set.
 */
package com.yunos.tvhelper.devselector;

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
import com.yunos.tvhelper.popup.PopupBase;

public abstract class PopupDevSelector extends PopupBase implements AdapterView.OnItemClickListener {

    public PopupDevSelector(Activity caller) {
        super(caller);
    }

    /**
     * Logs each entry; since the adapter appends, the new item sits at getCount() - 1, which is
     * the row that gets checked.
     */
    public final void addDevName(String name, int id, boolean bChecked) {
        LogEx.i(tag(), "name=" + name + ", id=" + id + ", checked=" + bChecked);
        AssertEx.logic(StrUtil.isValidStr(name));

        mAdapter.addDevName(name, id);

        if (bChecked) {
            mPopupList.setItemChecked(mAdapter.getCount() - 1, true);
        }
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View content = mCaller.getLayoutInflater().inflate(
                R.layout.popupwnd_devselector, root);

        View emptyView = content.findViewById(R.id.devselector_empty);

        mPopupList = (ListView) content.findViewById(R.id.devselector_list);
        mPopupList.setAdapter(mAdapter);
        mPopupList.setOnItemClickListener(this);

        // An existing empty view is kept, so the first one attached stays.
        if (null == mPopupList.getEmptyView()) {
            mPopupList.setEmptyView(emptyView);
        }

        content.findViewById(R.id.devselector_scan)
                .setOnClickListener(this.mOnScan);

        return content;
    }

    @Override
    protected void onShow() {
        // Caps the list at ten rows; for example 12 devices at 48 px per row give a 480 px list
        // that scrolls, and none gives 0 px.
        int cnt = Math.min(mAdapter.getCount(), 10);

        mPopupList.getLayoutParams().height = mCaller.getResources()
                .getDimensionPixelOffset(R.dimen.devselector_menuitem_height) * cnt;

        mPopupList.requestLayout();
        // Notifies a content change so the rows are redrawn.
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupList.setItemChecked(position, true);
        // Hands the caller's device id, taken from the adapter, to the subclass.
        onDevSelected((int)mAdapter.getItemId(position));
    }

    public abstract void onDevSelected(int devId);

    private View.OnClickListener mOnScan = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            AssertEx.logic(R.id.devselector_scan == v.getId());

            // The scan button starts a device scan and then closes the popup.
            DevMgr.getAdvancedDevMgrInterface().scanTVDevice();
            PopupDevSelector.this.dismiss();
        }

    };

    private String tag() {
        return LogEx.tag(this);
    }

    private ListView mPopupList;

    private RemoteDeviceAdapter mAdapter = new RemoteDeviceAdapter(mCaller);

}
