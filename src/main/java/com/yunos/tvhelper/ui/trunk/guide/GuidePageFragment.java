/*
 * One full-page picture for the guide. create stores the image id in the arguments. onCreateView
 * inflates the page layout, and onViewCreated gives its ImageView the picture.
 */
package com.yunos.tvhelper.ui.trunk.guide;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * One page of the guide: a picture filling the page.
 */
public class GuidePageFragment extends BaseFragment {

    private static final String EXTRA_IMG_RES_ID = "img_res_id";

    public static GuidePageFragment create(int imgResId) {
        GuidePageFragment fragment = new GuidePageFragment();
        // Stored in the arguments so the id survives the fragment being recreated.
        fragment.getArgumentsEx(true).putInt(EXTRA_IMG_RES_ID, imgResId);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.guide_page, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // No default is given, so a fragment made without create reads id 0 here.
        view(ImageView.class).setImageResource(getArgumentsEx(false).getInt(EXTRA_IMG_RES_ID));
    }
}
