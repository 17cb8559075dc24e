/*
 * Shows the about page: a title bar with a title and a back button, the app icon, the app name and
 * the version. A hidden tap counter on the version info opens the environment config page.
 * onCreatePageContentView inflates the layout before onViewCreated looks up its views and attaches
 * the listener. The page reports itself as ABOUT to UT tracking.
 */
package com.yunos.tvhelper.ui.trunk.about;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.ConfigEnvActivity;

public class AboutFragment extends PageFragment {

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

        // center looks up the title element placed in the CENTER room just above, so this call
        // must come after setElemAt.
        titlebar().center(TitleElem_title.class)
            .setTitle(getString(R.string.about_title));

        ((ImageView) view().findViewById(R.id.about_appicon)).setImageResource(R.mipmap.about_appicon);
        ((TextView) view().findViewById(R.id.about_appname)).setText(LegoApp.appName());
        ((TextView) view().findViewById(R.id.about_appver)).setText(getString(R.string.about_appver, LegoApp.verName()));
        view().findViewById(R.id.tv_version_info).setOnClickListener(mOnClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_about, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.ABOUT;
    }

    // repeated taps on the version info within a short time open the environment config page
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The 3000 ms window is measured from the tap that last reset the counter, not from
            // the previous tap, because mLastClickTime changes only on a reset.
            long currentTime = System.currentTimeMillis();
            if (currentTime - mLastClickTime > 3000L) {
                mLastClickTime = currentTime;
                mClickCount = 0;
            } else {
                mClickCount++;
            }
            // The first tap sets the count to 0 and each later tap inside the window adds one, so
            // the page opens on the eleventh tap within three seconds of the first. Because
            // mLastClickTime starts at 0, the very first tap always takes the reset branch.
            if (mClickCount == 10) {
                ConfigEnvActivity.open((BaseActivity) getActivity());
                // Only the count is reset here, not mLastClickTime, so ten more taps inside the
                // same window open the page again.
                mClickCount = 0;
            }
        }
    };
    
    /**
     * Start of the current tap window in epoch milliseconds, 0 until the first tap.
     */
    private long mLastClickTime;
    private int mClickCount = 0;

}
