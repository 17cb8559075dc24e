/*
 * Shows a list of comments, each with author, date, text and a star rating, in a RecyclerView.
 * onBindViewHolder reads one DoubanCommentDO per row and sets only the fields that are present and
 * valid strings. The rating is parsed from strings, and the bar is set to zero when they are
 * missing. getItemCount treats a null list as empty.
 */
package com.yunos.tvhelper.ui.hotmovie.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;

import java.util.List;

public class CommentAdapter extends RecyclerView.Adapter<CommentAdapter.CommentViewHolder> {

    private List<DoubanCommentDO> mCommentList;
    private Context mCtx;

    public CommentAdapter(Context ctx, List<DoubanCommentDO> commentList) {
        mCtx = ctx;
        mCommentList = commentList;
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(mCtx).inflate(R.layout.layout_comment_item, parent, false);
        return new CommentViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(CommentViewHolder holder, int position) {
        DoubanCommentDO comment = mCommentList.get(position);
        // Author is nested and may itself be null, so both levels are checked before the name is
        // used.
        if (comment.author != null && StrUtil.isValidStr(comment.author.name)) {
            holder.mAuthorView.setText(comment.author.name);
        }
        if (StrUtil.isValidStr(comment.content)) {
            holder.mContentView.setText(comment.content);
        }
        if (StrUtil.isValidStr(comment.created_at)) {
            holder.mDateView.setText(comment.created_at);
        }
        // Both max and value must be present before either is used, so a comment whose rating has
        // a value but no max shows zero stars.
        if (comment.rating != null && StrUtil.isValidStr(comment.rating.max) && StrUtil.isValidStr(comment.rating.value)) {
            // Max is parsed as an int and value as a float. For example max "5" and value "3.5"
            // set the bar to 5 steps and 3.5 stars. A string that is not a number throws
            // NumberFormatException here.
            holder.mRatingbar.setMax(Integer.parseInt(comment.rating.max));
            holder.mRatingbar.setRating(Float.parseFloat(comment.rating.value));
        } else {
            // Only the rating is reset, so a recycled row never keeps the stars of an earlier
            // comment.
            holder.mRatingbar.setRating(0);
        }
    }

    @Override
    public int getItemCount() {
        if (mCommentList != null) {
            return mCommentList.size();
        }
        return 0;
    }

    public class CommentViewHolder extends RecyclerView.ViewHolder {

        private RatingBar mRatingbar;
        private TextView mAuthorView;
        private TextView mDateView;
        private TextView mContentView;

        public CommentViewHolder(View itemView) {
            super(itemView);
            mRatingbar = (RatingBar)itemView.findViewById(R.id.comment_ratingbar);
            mAuthorView = (TextView)itemView.findViewById(R.id.tv_comment_author);
            mDateView = (TextView)itemView.findViewById(R.id.tv_comment_date);
            mContentView = (TextView)itemView.findViewById(R.id.tv_comment_content);
        }
    }
}
