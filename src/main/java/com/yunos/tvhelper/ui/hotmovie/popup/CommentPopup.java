/*
 * Shows a list of comments in a vertically scrolling RecyclerView inside a popup that one close
 * view dismisses. The constructor only stores the context and the list, and nothing is built until
 * createContentView inflates the layout. onContentViewCreated then finds the list view and calls
 * showComment, which hands the stored list to a CommentAdapter.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.adapter.CommentAdapter;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;

import java.util.List;

public class CommentPopup extends PopupBase {

    private Context mCtx;
    private List<DoubanCommentDO> mCommentList;
    private RecyclerView mRecyclerView;
    private CommentAdapter mAdapter;

    public CommentPopup(Context ctx, List<DoubanCommentDO> comments) {
        mCtx = ctx;
        mCommentList = comments;
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            dismissIf();
        }
    };

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        // With a non-null parent, inflate attaches the layout to parent and returns parent, so the
        // later lookups search the parent.
        return inflater.inflate(R.layout.layout_comment_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        View close = contentView.findViewById(R.id.comment_close);
        close.setOnClickListener(mOnClickListener);
        mRecyclerView = (RecyclerView) contentView.findViewById(R.id.comment_recyclerview);
        showComment();
    }

    /**
     * Needs mRecyclerView already looked up, so it must run after the findViewById call in
     * onContentViewCreated.
     */
    private void showComment() {
        mAdapter = new CommentAdapter(mCtx, mCommentList);
        LinearLayoutManager manager = new LinearLayoutManager(mCtx);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
        mRecyclerView.setAdapter(mAdapter);
    }
}
