/*
 * One page of the main page banner pager. create stores the app item in the fragment arguments,
 * and onViewCreated reads it back, loads its image into the layout's first child and registers the
 * biz type, extra and a tracking name with OpUtils so the banner reacts to clicks. The item goes
 * through arguments rather than a field, so it is still there when the system recreates the
 * fragment.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaLocalApp;

public class MainpageBannerItemFragment extends BaseFragment {
    // /////////////////////////////////////////////////////
    // def

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Argument key under which create stores the banner item and onViewCreated reads it back.
     */
    private static final String EXTRA_BANNER_ITEM = "banner_item";

    // /////////////////////////////////////////////////////
    // function of fragment

    public static MainpageBannerItemFragment create(MtopTaLocalApp item) {
        AssertEx.logic(null != item);

        MainpageBannerItemFragment fragment = new MainpageBannerItemFragment();
        // The item must be Serializable to be put in the bundle; the true argument is passed here,
        // when arguments are first written, and false when they are only read.
        fragment.getArgumentsEx(true).putSerializable(EXTRA_BANNER_ITEM, item);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the pager adds the returned view to its container itself.
        return inflater.inflate(R.layout.mainpage_banner_item_view, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ViewGroup container = (ViewGroup) view;
        // The banner layout's root must be a ViewGroup whose first child is the ImageView;
        // changing the layout order breaks this cast.
        ImageView imgView = (ImageView) container.getChildAt(0);
        MtopTaLocalApp item = (MtopTaLocalApp) getArgumentsEx(false).getSerializable(EXTRA_BANNER_ITEM);
        AssertEx.logic(null != item);

        // The item's bizType string is mapped to its OpBizType by name; that constant supplies the
        // placeholder image and the click behavior.
        UiAppDef.OpBizType emBizType = UiAppDef.OpBizType.valueOf(item.bizType);

        Glide.with(activity()).load(item.img).placeholder(emBizType.mDefaultImgResId)
                .centerCrop().dontAnimate().into(imgView);

        // /////////////////////////////////////////////////////
        // UT

        OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
        // E.g. title "Sale" gives the tracking name "MAINPAGE_BANNER_Sale".
        utParam.mCtrl = "MAINPAGE_BANNER_" + item.title;

        OpUtils.setOpParam(view(), emBizType, item.extra);
        OpUtils.setUtParam(view(), utParam);
        OpUtils.autoClickListener(view());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
