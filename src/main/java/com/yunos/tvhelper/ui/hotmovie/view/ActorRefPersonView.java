/*
 * Shows people related to an actor as a horizontal list of spaced items. The constructor inflates
 * the layout and onFinishInflate finds the RecyclerView. setRefPersons, which must run after that,
 * either shows the list or hides the view when there is nothing to show.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.ActorDetailRefPersonAdapter;
import com.yunos.tvhelper.ui.hotmovie.mtop.MtopTvAssistGetPersonInfoResp;

import java.util.ArrayList;

public class ActorRefPersonView extends LinearLayout{
    private RecyclerView mRecyclerView;

    public ActorRefPersonView(Context context) {
        super(context);
        constructor(context);
    }

    public ActorRefPersonView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        constructor(context);
    }

    public ActorRefPersonView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor(context);
    }

    public void constructor(Context context){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.actor_detail_refperson, this);
    }

    /**
     * Each call with data creates a new adapter and a new layout manager for the given list.
     */
    public void setRefPersons(ArrayList<MtopTvAssistGetPersonInfoResp.RefPerson> list){
        // A null or empty list hides the whole view.
        if (list == null || list.size() == 0){
            setVisibility(View.GONE);
            return;
        }
        ActorDetailRefPersonAdapter adapter = new ActorDetailRefPersonAdapter(getContext(), list);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        mRecyclerView.setLayoutManager(linearLayoutManager);

        RefPersonDectoration dectoration = new RefPersonDectoration();
        mRecyclerView.addItemDecoration(dectoration);

        // Auto-measure sizes the horizontal list to its items, and turning off nested scrolling
        // keeps it out of the parent's nested scrolling.
        linearLayoutManager.setAutoMeasureEnabled(true);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(adapter);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mRecyclerView = (RecyclerView)findViewById(R.id.actor_detail_refperson);
    }

    /**
     * Adds the item_decoration_width gap to the left of every item except position 0.
     */
    public class RefPersonDectoration extends RecyclerView.ItemDecoration{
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
