/*
 * Builds one picture page for the touchpad guide. create stores the image id in the arguments, and
 * onCreateView reads it back into a plain ImageView scaled to fit.
 */
package com.yunos.tvhelper.ui.rc.main.guide.touchpad;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.app.activity.BaseFragment;

/**
 * One page of the touchpad guide: its picture, or an empty page for an image id of -1.
 */
public class TouchpadGuidePageFragment extends BaseFragment {

    private static final String EXTRA_IMG_RES_ID = "img_res_id";

    public static TouchpadGuidePageFragment create(int imgResId) {
        TouchpadGuidePageFragment ret = new TouchpadGuidePageFragment();
        // The id is kept in the arguments rather than a field, so it is still there when the
        // fragment is recreated from saved state.
        ret.getArgumentsEx(true).putInt(EXTRA_IMG_RES_ID, imgResId);
        return ret;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView img = new ImageView(inflater.getContext());
        img.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // A missing argument also reads as -1, so the page stays blank instead of loading resource
        // -1.
        int resId = getArgumentsEx(false).getInt(EXTRA_IMG_RES_ID, -1);
        if (-1 != resId) {
            img.setImageResource(resId);
        }
        return img;
    }
}
