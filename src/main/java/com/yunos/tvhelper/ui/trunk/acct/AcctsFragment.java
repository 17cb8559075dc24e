/*
 * Shows a page with two account cards, Tb and Yk, each labelled with its logged-in name or a
 * not-logged-in string. onViewCreated finds the cards, gives both one shared click listener and
 * registers a login-state listener for each service; onDestroyView unregisters them and clears the
 * card fields. Tapping a card opens that service's login UI with a helper. When the login
 * completes, the helper opens the matching account detail activity if a login exists.
 */
package com.yunos.tvhelper.ui.trunk.acct;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic.ITbLoginStatListener;
import com.yunos.tvhelper.account.api.AcctPublic.TbLoginStatChangeReason;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.IYkLoginStatListener;
import com.yunos.tvhelper.acctyk.api.AcctykPublic.YkLoginStatChangeReason;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.UtPublic.UtPage;
import com.yunos.tvhelper.ui.app.activity.PageFragment;
import com.yunos.tvhelper.ui.app.login.TbManualLoginHelper;
import com.yunos.tvhelper.ui.app.login.YkManualLoginHelper;
import com.yunos.tvhelper.ui.app.uielem.titlebar.TitlebarDef.TitlebarRoomId;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_back;
import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_title;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.AcctYkActivity;

public class AcctsFragment extends PageFragment {
    private ViewGroup mTbCardView;
    private ViewGroup mYkCardView;

    /**
     * Uses the Tb nick when logged in, otherwise the placeholder string. It writes into
     * mTbCardView, so the card must be found before this listener is registered.
     */
    private ITbLoginStatListener mTbLoginStatListener = new ITbLoginStatListener() {
        @Override
        public void onTbLoginStatChanged(TbLoginStatChangeReason reason) {
            String name = AcctApiBu.api().tbLogin().isLogined() ? AcctApiBu.api().tbLogin().getLoginParams().nick
                    : getString(R.string.accts_not_login);

            ((TextView) mTbCardView.findViewById(R.id.acct_card_name)).setText(name);
        }
    };

    /**
     * Same as the Tb listener, but uses the Yk login's name field and the Yk card.
     */
    private IYkLoginStatListener mYkLoginStatListener = new IYkLoginStatListener() {
        @Override
        public void onYkLoginStatChanged(YkLoginStatChangeReason reason) {
            String name = AcctykApiBu.api().ykLogin().isLogined() ? AcctykApiBu.api().ykLogin().getLoginParams().name
                    : getString(R.string.accts_not_login);

            ((TextView) mYkCardView.findViewById(R.id.acct_card_name)).setText(name);
        }
    };

    private OnClickListener mAcctCardClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both cards and picks the service by view identity. Taps after
            // the view is gone are ignored.
            if (stat().haveView()) {
                if (mTbCardView == v) {
                    SupportApiBu.api().ut().ctrlClicked("Click_Login_Card_taobao");
                    AcctApiBu.api().tbLogin().showLoginUi(activity(), mTbManualLoginHelper);

                } else if (mYkCardView == v) {
                    SupportApiBu.api().ut().ctrlClicked("Click_Login_Card_youku");
                    AcctykApiBu.api().ykLogin().showLoginUi(activity(), mYkManualLoginHelper);

                } else {
                    AssertEx.logic(false);
                }
            }
        }
    };

    private TbManualLoginHelper mTbManualLoginHelper = new TbManualLoginHelper() {
        @Override
        public void onTbManualLoginComplete(boolean succ, Object... args) {
            super.onTbManualLoginComplete(succ, args);

            // The account activity opens only when the view still exists and the service reports a
            // login, whatever the succ flag says.
            if (stat().haveView()) {
                if (AcctApiBu.api().tbLogin().isLogined()) {
                    AcctActivity.open(activity());
                }
            }
        }

        @Override
        public boolean needTbRacctLogin() {
            return true;
        }
    };

    private YkManualLoginHelper mYkManualLoginHelper = new YkManualLoginHelper() {
        @Override
        public void onYkManualLoginComplete(boolean succ, Object... args) {
            super.onYkManualLoginComplete(succ, args);

            // Same rule as the Tb helper: the view must still exist and a Yk login must be
            // present.
            if (stat().haveView()) {
                if (AcctykApiBu.api().ykLogin().isLogined()) {
                    AcctYkActivity.open(activity());
                }
            }
        }

        @Override
        public boolean needYkRacctLogin() {
            return true;
        }
    };

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titlebar().setElemAt(new TitleElem_title(), TitlebarRoomId.CENTER)
                .setElemAt(new TitleElem_back(), TitlebarRoomId.LEFT_1);

        titlebar().center(TitleElem_title.class).setTitle(getString(R.string.accts_title));

        ((TextView) view().findViewById(R.id.accts_app_name)).setText(LegoApp.appName());

        mTbCardView = (ViewGroup) view().findViewById(R.id.accts_card_tb);
        mYkCardView = (ViewGroup) view().findViewById(R.id.accts_card_yk);

        mTbCardView.setOnClickListener(mAcctCardClickListener);
        mYkCardView.setOnClickListener(mAcctCardClickListener);

        // Registered only after both card fields are set, because the listeners dereference them.
        AcctApiBu.api().tbLogin().registerLoginListener(mTbLoginStatListener);
        AcctykApiBu.api().ykLogin().registerLoginListener(mYkLoginStatListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Listeners are removed before the card fields are nulled, so no callback runs against a
        // null card.
        AcctykApiBu.api().ykLogin().unregisterLoginListenerIf(mYkLoginStatListener);
        AcctApiBu.api().tbLogin().unregisterLoginListenerIf(mTbLoginStatListener);

        mYkCardView = null;
        mTbCardView = null;
    }

    @Override
    protected void onCreatePageContentView(LayoutInflater inflater, ViewGroup contentView) {
        super.onCreatePageContentView(inflater, contentView);
        inflater.inflate(R.layout.fragment_accts, contentView);
    }

    @Override
    protected UtPage getUtPage() {
        return UtPage.MY_ACCOUNT;
    }

}
