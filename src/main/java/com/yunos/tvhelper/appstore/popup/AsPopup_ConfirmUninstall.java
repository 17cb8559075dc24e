/*
 * A confirmation dialog asks whether to uninstall one app and reports the answer once, as a
 * boolean, to a single listener. setUninstallApp must run before the content view is built,
 * because createContentView reads the app name. setConfirmListener must run before any button
 * press or outside touch, because onBtnClicked asserts that a listener is set. Button id 1 means
 * confirm and id 0 means cancel.
 */
package com.yunos.tvhelper.appstore.popup;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.appstore.idc.pojo.AppInfo;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.popup.DialogBase;

public class AsPopup_ConfirmUninstall extends DialogBase {

    public AsPopup_ConfirmUninstall(Activity caller) {
        super(caller);
        setCloseOnTouchOutside(true);
    }

    @Override
    protected View createContentView(ViewGroup root) {
        View contentView = super.createContentView(root);

        setTitleText(mCaller.getString(R.string.as_confirm_uninstall_title));
        setMsgText(mCaller.getString(R.string.as_confirm_uninstall_msg, mAppInfo.appName));

        // The ids 0 and 1 given here are the ids that onBtnClicked maps to false and true.
        addBtn(mCaller.getString(R.string.cancel), 0);
        addBtn(mCaller.getString(R.string.ok), 1);

        return contentView;
    }

    @Override
    protected void onDismiss(int arg) {
        super.onDismiss(arg);

        // A dismiss with DISMISS_PARAM_CloseOnTouchOutside is answered as a cancel, so the listener
        // still gets a result.
        if (DISMISS_PARAM_CloseOnTouchOutside == arg) {
            onBtnClicked(0);
        }
    }

    @Override
    public void onBtnClicked(int id) {
        AssertEx.logic(null != this.mConfirmListener);
        // The field is cleared before the callback, so the answer is delivered at most once per
        // setConfirmListener, and a later onBtnClicked finds null and fails the assertion above.
        IOnConfirmUninstall listenerBak = this.mConfirmListener;
        this.mConfirmListener = null;

        if (1 == id) {
            listenerBak.onConfirm(true);

        } else if (0 == id) {
            listenerBak.onConfirm(false);

        } else {
            AssertEx.logic(false);
        }

        dismiss();
    }

    public void setUninstallApp(AppInfo appInfo) {
        AssertEx.logic(null != appInfo);
        // Each dialog holds one app, so setting it a second time fails this assertion.
        AssertEx.logic("duplicated called", null == this.mAppInfo);

        this.mAppInfo = appInfo;
    }

    public AppInfo getUninstallApp() {
        AssertEx.logic(null != this.mAppInfo);
        return this.mAppInfo;
    }

    public void setConfirmListener(IOnConfirmUninstall listener) {
        AssertEx.logic(null != listener);
        AssertEx.logic("duplicated called", null == this.mConfirmListener);

        this.mConfirmListener = listener;
    }

    public interface IOnConfirmUninstall {
        void onConfirm(boolean confirmed);
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private AppInfo mAppInfo;
    private IOnConfirmUninstall mConfirmListener;
}
