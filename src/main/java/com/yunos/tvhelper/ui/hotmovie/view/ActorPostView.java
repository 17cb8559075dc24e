/*
 * Shows an actor poster twice from one URL: a circular, center-cropped image over a center-cropped
 * background. Glide loads each one, with its own suffix appended to the URL. The frame keeps a
 * 16:9 shape by deriving its height from the measured width. The image views are found in
 * onFinishInflate, so setPostUrl must come after inflation.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.utils.glide.GlideCircleTransform;

public class ActorPostView extends FrameLayout{
    private ImageView mPostBgView;
    private ImageView mPostImgView;
    /**
     * Fixed suffixes appended to the poster URL, so the background and the foreground request
     * different variants.
     */
    private final static String POST_GS_EDN = "@400w_50-50bl";
    private final static String POST_URL_END = "@200h_150w_2e";

    public ActorPostView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    public ActorPostView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public ActorPostView(Context context) {
        super(context);
        constructor();
    }

    private void constructor(){
        LayoutInflater.from(getContext()).inflate(R.layout.layout_actor_post, this);
    }

    public void setPostUrl(String url){
        // Transforms apply in array order: the image is center-cropped first, then the circle
        // transform runs.
        Glide.with(getContext())
                .load(url + POST_URL_END)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new CenterCrop(getContext()), new GlideCircleTransform()})
                .into(mPostImgView);

        Glide.with(getContext())
                .load(url + POST_GS_EDN)
                .dontAnimate()
                .centerCrop()
                .into(mPostBgView);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = View.MeasureSpec.getSize(widthMeasureSpec);
        // Height is width*9/16 with integer division, so a 1080 px width gives 607 px, imposed as
        // EXACTLY.
        int height = size*9/16;
        int heightNew = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
        super.onMeasure(widthMeasureSpec, heightNew);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mPostBgView = (ImageView)findViewById(R.id.actor_post_bg);
        mPostImgView = (ImageView)findViewById(R.id.actor_post_img);
    }
}
