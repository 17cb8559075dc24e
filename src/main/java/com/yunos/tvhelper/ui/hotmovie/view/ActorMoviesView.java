/*
 * Shows a person's representative works as a horizontal list. The constructor inflates the layout
 * and onFinishInflate finds the RecyclerView. On the first non-empty call, setRepresentativeWork
 * builds the adapter, the layout manager and a spacing decoration. Later calls only hand the new
 * list to the existing adapter.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.ActorMoviesAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoResp;

import java.util.List;

public class ActorMoviesView extends LinearLayout{
    private RecyclerView mRecyclerView;
    private ActorMoviesAdapter mAdapter;

    public ActorMoviesView(Context context) {
        super(context);
        constructor();
    }

    public ActorMoviesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ActorMoviesView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor(){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actor_movies, this);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView)findViewById(R.id.actor_movies_recyclerview);
    }

    public void setRepresentativeWork(List<MtopTvAssistGetPersonInfoResp.RefShow> list) {
        // A null or empty list, or a call made before the RecyclerView is found, hides the whole
        // view.
        if (list == null || list.size() == 0 || mRecyclerView == null) {
            setVisibility(View.GONE);
            return;
        }
        // Reusing the adapter keeps a single decoration and layout manager across repeated calls.
        if (mAdapter != null){
            mAdapter.setProgramList(list);
            return;
        }
        mAdapter = new ActorMoviesAdapter(getContext(),list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        MovieItemDecoration itemDecoration = new MovieItemDecoration();
        mRecyclerView.addItemDecoration(itemDecoration);

        // Auto-measure sizes the list to its items, and disabling nested scrolling keeps the list
        // out of the parent's nested scrolling.
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);

        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mAdapter);
    }

    /**
     * Adds the item_decoration_width dimension to the left of every item except position 0, so the
     * first item sits flush with the start.
     */
    public class MovieItemDecoration extends RecyclerView.ItemDecoration{
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            int pos = parent.getChildAdapterPosition(view);
            if (pos != 0){
                outRect.left = getContext().getResources().getDimensionPixelOffset(R.dimen.item_decoration_width);
            }
        }
    }
}
