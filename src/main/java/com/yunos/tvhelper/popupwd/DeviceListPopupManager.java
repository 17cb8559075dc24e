/*
 * Shows and refreshes a popup listing the devices known to DevMgr, and acts on the user's choice.
 * updateDeviceList_new(true) builds, fills and shows a new popup, while
 * updateDeviceList_new(false) refills the popup only when it is showing. While shown, the popup is
 * registered as a DevMgr listener, so an added or removed device triggers a refill. Picking a
 * device closes the popup and either connects that TV or, when it is already the remote-control
 * device, calls the DevListCallback.
 */
package com.yunos.tvhelper.popupwd;

import android.app.Activity;

import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.devmgr.DeviceItem;
import com.yunos.lib.tvhelperengine.util.profile;

public class DeviceListPopupManager {

    private Activity activity;
    private NewDeviceListSelectorPopup mNewDeviceListPopup;

    public DeviceListPopupManager(Activity caller) {
        activity = caller;
    }

    /**
     * This applies only to the current popup, and each updateDeviceList_new(true) makes a new
     * popup with no callback, so call this after showing.
     */
    public void setDevListCallback(DevListCallback callback){
        if(mNewDeviceListPopup != null)
            mNewDeviceListPopup.setSelectorCallback(callback);
    }

    public boolean isDevlistPopup(){
        boolean ret = false;
        if(mNewDeviceListPopup != null)
            ret = mNewDeviceListPopup.isShow();

        return ret;
    }

    public void hideDevListPopup(){
        if(mNewDeviceListPopup != null)
            mNewDeviceListPopup.dismiss();
    }

    public void updateDeviceList_new(boolean bNewShow) {

        // Nothing happens while the Wi-Fi network is disabled, not even a first show.
        if (! profile.getInstance().getWifiMgr(activity).isEnableWifiNetwork())
            return ;

        boolean bNeedUpdate = bNewShow;
        if (! bNewShow && null != mNewDeviceListPopup && mNewDeviceListPopup.isShow()) {
            bNeedUpdate = true;
        }

        if (! bNeedUpdate) {
            return ;
        }

        DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
        if (bNewShow) {
            mNewDeviceListPopup = new NewDeviceListSelectorPopup(activity);
            mNewDeviceListPopup.prepare();
        } else {
            if (! mNewDeviceListPopup.isShow()) {
                return ;
            }

            mNewDeviceListPopup.clearDevs();
        }

        DeviceItem item;
        // Each entry's id is its index in DevMgr's list, and onDevSelected later passes that id
        // back to getItem and connectTV. The entry equal to the remote-control device is flagged
        // as current.
        for (int i = 0; i < mgr.getCount(); i++) {
            item = mgr.getItem(i);
            mNewDeviceListPopup.addDevName(item.toString(), i,
                    item.equals(mgr.getRemoteControlDevice()));
        }

        if (bNewShow) {
            mNewDeviceListPopup.show();
        } else {
            mNewDeviceListPopup.updateDevs();
        }

    }

    private void closeNewSelectorPopup() {
        if (null != mNewDeviceListPopup) {
            mNewDeviceListPopup.dismiss();
            mNewDeviceListPopup = null;
        }
    }


    public interface DevListCallback{
        void onDevItemSelect();
    }

    private class NewDeviceListSelectorPopup extends ScanPopupWd implements DevMgr.AdvancedDevMgrListener{
        /**
         * This flag guards registration, so the listener is added once per show and removed once
         * per dismissal.
         */
        private boolean mIsShow = false;
        private DevListCallback mCallback;

        public NewDeviceListSelectorPopup(Activity caller) {
            super(caller);
        }

        public void setSelectorCallback(DevListCallback callback){
            mCallback = callback;
        }



        @Override
        protected void onShow() {
            super.onShow();
            if (! mIsShow) {
                DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
                mgr.registerAdvancedListener(this);
                mIsShow = true;
            }

        }
        @Override
        protected void onDismiss(int arg) {
            if (mIsShow) {
                DevMgr.AdvancedDevMgrInterface mgr = DevMgr.getAdvancedDevMgrInterface();
                mgr.unregisterAdvancedListener(this);
                mIsShow = false;
            }
            super.onDismiss(arg);
        }

        @Override
        public void onDevSelected(int id) {
            dismiss();
            // Clearing the manager's reference makes isDevlistPopup return false and stops further
            // refreshes for this popup.
            closeNewSelectorPopup();

            // NOTE: should do connect only if has different dev
            DeviceItem remoteItem = DevMgr.getAdvancedDevMgrInterface().getRemoteControlDevice();
            DeviceItem connectItem = DevMgr.getAdvancedDevMgrInterface().getItem(id);
            // If the chosen device is already the connected one, no reconnect happens and only the
            // callback runs; a null current device always leads to connectTV.
            if (null != remoteItem
                    && remoteItem.equals(connectItem)) {
                if (null != mCallback) mCallback.onDevItemSelect();
            } else {
                DevMgr.getAdvancedDevMgrInterface().connectTV(id);
            }
        }

        @Override
        public void onAddDev(DeviceItem dev) {
            if (mIsShow)
                updateDeviceList_new(false);
        }

        @Override
        public void onRemoveDev(DeviceItem dev) {
            if (mIsShow)
                updateDeviceList_new(false);
        }

        public boolean isShow() {
            return mIsShow;
        }
    }
}
