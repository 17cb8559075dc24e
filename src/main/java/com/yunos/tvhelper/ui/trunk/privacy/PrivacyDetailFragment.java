/*
 * Shows one permission's usage page inside the privacy settings flow. create packs the permission
 * string into the fragment arguments. onViewCreated reads it back, fills the usage title and
 * detail text through PermissionTextUtils, and wires two buttons to a shared click listener. That
 * listener either starts the SettingPageEngine page or loads the config center's privacy URL in
 * WindVaneActivity.
 */
package com.yunos.tvhelper.ui.trunk.privacy;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.wireless.aliprivacy.router.SettingPageEngine;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.permission.PermissionTextUtils;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;

public class PrivacyDetailFragment extends PageFragment {
    public PrivacyDetailFragment() {

    }

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Factory that must be used to build this page: the plain constructor leaves getArguments()
     * null, and onViewCreated reads the "permission" key from it without a check.
     */
    public static PrivacyDetailFragment create(String permission) {
        Bundle bd = new Bundle();
        bd.putString("permission", permission);

        PrivacyDetailFragment f = new PrivacyDetailFragment();
        f.setArguments(bd);
        return f;
    }

    /**
     * One listener serves both buttons and branches on the clicked view's id; a click from any
     * other id does nothing.
     */
    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (R.id.privacy_permission_go_setting == v.getId()) {
                SettingPageEngine.start(getContext(), 0);
            } else if (R.id.privacy_go_policy == v.getId()) {
                WindVaneActivity.open(v.getContext(),
                        new UiH5Public.UiH5Opt(SupportApiBu.api().configCenter().getPrivacyUrl())
                        .setForceClose());
            }

        }
    };

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER).setElemAt(new TitleElem_back(),
                TitlebarDef.TitlebarRoomId.LEFT_1);
        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.setting_pref_privacy_permissions_detail));

        // The same permission string feeds both lookups, so the title (formatted into the
        // usage-title string resource) and the detail text always describe the same permission.
        String permission = getArguments().getString("permission");
        TextView useTitle = (TextView) view().findViewById(R.id.privacy_permission_usage_title);
        useTitle.setText(getString(R.string.setting_pref_privacy_permissions_usage_title,
                PermissionTextUtils.getTextByPermission(permission)));

        TextView useDetail = (TextView) view().findViewById(R.id.privacy_permission_usage_detail);
        useDetail.setText(PermissionTextUtils.getUsageDescByPermission(permission));

        view().findViewById(R.id.privacy_permission_go_setting).setOnClickListener(mOnclickListener);

        view().findViewById(R.id.privacy_go_policy).setOnClickListener(mOnclickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Inflates fragment_privacy_detail into the page parent; the ids that onViewCreated looks up
     * come from this layout.
     */
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        super.onCreatePageContentView(inflater, parent);

        inflater.inflate(R.layout.fragment_privacy_detail, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SETTING;
    }
}
