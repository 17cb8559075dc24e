/*
 * A base image button for the title bar that inflates a single ImageView. Callers can set its
 * picture and background at any time. A setter called before the view exists stores its value in a
 * field. onViewCreated replays that value once and then resets the field to -1. Subclasses call
 * super.onViewCreated first and then set their own icon, so their icon replaces any queued one.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.R;
import com.yunos.tvhelper.ui.app.uielem.titlebar.BaseTitleElem;

public class TitleElem_imgbtn extends BaseTitleElem {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    @Override
    @Nullable
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment framework adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.titleelem_imgbtn, container, false);
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (mDrawableResId != -1) {
            setImg(mDrawableResId);
            // The field is reset so a later recreation of the view does not reapply a stale image.
            mDrawableResId = -1;
        }

        if (mBgResId != -1) {
            requestBg();
            mBgResId = -1;
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setImg(final int drawableResId) {
        // -1 means "nothing queued", so it cannot be used as an image id.
        AssertEx.logic(drawableResId != -1);

        if (stat().haveView()) {
            view(ImageView.class).setImageResource(drawableResId);
        } else {
            // Only the last call made before the view exists is kept.
            mDrawableResId = drawableResId;
        }
    }

    /**
     * Shows the image file at path, decoded down to about width x height. Without a view the
     * request is dropped.
     */
    public void setImg(final String path, final int width, final int height) {
        if (stat().haveView()) {
            android.graphics.BitmapFactory.Options opts = new android.graphics.BitmapFactory.Options();
            // The first pass reads only the image's dimensions and does not allocate pixels.
            opts.inJustDecodeBounds = true;
            android.graphics.BitmapFactory.decodeFile(path, opts);
            int sample = 1;
            // The loop doubles the sample size while halving once more would still cover the
            // requested size. For example, 1000x800 with a request of 200x150: 500x400 fits, so
            // the sample becomes 2; 250x200 fits, so it becomes 4; 125 is less than 200, so the
            // loop stops and decodes about 250x200. A zero or negative width or height leaves the
            // sample at 1.
            while (width > 0 && height > 0 && opts.outWidth / (sample * 2) >= width
                    && opts.outHeight / (sample * 2) >= height) {
                sample *= 2;
            }
            opts.inJustDecodeBounds = false;
            opts.inSampleSize = sample;
            android.graphics.Bitmap bmp = android.graphics.BitmapFactory.decodeFile(path, opts);
            // If decoding fails, the current image stays in place.
            if (bmp != null) {
                view(ImageView.class).setImageBitmap(bmp);
            }
        }
    }

    /**
     * 请求使用默认背景图
     * */
    public void requestBg() {
        if (stat().haveView()) {
            view(ImageView.class).setBackgroundResource(R.mipmap.ic_titlebar_btn_bg);
        } else {
            // Only the default background can be queued, so the field just records that one was
            // requested.
            mBgResId = R.mipmap.ic_titlebar_btn_bg;
        }
    }

    private int mDrawableResId = -1;
    private int mBgResId = -1;
}
