/*
 * Adds the settings icon to a title-bar image button. A click opens SettingActivity from the
 * hosting activity, but only while the element still has its view. The listener is a field, so the
 * same instance is registered on every view creation.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.SettingActivity;

public class TitleElem_setting extends TitleElem_imgbtn
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);

        // The icon and click listener are applied only after super.onViewCreated, so the base
        // button's view exists when they are set.
        setImg(R.drawable.ic_setting_selector);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Guards against a click arriving after the view is gone, when activity() may no
            // longer be usable for starting a new screen.
            if (!stat().haveView()) {
                return;
            }
            SettingActivity.open(activity());
        }
    };
}
