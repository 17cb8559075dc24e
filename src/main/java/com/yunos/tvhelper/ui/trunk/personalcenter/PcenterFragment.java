/*
 * Builds the personal-center page: a titlebar with three elements, an avatar with a two-layer info
 * area, and three entry rows that open other pages. Views are looked up in onViewCreated, and a
 * login-status listener is registered there. The listener keeps the avatar and info area in step
 * with the login state. onDestroyView unregisters the listener before nulling the views it writes
 * to. Both click listeners ignore clicks once the page no longer has a view, then dispatch by view
 * id.
 */
package com.yunos.tvhelper.ui.trunk.personalcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctActivity;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_mainpage;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_msg;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_setting;
import com.yunos.tvhelper.ui.app.view.AvatarView;

public class PcenterFragment extends PageFragment {
    // ///////////////////////////////////////////////////
    // attr
    private LayerLayout mAvatarInfo;

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Places the main-page element in the left slot and the message and settings elements in
        // the two right slots; the setElemAt calls are chained.
        titlebar().setElemAt(new TitleElem_mainpage(), TitlebarDef.TitlebarRoomId.LEFT_1)
                  .setElemAt(new TitleElem_msg(), TitlebarDef.TitlebarRoomId.RIGHT_2)
                  .setElemAt(new TitleElem_setting(), TitlebarDef.TitlebarRoomId.RIGHT_1);

        mAvatarView = (AvatarView) view().findViewById(R.id.pcenter_avatar);
        mAvatarInfo = (LayerLayout) view().findViewById(R.id.pcenter_avatar_info);

        // The avatar has its own listener, while the three entries share one listener that tells
        // them apart by view id.
        mAvatarView.setOnClickListener(mAvatarClickListener);
        view().findViewById(R.id.pcenter_recent).setOnClickListener(mEntriesClickListener);
        view().findViewById(R.id.pcenter_favorite).setOnClickListener(mEntriesClickListener);
        view().findViewById(R.id.pcenter_myapps).setOnClickListener(mEntriesClickListener);

        // Registered only after both views are found, because the listener writes to mAvatarView
        // and mAvatarInfo; each registration is paired with the unregister in onDestroyView.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Unregistering comes before the views are nulled, so a later login change cannot reach
        // the cleared fields.
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);
        mAvatarInfo = null;
        mAvatarView = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);
        // The two-argument inflate attaches the inflated layout directly to the container.
        inflater.inflate(R.layout.fragment_pcenter, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        return UtPublic.UtPage.PERSONAL_CENTER;
    }
    // ///////////////////////////////////////////////////
    private AvatarView mAvatarView;
    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A click delivered after the view is torn down does nothing.
            if (!stat().haveView()) {
                return;
            }

            int id = v.getId();
            if (R.id.pcenter_avatar == id) {
                // A logged-in user goes to the account page; otherwise the login UI is shown
                // instead.
                if (AcctApiBu.api().tbLogin().isLogined()) {
                    AcctActivity.open(activity());
                } else {
                    AcctApiBu.api().tbLogin().showLoginUi();
                }
            } else {
                // This listener is only set on the avatar, so any other id is a logic error.
                AssertEx.logic(false);
            }
        }
    };
    // //////////////////////////////////////////////
    private View.OnClickListener mEntriesClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            int id = v.getId();
            // Each entry id maps to one page opened from the host activity: recent to history,
            // favorite to collect, myapps to the full app list.
            if (R.id.pcenter_recent == id) {
                UiApiBu.hotmovie().openHistory(activity());
            } else if (R.id.pcenter_favorite == id) {
                UiApiBu.hotmovie().openCollect(activity());
            } else if (R.id.pcenter_myapps == id) {
                UiApiBu.appstore().openMyAppsAll(activity());
            } else {
                AssertEx.logic(false);
            }

        }
    };
    // //////////////////////////////////////////////
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            // The login state is re-read rather than taken from the reason; on login the avatar
            // uses the head picture link and the nickname goes into the text child of layer 1.
            if (AcctApiBu.api().tbLogin().isLogined()) {
                AcctPublic.TbLoginParams loginParam = AcctApiBu.api().tbLogin().getLoginParams();
                mAvatarView.setAvatar(loginParam.headPicLink);
                mAvatarInfo.showOneLayer(1);
                ((TextView) mAvatarInfo.getChildAt(1)).setText(loginParam.nick);
            } else {
                // A null link resets the avatar, and layer 0 replaces the nickname layer.
                mAvatarView.setAvatar(null);
                mAvatarInfo.showOneLayer(0);
            }
        }
    };
}
