/*
 * Top-level privacy settings page with a single entry that leads to the permission list.
 * onViewCreated titles the page with the general settings title. The click listener opens
 * PrivacyListActivity from the hosting activity when the setting_privacy_permissions view is
 * tapped.
 */
package com.yunos.tvhelper.ui.trunk.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.PrivacyListActivity;

public class PrivacyManageFragment extends PageFragment {
    public PrivacyManageFragment() {

    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Only the permissions entry is handled; clicks from other ids fall through and are ignored.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.setting_privacy_permissions == v.getId()) {
                PrivacyListActivity.open(activity());
            }
        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).setElemAt(new TitleElem_back(),
                TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.setting_title));

        view().findViewById(R.id.setting_privacy_permissions).setOnClickListener(mOnclickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inflates fragment_privacy_manage into the page parent, which supplies the
     * setting_privacy_permissions view that onViewCreated wires up.
     */
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_privacy_manage, parent);
    }

    /**
     * Reports this page under the same SETTING tracking page as the list and detail screens.
     */
    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SETTING;
    }
}
