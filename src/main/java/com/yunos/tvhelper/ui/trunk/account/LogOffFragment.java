/*
 * Shows a settings page whose log-off entry opens the account security settings web page, with the
 * URL supplied by Passport, in the WindVane H5 container. onCreatePageContentView inflates the
 * logoff layout. onViewCreated then sets up the title bar with the settings title and a back
 * button and attaches the click listener. The page reports itself to UT tracking as SETTING.
 */
package com.yunos.tvhelper.ui.trunk.account;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.youku.usercenter.passport.api.Passport;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiH5Public;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;
import com.yunos.tvhelper.ui.trunk.R;

public class LogOffFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar()
            .setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
            .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1)
            ;

        // The title reuses the settings string, and getUtPage returns SETTING, so this page shows
        // and tracks as the settings page.
        titlebar().center(TitleElem_title.class)
            .setTitle(getString(R.string.setting_title));
        view().findViewById(R.id.setting_logoff).setOnClickListener(mOnclickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_logoff, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.SETTING;
    }

    View.OnClickListener mOnclickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The id check keeps the listener acting only for the log-off entry, even if it is
            // attached to other views.
            if (R.id.setting_logoff == v.getId()) {
                // The URL is fetched from Passport on each tap, and setForceClose is passed
                // through UiH5Opt to the H5 page.
                String settingUrl = Passport.getSecuritySettingUrl();
                WindVaneActivity.open(v.getContext(), new UiH5Public.UiH5Opt(settingUrl)
                        .setForceClose());
            }
        }
    };
}
