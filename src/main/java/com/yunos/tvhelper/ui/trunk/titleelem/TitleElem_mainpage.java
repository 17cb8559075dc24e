/*
 * Renders an image button in the title bar whose click logs "mainpage" and closes the left drawer
 * of the MainpageComboFragment page. PcenterFragment places it in its LEFT_1 slot, inside that
 * drawer.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.mainpage_combo.MainpageComboFragment;

public class TitleElem_mainpage extends TitleElem_imgbtn
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setImg(R.drawable.ic_mainpage_selector);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            SupportApiBu.api().ut().ctrlClicked("mainpage");
            // Relies on the element's page being reachable as a MainpageComboFragment, as it is
            // when PcenterFragment hosts it.
            page().page(MainpageComboFragment.class).closeLeftDrawer();
        }
    };
}
