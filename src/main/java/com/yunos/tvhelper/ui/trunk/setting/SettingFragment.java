/*
 * Shows the settings page: the page content is inflated from fragment_setting, the title bar gets
 * a centered title and a back element, and each settings item is wired to one shared click
 * listener that opens an activity or an H5 page chosen by the item's view id. The debug item is
 * clickable only in dev mode and is hidden otherwise. A preference listener is registered with
 * PrefMgr when the view is created and removed when it is destroyed. It reports changes of the
 * vibrate and show-message switches to UT tracking with their new value.
 */
package com.yunos.tvhelper.ui.trunk.setting;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.DebugActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.LogOffActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyManageActivity;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;
import com.yunos.tvhelper.utils.pref.PrefDef;
import com.yunos.tvhelper.utils.pref.PrefMgr;

import java.util.Properties;

/**
 * The setting page
 */
public class SettingFragment extends PageFragment {

    /**
     * One listener serves every clickable item and branches on the clicked view's id, so adding an
     * item needs both a registration in onViewCreated and a branch here.
     */
    private UiTrunkDef.IPrefItemClickListener mPrefClickListener = new UiTrunkDef.IPrefItemClickListener() {

        @Override
        public void onPrefItemClicked(final PrefItemView prefView) {
            if (R.id.setting_about == prefView.getId()) {
                // Only the about item sends a click event to tracking before opening; the other
                // branches open their page directly.
                SupportApiBu.api().ut().ctrlClicked("about");
                AboutActivity.open(activity());
            } else if (R.id.setting_privacy_policy == prefView.getId()) {
                // The privacy policy, agreement and policy history items differ only in which
                // config-center URL is loaded, and each option is built with setForceClose.
                WindVaneActivity.open(prefView.getContext(),
                        new UiH5Public.UiH5Opt(SupportApiBu.api().configCenter().getPrivacyUrl()).setForceClose());
            } else if (R.id.setting_privacy_manage == prefView.getId()) {
                PrivacyManageActivity.open(activity());
            } else if (R.id.setting_agreement == prefView.getId()) {
                WindVaneActivity.open(prefView.getContext(),
                        new UiH5Public.UiH5Opt(SupportApiBu.api().configCenter().getUserUrl()).setForceClose());
            } else if (R.id.setting_policy_history == prefView.getId()) {
                WindVaneActivity.open(prefView.getContext(),
                        new UiH5Public.UiH5Opt(SupportApiBu.api().configCenter().getPolicyHistoryUrl()).setForceClose());
            } else if (R.id.setting_account == prefView.getId()) {
                LogOffActivity.open(activity());
            } else if (R.id.setting_debug == prefView.getId()) {
                DebugActivity.open(activity());
            } else {
                // Reached only for a view whose id has no branch above; nothing is opened and
                // AssertEx.logic receives false.
                AssertEx.logic(false);
            }
        }
    };

    /**
     * Called for every preference key that changes; only the two keys matched below produce a
     * tracking event.
     */
    private PrefDef.IPrefValueListener mPrefValueListener = new PrefDef.IPrefValueListener() {

        @Override
        public void onPrefValueChanged(final String key) {
            String ctrlName = null;

            // Keys are matched case-insensitively against string resources, so the key values live
            // in resources rather than in this class.
            if (key.equalsIgnoreCase(getString(R.string.pref_key_vibrate))) {
                ctrlName = "vibrate";
            } else if (key.equalsIgnoreCase(getString(R.string.pref_key_showmsg))) {
                ctrlName = "showmsg";
            }

            // ctrlName stays null for any other key, and this check filters that case out.
            // Example: switching vibrate on sends "vibrate" with setting_val "true".
            if (StrUtil.isValidStr(ctrlName)) {
                Properties props = new Properties();
                // The value is read back from PrefMgr as a boolean, so the event carries the
                // stored state after the change.
                props.setProperty("setting_val", String.valueOf(PrefMgr.getInst().getBoolean(key)));
                SupportApiBu.api().ut().ctrlClicked(ctrlName, props);
            }
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    // LIFE-CYCLE {@
    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The title element has to be placed at CENTER before the next statement runs, because
        // that statement fetches the centre element by the TitleElem_title class to set its text.
        titlebar()
                .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
                ;

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.setting_title));

        // 点击回调
        ((PrefItemView) view().findViewById(R.id.setting_about))
                .setPrefItemClickListener(mPrefClickListener);

        ((PrefItemView) view().findViewById(R.id.setting_privacy_policy))
                .setPrefItemClickListener(mPrefClickListener);

        ((PrefItemView) view().findViewById(R.id.setting_privacy_manage))
                .setPrefItemClickListener(mPrefClickListener);

        ((PrefItemView) view().findViewById(R.id.setting_agreement))
                .setPrefItemClickListener(mPrefClickListener);

        ((PrefItemView) view().findViewById(R.id.setting_policy_history))
                .setPrefItemClickListener(mPrefClickListener);

        ((PrefItemView) view().findViewById(R.id.setting_account))
                .setPrefItemClickListener(mPrefClickListener);

        // Like the lookups above, this result is cast to PrefItemView and used without a null
        // check, so every id looked up here must exist in the inflated layout as a PrefItemView.
        PrefItemView debugItem = (PrefItemView) view().findViewById(R.id.setting_debug);
        // In dev mode the debug item joins the shared listener. Otherwise it gets no listener, and
        // GONE removes it from the layout rather than leaving an empty slot.
        if (SupportApiBu.api().appcfg().isDevMode()) {
            debugItem.setPrefItemClickListener(mPrefClickListener);
        } else {
            debugItem.setVisibility(View.GONE);
        }

        // pref value change
        PrefMgr.getInst().registerListener(mPrefValueListener);
    }

    @Override
    public void onDestroyView() {
        // Removes the listener added in onViewCreated, so each view lifetime registers once and
        // unregisters once, and the shared PrefMgr no longer calls into this fragment after its
        // view is gone.
        super.onDestroyView();
        PrefMgr.getInst().unregisterListenerIf(mPrefValueListener);
    }
    // @}

    @Override
    protected void onCreatePageContentView(final LayoutInflater inflater, final ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // With a non-null root and no attach flag, inflate attaches the layout to container.
        inflater.inflate(R.layout.fragment_setting, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // Identifies this page to the PageFragment base as the SETTING page of UtPublic.
        return UtPublic.UtPage.SETTING;
    }
}
