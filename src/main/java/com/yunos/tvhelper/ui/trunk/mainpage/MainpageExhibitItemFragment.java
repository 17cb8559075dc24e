/*
 * Shows one exhibit entry of the main page: an image, a text, and a click that opens the item's
 * operation. create stores the item and its position in the fragment arguments. onViewCreated
 * reads them back to load the image with Glide, set the text, and attach the op and ctrl values to
 * the root view. Because the data lives in the arguments, the fragment can be rebuilt from them
 * later.
 */
package com.yunos.tvhelper.ui.trunk.mainpage;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.activity.BaseFragment;
import com.yunos.tvhelper.ui.app.op.OpDef;
import com.yunos.tvhelper.ui.app.op.OpUtils;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mtop.MtopTaHome;

public class MainpageExhibitItemFragment extends BaseFragment {
    private String tag() {
        return LogEx.tag(this);
    }

    private static final String EXTRA_EXHIBIT_ITEM_DATA = "exhibit_item";
    private static final String EXTRA_EXHIBIT_ITEM_POS = "exhibit_pos";

    // ------------------
    // life cycle linked with external
    public static MainpageExhibitItemFragment create(MtopTaHome data, int pos) {
        // The data must not be null. Any pos is accepted and is only used to build the ctrl
        // string.
        AssertEx.logic(data != null);

        MainpageExhibitItemFragment fragment = new MainpageExhibitItemFragment();
        // The argument to getArgumentsEx is true here so that a new fragment gets an arguments
        // Bundle for storing the data.
        fragment.getArgumentsEx(true).putSerializable(EXTRA_EXHIBIT_ITEM_DATA, data);
        fragment.getArgumentsEx(true).putSerializable(EXTRA_EXHIBIT_ITEM_POS, pos);

        return fragment;
    }

    // ------------------
    // life cycle linked with super class
    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.mainpage_exhibit_item_view, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MtopTaHome data = (MtopTaHome) getArgumentsEx(/*don't auto-create*/false).getSerializable(EXTRA_EXHIBIT_ITEM_DATA);
        AssertEx.logic(data != null);

        // Enum valueOf throws on a name it does not know. MtopTaHome.checkValidMtopDo rejects such
        // names with safeValueOf, so data that passed that check is safe here.
        UiAppDef.OpBizType emBizType = UiAppDef.OpBizType.valueOf(data.bizType);
        ImageView imgView = (ImageView) view().findViewById(R.id.mainpage_exhibit_img);
        TextView textView = (TextView) view().findViewById(R.id.mainpage_exhibit_text);

        // The biz type's default image is shown while the image loads. dontAnimate stops Glide's
        // transition, so the image simply replaces the placeholder.
        Glide.with(activity()).load(data.img).placeholder(emBizType.mDefaultImgResId).centerCrop()
                .dontAnimate().into(imgView)//
        ;
        textView.setText(data.description);

        OpDef.OpUtParam_ctrl utParam = new OpDef.OpUtParam_ctrl();
        // The stored position is used in the ctrl value, for example pos 2 gives "MAINPAGE_AD_2".
        // If the position is missing, -1 is used instead.
        utParam.mCtrl = "MAINPAGE_AD_" + getArgumentsEx(false).getInt(EXTRA_EXHIBIT_ITEM_POS, -1);

        OpUtils.setOpParam(view(), emBizType, data.extra);
        OpUtils.setUtParam(view(), utParam);
        OpUtils.autoClickListener(view());
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }
}
