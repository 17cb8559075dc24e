/*
 * Lays login items out in rows. Each adapter position is one horizontal LinearLayout that holds up
 * to MAX_COLUMNS items and is drawn by LoginGuideHolder. onBindViewHolder hands each row its slice
 * of the item list. setMaxColumns changes the shared column count and asks rows already on screen
 * to recompute their left offset. The listener reaches holders only when they are created.
 */
package com.youku.loginguide;

import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>登录引导适配器</p>
 */
public class LoginGuideAdapter extends RecyclerView.Adapter<LoginGuideHolder> {

    private List<LoginItem> mLoginItems = new ArrayList<>();
    /**
     * Static and public, so every adapter and LoginGuideHolder read the same value.
     */
    public static int MAX_COLUMNS = 5;
    private RecyclerView mRecyclerView;

    private LoginGuideWrapperBase.LoginGuideEventListener loginGuideEventListener;

    public void setRecyclerView(RecyclerView recyclerView) {
        mRecyclerView = recyclerView;
    }

    /**
     * Keeps its own copy of the items and does not notify the RecyclerView of the change.
     */
    public void setLoginItems(List<LoginItem> loginItems) {
        if (mLoginItems != null && !mLoginItems.isEmpty()) {
            mLoginItems.clear();
        }

        if (loginItems != null) {
            mLoginItems.addAll(loginItems);
        }
    }

    public void setLoginGuideEventListener(LoginGuideWrapperBase.LoginGuideEventListener listener) {
        this.loginGuideEventListener = listener;
    }

    @NonNull
    @Override
    public LoginGuideHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LinearLayout linearLayout = new LinearLayout(parent.getContext());
        linearLayout.setLayoutParams(new ViewGroup.MarginLayoutParams(
                ViewGroup.MarginLayoutParams.MATCH_PARENT, ViewGroup.MarginLayoutParams.WRAP_CONTENT));
        linearLayout.setOrientation(LinearLayout.HORIZONTAL);

        return new LoginGuideHolder(linearLayout, loginGuideEventListener);
    }

    @Override
    public void onBindViewHolder(@NonNull LoginGuideHolder holder, int position) {

        // Row p covers index p*MAX_COLUMNS up to the next row's start, clipped to the list size.
        // For example, 7 items over 5 columns gives row 1 subList(5, 7).
        int i = position * MAX_COLUMNS;
        int end = i + MAX_COLUMNS;
        end = (end > mLoginItems.size()) ? mLoginItems.size() : end;
        holder.bindData(mLoginItems.subList(i, end));

    }

    @Override
    public int getItemCount() {
        int size = mLoginItems.size();
        // Rounds up: 7 items over 5 columns is 1 + 1 = 2 rows, and an empty list gives 0.
        return (size / MAX_COLUMNS) + (((size % MAX_COLUMNS) > 0) ? 1 : 0);
    }

    public void setMaxColumns(int columnNum) {
        if (columnNum > 0) {
            MAX_COLUMNS = columnNum;
            if (mRecyclerView != null) {
                for (int i = 0; i < getItemCount(); i ++) {
                    RecyclerView.ViewHolder viewHolder = mRecyclerView.findViewHolderForAdapterPosition(i);
                    if (viewHolder != null && viewHolder instanceof LoginGuideHolder) {
                        ((LoginGuideHolder) viewHolder).updateColumnNum(columnNum);
                    }
                }
            }
        }
    }

}
