/*
 * Shows an actor's name, a one-line summary and a description that collapses to three lines, with
 * an arrow that toggles between collapsed and expanded. The constructor inflates the layout,
 * onFinishInflate looks up the child views, and setActorInfo fills them, so setActorInfo must run
 * after inflation. Taps on the description container flip mTextState, which records whether the
 * description is currently limited.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tvhelper.ui.hotmovie.R;

public class ActorInfoView extends LinearLayout{
    private TextView mNameView;
    private LinearLayout mActorDescContainer;
    private TextView mActorInfoView;
    private TextView mActorDescView;
    private ImageView mArrowView;
    /**
     * Starts collapsed, so the first tap expands the description.
     */
    private TextState mTextState = TextState.SHRNK;

    public ActorInfoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public ActorInfoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ActorInfoView(Context context) {
        super(context);
        constructor();
    }

    private void constructor(){
        setOrientation(LinearLayout.VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actor_info, this);
    }

    /**
     * 简介开关
     */
    OnClickListener mOnClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            handleDesMore();
        }
    };

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mNameView = (TextView)findViewById(R.id.actor_name);
        mActorDescContainer = (LinearLayout) findViewById(R.id.actor_info_container);
        mActorInfoView = (TextView)findViewById(R.id.actor_info_line);
        mActorDescView = (TextView)findViewById(R.id.actor_desc);
        mArrowView = (ImageView)findViewById(R.id.actor_desc_more);

        // The whole description container, not only the arrow, toggles the text.
        mActorDescContainer.setOnClickListener(mOnClickListener);
    }

    /**
     * Below API 16 the line limit is left untouched in both branches, so only the arrow icon and
     * the state change.
     */
    private void handleDesMore(){
        if (mTextState == TextState.SHRNK){
            if (Build.VERSION.SDK_INT >= 16)
                mActorDescView.setMaxLines(30);
            mArrowView.setImageResource(R.drawable.movie_detail_text_up);
            mTextState = TextState.SPREAD;
        }else {
            if (Build.VERSION.SDK_INT >= 16)
            mActorDescView.setMaxLines(3);
            mTextState = TextState.SHRNK;
            mArrowView.setImageResource(R.drawable.movie_detail_text_down);
        }
    }

    public void setActorInfo(ActorInfo info){
        if (StrUtil.isValidStr(info.mName))
            mNameView.setText(info.mName);
        // Present fields are joined with two spaces and missing ones are skipped. For role
        // "Actor", birth "1980", no area and height "180cm" the line reads "Actor  1980  180cm".
        // If height is missing, the text ends with two spaces.
        String infoText = "";
        if (StrUtil.isValidStr(info.mRole))
            infoText += info.mRole + "  ";
        if (StrUtil.isValidStr(info.mBirth))
            infoText += info.mBirth + "  ";
        if (StrUtil.isValidStr(info.mArea))
            infoText += info.mArea + "  ";
        if (StrUtil.isValidStr(info.mHeight))
            infoText += info.mHeight;
        mActorInfoView.setText(infoText);

        setDescInfo(info.mDesc);
    }

    private void setDescInfo(String desc){
        mActorDescView.setText(desc);
        // The line count is only meaningful once the new text has been laid out, so the check is
        // deferred with post.
        mActorDescView.post(new Runnable() {
            @Override
            public void run() {
                // Below API 16 the line count is not checked, so the arrow is always shown.
                if (Build.VERSION.SDK_INT < 16){
                    mArrowView.setVisibility(View.VISIBLE);
                    return;
                }
                // The arrow appears only when the text needs more than the three collapsed lines.
                int lineCount = mActorDescView.getLineCount();
                if (lineCount > 3)
                    mArrowView.setVisibility(View.VISIBLE);
                else
                    mArrowView.setVisibility(View.GONE);
            }
        });
    }

    public enum TextState{
        SHRNK,
        SPREAD
    }

    /**
     * 简介信息model
     */
    public static class ActorInfo {
        public String mName;
        public String mDesc;

        public String mRole;
        public String mBirth;
        public String mArea;
        public String mHeight;
    }
}
