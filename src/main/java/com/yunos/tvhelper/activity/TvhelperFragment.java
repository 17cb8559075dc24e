/*
 * Base fragment for the app's screens: it logs each lifecycle step and reports resume and pause to
 * UiUserTracker under a name each subclass provides. It also reaches the title bar through the
 * host activity, so it assumes it is attached to a TvhelperActivity.
 */
package com.yunos.tvhelper.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.view.titlebar.TitleBarCommon;

public abstract class TvhelperFragment extends Fragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // The base Fragment returns null here, so subclasses that draw a view must supply their
        // own instead of relying on this result.
        View ret = super.onCreateView(inflater, container, savedInstanceState);

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());

        return ret;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());
    }

    @Override
    public void onResume() {
        super.onResume();

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());

        // Works the same way as the activity's tracking: an invalid name skips both this call and
        // the one in onPause.
        String utName = getFragmentNameForUsertrack();
        if (StrUtil.isValidStr(utName)) {
            UiUserTracker.onResumePage(utName);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        LogEx.i(tag(), "hit, " + this.getClass().getSimpleName());

        String utName = getFragmentNameForUsertrack();
        if (StrUtil.isValidStr(utName)) {
            UiUserTracker.onPausePage(utName);
        }
    }

    protected abstract String getFragmentNameForUsertrack();


    /**
     * Throws ClassCastException if the host is not a TvhelperActivity, and returns null while the
     * fragment is detached.
     */
    public TvhelperActivity tvhelperActivity() {
        return (TvhelperActivity)this.getActivity();
    }

    public TitleBarCommon.ITitlebarController titlebar() {
        // Fails when detached, because tvhelperActivity() is then null, and the activity's own
        // assertion fails if no title bar was requested.
        return tvhelperActivity().titlebar();
    }

}
