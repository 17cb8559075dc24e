/*
 * Welcome page fragment. It inflates fragment_welcome into the page container, then fills it with
 * the app icon and name from LegoApp. Only in dev mode does it also show a label naming the
 * current environment. It returns no UT page.
 */
package com.yunos.tvhelper.ui.trunk.welcome;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.trunk.R;

public class WelcomeFragment extends PageFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView devModeText = (TextView) view().findViewById(R.id.welcome_devmode);

        // In dev mode the label shows the welcome_devmode string formatted with LegoApp.env().
        // Otherwise it is set to GONE, so it takes no layout space.
        if (SupportApiBu.api().appcfg().isDevMode()) {
            devModeText.setText(getString(R.string.welcome_devmode, LegoApp.env()));
        }
        else {
            devModeText.setVisibility(View.GONE);
        }

        // 产品参数: [顶部区域] - [ICON]
        ImageView appIcon = (ImageView) view().findViewById(R.id.welcome_app_icon);
        appIcon.setImageResource(LegoApp.appIcon());

        // 产品参数: [顶部区域] - [应用名称]
        TextView appName = (TextView) view().findViewById(R.id.welcome_app_name);
        appName.setText(LegoApp.appName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup cntr) {
        super.onCreatePageContentView(inflater, cntr);
        // Passing cntr as the root attaches the inflated layout straight to the container, so it
        // does not have to be added by hand.
        inflater.inflate(R.layout.fragment_welcome, cntr);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return null;
    }
}
