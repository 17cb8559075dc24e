/*
 * Renders up to five comments, each as an inflated row showing author, text, date and a star
 * rating. The constructor inflates nothing, so the comment container must come from the enclosing
 * XML; it is found in onFinishInflate. setComments then appends one row for each comment shown.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.data.DoubanCommentDO;

import java.util.List;

public class CommentsView extends LinearLayout{
    private List<DoubanCommentDO> mCommentList;
    private LinearLayout mCommentContainer;
    private final int MAX_COMMENT_SHOW_COUNT = 5;

    public CommentsView(Context context) {
        super(context);
        constructor();
    }

    public CommentsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public CommentsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    private void constructor(){
        setOrientation(LinearLayout.VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mCommentContainer = (LinearLayout)findViewById(R.id.movie_comment_container);
    }

    public void setComments(List<DoubanCommentDO> list){
        mCommentList = list;
        // The list must be non-null; an empty list adds nothing.
        int len = mCommentList.size();
        if (len <= 0)
            return;
        // Only the first five are shown, so a list of eight yields five rows.
        len = Math.min(MAX_COMMENT_SHOW_COUNT,len);
        for (int i = 0; i < len; ++i){
            DoubanCommentDO dcdo = mCommentList.get(i);
            addCommentRows(dcdo);
        }
    }

    private void addCommentRows(DoubanCommentDO dcdo){
        // The new row is attached last, so it is read back at the last child index.
        inflate(getContext(), R.layout.layout_comment_item, mCommentContainer);
        int index = mCommentContainer.getChildCount() - 1;
        View commentView = mCommentContainer.getChildAt(index);

        TextView name = (TextView)commentView.findViewById(R.id.tv_comment_author);
        name.setText(dcdo.author.name);
        TextView comment = (TextView)commentView.findViewById(R.id.tv_comment_content);
        comment.setText(dcdo.content);
        TextView date = (TextView)commentView.findViewById(R.id.tv_comment_date);
        date.setText(dcdo.created_at);

        RatingBar ratingBar = (RatingBar)commentView.findViewById(R.id.comment_ratingbar);
        // Rating max and value arrive as strings. The max is parsed as an integer and the value as
        // a float, so a non-numeric string throws NumberFormatException and no further rows are
        // added.
        ratingBar.setMax(Integer.parseInt(dcdo.rating.max));
        ratingBar.setRating(Float.parseFloat(dcdo.rating.value));
    }
}
