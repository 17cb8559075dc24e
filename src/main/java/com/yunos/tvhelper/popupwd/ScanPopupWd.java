/*
 * Device picker popup: a list fed by addDevName, a scan button and a cancel button. onShow, also
 * reached through updateDevs, sizes the list to at most six rows and refreshes it. The scan button
 * starts a device scan through DevMgr plus a 15 s Timer whose task, via the UI thread, restores
 * the idle text and icon and clears isTimerStarted so a later click may scan again. A tapped row
 * is checked and its device id goes to the subclass's onDevSelected.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.R;

import java.util.Timer;
import java.util.TimerTask;

public abstract class ScanPopupWd extends NewPopupBase implements View.OnClickListener
        ,AdapterView.OnItemClickListener {

    private String tag() {
        return LogEx.tag(this);
    }

    public ScanPopupWd(Activity caller) {
        super(caller);
    }

    public final void addDevName(String name, int id, boolean bChecked) {
        LogEx.i(tag(), "name=" + name + ", id=" + id + ", checked=" + bChecked);

        AssertEx.logic(StrUtil.isValidStr(name));

        mAdapter.addDevName(name, id);

        if (bChecked) {
            // The new item is last in the adapter, at count - 1, so it is checked right after
            // being added.
            mPopupList.setItemChecked(mAdapter.getCount() - 1, true);
        }
    }

    public final void clearDevs() {
        mAdapter.cleanDevs();
    }

    public final void updateDevs() {
        // Reruns the list sizing and refresh in onShow without touching the window.
        onShow();
    }

    /**
     * This override does not call super.onShow, so a registered listener gets no onPopupShow.
     */
    @Override
    protected void onShow() {
        // Height follows the row count, capped at POPUP_DEV_LIST_MAX_CNT: with 9 devices and 80 px
        // rows it is 6 * 80 = 480 px; with none it is 0 and the empty view shows.
        int cnt = Math.min(mAdapter.getCount(), POPUP_DEV_LIST_MAX_CNT);
        int lvh = mCaller.getResources().getDimensionPixelOffset(
                R.dimen.devselector_menuitem_height)
                * cnt;
        ViewGroup.LayoutParams lp = mPopupList.getLayoutParams();
        lp.height = lvh;

        mPopupList.requestLayout();

        // update
        mAdapter.notifyDataSetInvalidated();
    }
    
    @Override
    protected View createContentView(ViewGroup root) {
        View contentView = mCaller.getLayoutInflater().inflate(
                R.layout.new_popup_wd_dev_selector, root);

        View emptyView = contentView.findViewById(R.id.devselector_empty);
        mPopupList = (ListView) contentView.findViewById(R.id.devselector_list);
        mPopupList.setAdapter(mAdapter);
        mPopupList.setOnItemClickListener(this);
        if (mPopupList.getEmptyView() == null) {
            mPopupList.setEmptyView(emptyView);
        }

        contentView.findViewById(R.id.devselector_scan).setOnClickListener(this);
        contentView.findViewById(R.id.devselector_cancel).setOnClickListener(this);

        // for search tv device
        scanTextView = (TextView)contentView.findViewById(R.id.scan_text);
        scanRotateImageView = (ImageView)contentView.findViewById(R.id.scan_image_view);
        rotateProgressBar = (ProgressBar) contentView.findViewById(R.id.rotate_scan_view);
        return contentView;
    }

    private void showRotateView(Boolean flag) {
        if(flag) {
            scanRotateImageView.setVisibility(View.GONE);
            rotateProgressBar.setVisibility(View.VISIBLE);
        } else{
            rotateProgressBar.setVisibility(View.GONE);
            scanRotateImageView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.devselector_scan:
                // Text and spinner switch to the scanning state on every click, but a new scan and
                // timer start only when none is running.
                do {
                    // 扫描设备
                    scanTextView.setText(mCaller.getString(R.string.popup_scanning_title).toString());
                    showRotateView(true);
                    if(!isTimerStarted) {
                        DevMgr.getAdvancedDevMgrInterface().scanTVDevice();

                        // start to schedule timerTask
                        Timer task = new Timer();
                        // The task runs on the Timer's own thread after SCAN_RUN_TTL_MS, so it
                        // hands its UI work to the activity's UI thread.
                        task.schedule(new MyTimerTask(scanTextView, scanRotateImageView), SCAN_RUN_TTL_MS);
                        isTimerStarted = true;
                    }

                } while (false);
                break;

            case R.id.devselector_cancel:
                // 关闭列表
                stopScanRotate(scanRotateImageView);
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mPopupList.setItemChecked(position, true);
        // The device id comes from the adapter's item id, narrowed from long to int.
        onDevSelected((int) mAdapter.getItemId(position));
    }

    public abstract void onDevSelected(int devId);

    private void stopScanRotate(ImageView imageView){
        showRotateView(false);
        // Clearing the flag lets the next scan click start a new scan.
        isTimerStarted = false;
    }

    private void updateScanText(TextView tv){
        tv.setText(mCaller.getString(R.string.popup_scan_title).toString());
    }

    private void stopAndUpdate(final ImageView imageView, final TextView tv){
        // 在UI线程中更新界面
        mCaller.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                updateScanText(tv);
                stopScanRotate(imageView);
            }
        });
    }

    private class MyTimerTask extends TimerTask {
        private TextView tv;
        private ImageView iv;

        MyTimerTask(TextView tv, ImageView iv) {
            this.tv = tv;
            this.iv = iv;
        }

        @Override
        public void run() {
            stopAndUpdate(iv, tv);
        }
    }

    private Boolean isTimerStarted = false;
    private ListView mPopupList;

    /**
     * Field initializers run after the superclass constructor, so mCaller is already set when the
     * adapter is built.
     */
    private RemoteDeviceListAdapter mAdapter = new RemoteDeviceListAdapter(mCaller);

    private TextView scanTextView;
    private ImageView scanRotateImageView;
    private ProgressBar rotateProgressBar;

    private final static int POPUP_DEV_LIST_MAX_CNT = 6;
    private final static int SCAN_RUN_TTL_MS = 15 * 1000; // 15s
}
