/*
 * Inflates the nowbar layout as this fragment's view and gives access to the progress bar inside
 * it, while the views themselves react to connection and playback on their own.
 */
package com.yunos.tvhelper.ui.app.uielem.nowbar;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * Hosts the nowbar of a page (see PageFragment.requestNowbar). Its views follow the connection and
 * the playing video themselves, through the fragment events BaseFragment hands them.
 */
public class NowbarFragment extends BaseFragment {

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.nowbar_view, container, false);
    }

    /**
     * The thin bar under the nowbar that shows the playing position.
     */
    public ProgressBar progbar() {
        // Works only once onCreateView has returned a view.
        return (ProgressBar) view().findViewById(R.id.nowbar_progbar);
    }
}
