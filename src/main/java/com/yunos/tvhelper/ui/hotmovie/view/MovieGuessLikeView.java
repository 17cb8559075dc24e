/*
 * Shows the recommended programs from a video-detail response as a horizontal RecyclerView list.
 * The RecyclerView is looked up in onFinishInflate, so the view must be inflated from XML before
 * setGuessProgramList is called. The first non-empty list creates the adapter, layout manager and
 * spacing decoration, and later lists are handed to the existing adapter.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.MovieListAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopYoukuGetVideoDetailResp;

public class MovieGuessLikeView extends LinearLayout {

    /**
     * Replaced on every call, even with null or an empty response.
     */
    private MtopYoukuGetVideoDetailResp mProgramInfo;

    private RecyclerView mRecyclerView;

    private MovieListAdapter mAdapter;

    public MovieGuessLikeView(Context context) {
        super(context);
        constructor();
    }

    public MovieGuessLikeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public MovieGuessLikeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }


    private void constructor() {
        setOrientation(LinearLayout.VERTICAL);
    }

    /**
     * 猜你喜欢列表
     */
    public void setGuessProgramList(MtopYoukuGetVideoDetailResp programInfo) {
        mProgramInfo = programInfo;
        // A null or empty recommendation list leaves the currently shown list unchanged rather
        // than clearing it.
        if (mProgramInfo != null && mProgramInfo.recommend != null && mProgramInfo.recommend.size() > 0) {
            refreshContentView();
        }
    }

    /**
     * 布局加载之后会执行
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView) findViewById(R.id.recycler_guess_like);
    }

    private void refreshContentView() {

        // Setup runs once; adding the decoration on each refresh would stack the spacing.
        if (mAdapter == null) {
            mAdapter = new MovieListAdapter(getContext(), mProgramInfo.recommend);
            // The show id and name are taken only from the first response; later calls replace the
            // list but not these values.
            mAdapter.setAlbumInfo(mProgramInfo.show.showId, mProgramInfo.show.showName);
            LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            HorizontalItemDecoration decoration = new HorizontalItemDecoration();
            mRecyclerView.setLayoutManager(layoutManager);
            mRecyclerView.addItemDecoration(decoration);
            mRecyclerView.setAdapter(mAdapter);
        } else {
            mAdapter.setProgramList(mProgramInfo.recommend);
        }
    }

    private class HorizontalItemDecoration extends RecyclerView.ItemDecoration {
        /**
         * Right gap in pixels after each item, the last one included.
         */
        private int space = 20;

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.set(0, 0, space, 0);
        }
    }
}
