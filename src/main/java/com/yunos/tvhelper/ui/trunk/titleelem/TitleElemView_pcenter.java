/*
 * A title-bar element that shows the user's avatar with an optional red dot. onFinishInflate finds
 * the avatar group, its image child and the dot, and sizes the image to the placeholder drawable.
 * showAvatar loads a circular image from a URL with Glide. After the normal layout pass, onLayout
 * moves a visible dot so that it overlaps the avatar's top right corner. The show and hide methods
 * only toggle visibility, which onLayout then honours.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yunos.lego.LegoApp;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

public class TitleElemView_pcenter extends FrameLayout {

    // <editor-fold defaultstate="collapsed" desc="basic">

    private String tag() {
        return LogEx.tag(this);
    }

    private ViewGroup mAvatarView;
    private ImageView mAvatarImgView;
    private View mReddotView;
    /**
     * The Point is reused on every layout pass instead of allocating one each time.
     */
    private Point mPt = new Point();

    public TitleElemView_pcenter(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.constructor();
    }

    public TitleElemView_pcenter(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.constructor();
    }

    public TitleElemView_pcenter(Context context) {
        super(context);
        this.constructor();
    }

    /**
     * Shared hook called by all three constructors; it currently does nothing.
     */
    private void constructor() {
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        mAvatarView = (ViewGroup) this.findViewById(R.id.title_pcenter_avatar);
        // The avatar image must be the child at index 1 of the avatar group.
        mAvatarImgView = (ImageView) mAvatarView.getChildAt(1);
        mReddotView = this.findViewById(R.id.title_pcenter_reddot);

        // The image box is fixed to the placeholder's intrinsic size, so a loaded avatar fills the
        // same area as the placeholder.
        Drawable dwbl = getResources().getDrawable(R.mipmap.ic_avatar_title);
        mAvatarImgView.getLayoutParams().width = dwbl.getIntrinsicWidth();
        mAvatarImgView.getLayoutParams().height = dwbl.getIntrinsicHeight();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        // A GONE dot is skipped, and the layout that super.onLayout gave it is left as is.
        if (mReddotView.getVisibility() == VISIBLE) {
            // place the red dot over the top right corner of the avatar
            mPt.x = mAvatarView.getRight() - mReddotView.getWidth() * 2 / 3;
            mPt.y = mAvatarView.getTop() - mReddotView.getHeight() / 3;
            // Example: avatar right 100 and top 10 with a 30x30 dot gives x = 100 - 20 = 80 and y
            // = 10 - 10 = 0, so the dot spans 80..110 by 0..30.
            mReddotView.layout(mPt.x,
                    mPt.y,
                    mPt.x + mReddotView.getWidth(),
                    mPt.y + mReddotView.getHeight());
        }
    }

    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="public">

    public void showAvatar(String url) {
        // The placeholder shows while loading. CenterCrop runs before the circle transform, the
        // image is shown without a fade, and nothing is written to the disk cache.
        Glide.with(getContext()).load(url)
            .placeholder(R.mipmap.ic_avatar_title)
            .transform(new BitmapTransformation[]{new CenterCrop(LegoApp.ctx()), new GlideCircleTransform()})
            .dontAnimate()
            .diskCacheStrategy(DiskCacheStrategy.NONE)
            .into(mAvatarImgView);
    }

    public void showReddot() {
        mReddotView.setVisibility(View.VISIBLE);
    }

    public void hideReddot() {
        // GONE also removes the dot from the repositioning in onLayout.
        mReddotView.setVisibility(View.GONE);
    }

    // </editor-fold>

}
