/*
 * A search button for the title bar that shows the search icon. A click opens search through the
 * trunk UI API with a list of search targets, ordered with the primary target first.
 * setPrimaryTarget must be called before the first click. The primary target is held in a field
 * and is not reset when the view is recreated.
 */
package com.yunos.tvhelper.ui.app.uielem.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.api.IUiApi_trunk;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.R;

public class TitleElem_search extends TitleElem_imgbtn {

    // logcat tag
    private String tag() {
        return LogEx.tag(this);
    }

    // /////////////////////////////////////////////////////////////////////////

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        setImg(R.drawable.ic_search_selector);
        setClickListener(mClickListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    public void setPrimaryTarget(final IUiApi_trunk.SearchTarget emPrimaryTarget) {
        AssertEx.logic(null != emPrimaryTarget);
        // The target can be changed at any time, and the next click uses the latest value.
        mPrimaryTarget = emPrimaryTarget;
    }

    private IUiApi_trunk.SearchTarget mPrimaryTarget;
    private View.OnClickListener mClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks that arrive after the view is gone are ignored.
            if (stat().haveView()) {

                IUiApi_trunk.SearchTarget[] target = null;
                // Each branch puts the primary target first and keeps the rest in VIDEO, GAME, APP
                // order. For example, APP gives APP, VIDEO, GAME.
                if (IUiApi_trunk.SearchTarget.VIDEO == mPrimaryTarget) {
                    target = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.VIDEO,
                            IUiApi_trunk.SearchTarget.GAME, IUiApi_trunk.SearchTarget.APP };
                } else if (IUiApi_trunk.SearchTarget.GAME == mPrimaryTarget) {
                    target = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.GAME,
                            IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.APP };
                } else if (IUiApi_trunk.SearchTarget.APP == mPrimaryTarget) {
                    target = new IUiApi_trunk.SearchTarget[] { IUiApi_trunk.SearchTarget.APP,
                            IUiApi_trunk.SearchTarget.VIDEO, IUiApi_trunk.SearchTarget.GAME };
                } else {
                    // This branch is reached when setPrimaryTarget was never called.
                    AssertEx.logic("no primary target", false);
                }

                UiApiBu.trunk().openSearch(activity(), target);
            }
        }
    };
}
