/*
 * Asks the user whether to sign the TV in with the account already logged in on this device,
 * showing that account's avatar type and name. Tapping the login button starts an account sync
 * through the remote-account API and leaves the popup open. The sync result callback then shows a
 * success or failure toast and dismisses the popup. Tapping the wait button dismisses it right
 * away.
 */
package com.yunos.tvhelper.ui.hotmovie.popup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.acctyk.api.AcctykApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctApiBu;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.ui.app.UiAppDef;
import com.yunos.tvhelper.ui.app.popup.PopupBase;
import com.yunos.tvhelper.ui.app.view.AvatarView;
import com.yunos.tvhelper.ui.hotmovie.R;

public class ReverseLoginPopup extends PopupBase {

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup parent) {
        return inflater.inflate(R.layout.layout_reverse_login_popup, parent);
    }

    @Override
    protected void onContentViewCreated(LayoutInflater inflater, View contentView) {
        View loginTV = contentView.findViewById(R.id.tv_login_tv);
        loginTV.setOnClickListener(mOnClickListener);
        View waitLater = contentView.findViewById(R.id.tv_login_wait);
        waitLater.setOnClickListener(mOnClickListener);

        AvatarView avatarView = (AvatarView) contentView.findViewById(R.id.avatar_view);
        avatarView.setAvatarAcctType(UiAppDef.AvatarAcctType.YOUKU);
        TextView nameView = (TextView) contentView.findViewById(R.id.youku_name);
        // The name view is filled only when an account is logged in; otherwise it keeps whatever
        // text the layout gives it.
        if (AcctykApiBu.api().ykLogin().isLogined()) {
            String name = AcctykApiBu.api().ykLogin().getLoginParams().name;
            nameView.setText(name);
        }
    }

    private View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both buttons share this listener, so it dispatches on the view id.
            int id = v.getId();
            if (id == R.id.tv_login_tv) {
                loginToTv();
            } else if (id == R.id.tv_login_wait) {
                dismissIf();
            }
        }
    };

    private RacctPublic.IRacctSyncListener mRacctSyncListener = new RacctPublic.IRacctSyncListener() {
        @Override
        public void onRacctSyncResult(boolean isSucceeded) {
            // Both outcomes end in dismissIf, so the popup closes whether the sync succeeds or
            // fails.
            int promptId = isSucceeded ? R.string.racct_succ : R.string.racct_failed;
            Toast.makeText(LegoApp.ctx(), LegoApp.ctx().getString(promptId), Toast.LENGTH_SHORT).show();
            dismissIf();
        }
    };

    private void loginToTv() {
        // The popup stays shown while the sync runs, and mRacctSyncListener closes it when the
        // result arrives.
        RacctApiBu.api().racct().syncYkAcct(mRacctSyncListener);
    }
}
