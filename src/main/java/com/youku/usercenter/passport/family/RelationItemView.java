/*
 * Shows one family-relation entry inflated from a layout into this FrameLayout. Once inflation
 * finishes, the view finds its nickname, relationship, mobile and avatar children by id. The text
 * setters then write into those children, and getAvatarView gives callers the image view so they
 * can load the picture themselves.
 */
package com.youku.usercenter.passport.family;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.youku.usercenter.passport.R;

public class RelationItemView extends FrameLayout {

    private TextView nicknameView;

    private TextView relationshipView;

    private TextView mobileView;

    private ImageView avatarView;

    public RelationItemView(@NonNull Context context) {
        super(context);
    }

    public RelationItemView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RelationItemView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    public ImageView getAvatarView() {
        return avatarView;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // These lookups need the inflated layout to contain these ids. Until this runs the view
        // fields are null, so the setters and getAvatarView are only usable after inflation.
        nicknameView = (TextView) findViewById(R.id.passport_nickname);
        relationshipView = (TextView) findViewById(R.id.passport_relationship);
        mobileView = (TextView) findViewById(R.id.passport_mobile);
        avatarView = (ImageView) findViewById(R.id.passport_avatar);
    }

    public void setMobile(String mobile) {
        mobileView.setText(mobile);
    }

    public void setNickname(String nickname) {
        nicknameView.setText(nickname);
    }

    public void setRelationship(String relationship) {
        relationshipView.setText(relationship);
    }
}
