/*
 * Builds the personal-center page, which sits in the left slot of the combo page. Its title bar
 * holds a main-page button and a message button. Below are an avatar area and four preference
 * rows, each opening another screen. Two login listeners keep the avatar label in step with the yk
 * and tb login state. They are registered in onViewCreated and removed in onDestroyView, matching
 * the lifetime of mAcctInfoLayers, which updateAcctInfo writes to.
 */
package com.yunos.tvhelper.ui.trunk.pcenter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.ViewUtil;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic;
import com.yunos.tvhelper.ui.api.UiApiBu;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef;
import com.yunos.tvhelper.ui.app.view.LayerLayout;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.UiTrunkDef;
import com.yunos.tvhelper.ui.trunk.activitiy.AboutActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctsActivity;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_mainpage;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_msg;
import com.yunos.tvhelper.ui.trunk.view.pref.PrefItemView;

public class PcenterFragment extends PageFragment
{
    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_mainpage(), TitlebarDef.TitlebarRoomId.LEFT_1)
                .setElemAt(new TitleElem_msg(), TitlebarDef.TitlebarRoomId.RIGHT_1)
        ;

        // Both the title bar container and its placeholder are made to fit system windows, so each
        // takes the system insets into account.
        ViewUtil.makeFitsSystemWindow(view().findViewById(R.id.pcenter_titlebar_container));
        ViewUtil.makeFitsSystemWindow(view().findViewById(R.id.pcenter_titlebar_placeholder_container));

        // Layer 0 is shown when no account name is known. Layer 1 is a TextView that holds the
        // name; see updateAcctInfo.
        mAcctInfoLayers = ((LayerLayout) view().findViewById(R.id.pcenter_avatar_info));

        // One avatar listener and one shared preference listener serve all the rows; each tells
        // its source apart by view id.
        view().findViewById(R.id.pcenter_avatar).setOnClickListener(mAvatarClickListener);
        ((PrefItemView) view().findViewById(R.id.pcenter_recent)).setPrefItemClickListener(mPrefClickListener);
        ((PrefItemView) view().findViewById(R.id.pcenter_myapps)).setPrefItemClickListener(mPrefClickListener);
        ((PrefItemView) view().findViewById(R.id.pcenter_favorite)).setPrefItemClickListener(mPrefClickListener);
        ((PrefItemView) view().findViewById(R.id.pcenter_about)).setPrefItemClickListener(mPrefClickListener);

        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // The listeners are removed in the reverse order of registration, before mAcctInfoLayers
        // is cleared, so later login changes do not reach the cleared field.
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        mAcctInfoLayers = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup container) {
        super.onCreatePageContentView(inflater, container);

        inflater.inflate(R.layout.fragment_pcenter, container);
    }

    @Override
    protected UtPublic.UtPage getUtPage() {
        // This returns no page id; the combo fragment that hosts this page reports HOME.
        return null;
    }

    private View.OnClickListener mAvatarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (!stat().haveView()) {
                return;
            }

            int vid = v.getId();
            if (R.id.pcenter_avatar == vid) {
                SupportApiBu.api().ut().ctrlClicked("avatar");
                AcctsActivity.open(activity());
            } else {
                // The listener is attached only to the avatar, so any other id is treated as a
                // logic error.
                AssertEx.logic(false);
            }
        }
    };

    private UiTrunkDef.IPrefItemClickListener mPrefClickListener = new UiTrunkDef.IPrefItemClickListener() {
        @Override
        public void onPrefItemClicked(PrefItemView view) {
            // Each preference row id maps to one screen, opened on the hosting activity. An
            // unknown id is reported through AssertEx.
            if (R.id.pcenter_recent == view.getId()) {
                UiApiBu.hotmovie().openUserPlayLog(activity());
            } else if (R.id.pcenter_myapps == view.getId()) {
                UiApiBu.appstore().openMyAppsAll(activity());
            } else if (R.id.pcenter_favorite == view.getId()) {
                UiApiBu.hotmovie().openCollect(activity());
            } else if (R.id.pcenter_about == view.getId()) {
                AboutActivity.open(activity());
            } else {
                AssertEx.logic(false);
            }
        }
    };

    /**
     * Picks the name to show. The yk login wins when both are logged in, and the tb nick is used
     * only otherwise. For example, with yk logged out and tb logged in as "abc", layer 1 shows
     * "abc". If neither is logged in, or the name fails StrUtil.isValidStr, layer 0 is shown.
     */
    private void updateAcctInfo()
    {
        String acctName = null;

        if (AcctykApiBu.api().ykLogin().isLogined()) {
            acctName = AcctykApiBu.api().ykLogin().getLoginParams().name;
        } else if (AcctApiBu.api().tbLogin().isLogined()) {
            acctName = AcctApiBu.api().tbLogin().getLoginParams().nick;
        }

        if (StrUtil.isValidStr(acctName)) {
            // This requires child 1 of the layer layout to be a TextView.
            mAcctInfoLayers.showOneLayer(1);
            ((TextView) mAcctInfoLayers.getChildAt(1)).setText(acctName);
        } else {
            mAcctInfoLayers.showOneLayer(0);
        }
    }

    /**
     * Both listeners ignore the change reason and recompute from both login states, so either
     * login changing refreshes the label.
     */
    private AcctPublic.ITbLoginStatListener mTbLoginStatListener = new AcctPublic.ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            updateAcctInfo();
        }
    };

    private AcctykPublic.IYkLoginStatListener mYkLoginStatListener = new AcctykPublic.IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(AcctykPublic.YkLoginStatChangeReason emReason) {
            updateAcctInfo();
        }
    };

    private LayerLayout mAcctInfoLayers;
}
