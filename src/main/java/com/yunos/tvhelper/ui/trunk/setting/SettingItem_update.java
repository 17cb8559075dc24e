/*
 * Update row built on the text row, whose TextView shows the update check state. When the fragment
 * view is created it sets its own name and registers with UpdateChecker; the listener sets the
 * text and selected state for each check outcome. A click opens the update UI if a newer version
 * is already known, otherwise it starts a check. When the fragment view is destroyed it
 * unregisters and closes any open update UI.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.update.UpdateUiLogic;
import com.yunos.tvhelper.utils.update.CheckUpdateRespDo;
import com.yunos.tvhelper.utils.update.UpdateChecker;
import com.yunos.tvhelper.utils.update.UpdateDef;

public class SettingItem_update extends SettingItem_text {

    private String tag() {
        return LogEx.tag(this);
    }

    private UpdateUiLogic mUpdateUiLogic;
 
    public SettingItem_update(Context context) {
        super(context);
        constructor();
    }

    public SettingItem_update(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public SettingItem_update(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }
    
    private void constructor() {
        // nothing to do, because we performed all setup at onFragmentViewCreated()
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // nothing to do, because we performed all setup at onFragmentViewCreated()
    }

    @Override
    public void onFragmentViewCreated(BaseFragment f) {
        super.onFragmentViewCreated(f);

        // Set here, so it replaces any settingItemName given in the XML.
        setItemName(getContext().getString(R.string.setting_name_update));
        UpdateChecker.getInst().registerUpdateListener(mUpdateListener);
    }
    
    @Override
    public void onFragmentDestroyView(BaseFragment f) {
        super.onFragmentDestroyView(f);

        UpdateChecker.getInst().unregisterUpdateListenerIf(mUpdateListener);
        closeUpdateIf();
    }

    @Override
    protected void onSettingItemClicked() {
        super.onSettingItemClicked();
        
        // Non-null means a newer version is already known, so no new check is needed.
        CheckUpdateRespDo checkUpdateRespDo = UpdateChecker.getInst().getNewVersionInfo();
        if (null != checkUpdateRespDo) {
            showUpdateUi();
        } else {
            UpdateChecker.getInst().checkUpdate();
        }
        
        // The base click handler has already logged the view's id name, so each click records two
        // UT events.
        SupportApiBu.api().ut().ctrlClicked(UtPublic.UtCtrl.SETTING_UPDATE.name());
    }

    private UpdateDef.IUpdateListener mUpdateListener = new UpdateDef.IUpdateListener() {
        
        @Override
        public void onStartChecking() {
            // Only the update-available state below sets the widget selected.
            wgt(TextView.class).setText(R.string.setting_update_checking);
            wgt(TextView.class).setSelected(false);
        }

        @Override
        public void onUpdateAvailable() {
            wgt(TextView.class).setText(R.string.setting_update_newversion);
            wgt(TextView.class).setSelected(true);
            // A check started from a click also ends here, so the update UI opens without a second
            // click.
            showUpdateUi();
        }

        @Override
        public void onNoUpdate() {
            wgt(TextView.class).setText(R.string.setting_update_latest);
            wgt(TextView.class).setSelected(false);
        }

        @Override
        public void onCheckFailed() {
            // A failed check shows the same text as an up-to-date one.
            onNoUpdate();
        }
    };
    
    private void showUpdateUi() {
        // Closes any earlier instance so that at most one update UI is held.
        closeUpdateIf();
        
        // The cast requires the view's context to be a BaseActivity; any other context throws
        // ClassCastException.
        mUpdateUiLogic = new UpdateUiLogic((BaseActivity) getContext());
        mUpdateUiLogic.start(true);
    }

    private void closeUpdateIf() {
        if (null != mUpdateUiLogic) {
            // Closed before the reference is dropped, so nothing is left open when the row goes
            // away.
            mUpdateUiLogic.closeObj();
            mUpdateUiLogic = null;
        }
    }
}
