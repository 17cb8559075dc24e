/*
 * Shows the My Movie page, with entries for play history and favorites under a title bar with a
 * back button. One click listener serves both entries and the root view: the entries log a click
 * and open their screens, and a tap anywhere else on the page finishes the host activity.
 */
package com.yunos.tvhelper.ui.hotmovie.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.hotmovie.R;

public class MyMovieFragment extends PageFragment {
    private final String TAG = LogEx.tag(this);

    /**
     * Dispatches on view id, so every view using this listener shares one handler.
     */
    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == R.id.my_movie_history) {
                SupportApiBu.api().ut().ctrlClicked("history");
                UiApiBu.hotmovie().openUserPlayLog(getActivity());
            } else if (id == R.id.my_movie_collect) {
                SupportApiBu.api().ut().ctrlClicked("favorite");
                UiApiBu.hotmovie().openCollect(getActivity());
            } else {
                // The only other view given this listener is the root view, so a tap outside the
                // two entries closes the page.
                getActivity().finish();
            }
        }
    };

    /**
     * Takes no arguments; the page needs no state from its caller.
     */
    public static MyMovieFragment create() {
        return new MyMovieFragment();
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup parent) {
        inflater.inflate(R.layout.fragment_my_movie, parent);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.MY_MOVIE;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarDef.TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarDef.TitlebarRoomId.LEFT_1);
        String title = getString(R.string.title_bar_my_movie);
        titlebar().center(TitleElem_title.class).setTitle(title);

        initUI(view);
    }

    private void initUI(View view) {
        TextView tvHistory = (TextView)view.findViewById(R.id.my_movie_history);
        TextView tvCollect = (TextView)view.findViewById(R.id.my_movie_collect);
        tvHistory.setOnClickListener(mOnClickListener);
        tvCollect.setOnClickListener(mOnClickListener);
        // Registering the root view routes taps outside the entries to the finish branch. The
        // entries still take their own taps, since each has its own listener.
        view.setOnClickListener(mOnClickListener);
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
