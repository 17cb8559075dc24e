/*
 * Shows the signed-in user's account screen, or closes at once when nobody is logged in. The
 * screen has a title bar with a back element, the account name from LoginActivity, and a logout
 * row. Tapping the row opens a confirmation dialog, and confirming it logs out and closes the
 * screen.
 */
package com.yunos.tvhelper.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.popup.DialogBase;
import com.yunos.tvhelper.usertrack.UiUserTracker;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

public class MyAccountActivity extends TvhelperActivity {

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The not-logged-in branch finishes and returns before initUI, because initUI looks up
        // views in a layout that was never set.
        if (TokenManager.isLogin(this)) {
            setTvhelperContentView(R.layout.activity_my_account,
                    new TvhelperActivity.TvhelperContentCfg()
                            .requestTitleBar());
        } else {
            finish();
            return;
        }

        this.initUI();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "MyAccount";
    }

    private void initUI() {
        this.titlebar().setTitle(MyAccountActivity.this.getString(R.string.myaccount_title));

        titlebar().setLeftRightView(R.layout.titlebar_elem_back, /* rightViewResId */0);
        ((TitlebarElem_back)titlebar().getLeftView()).setActivity(MyAccountActivity.this);

        TextView nickName = (TextView) this.findViewById(R.id.nickname);
        nickName.setText(LoginActivity.getLoginAccount());

        View logoutLayout = findViewById(R.id.logout_layout);
        logoutLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LogoutDialog dialog = new LogoutDialog(MyAccountActivity.this);
                UiUserTracker.onButtonClick("Logout");
                dialog.show();
            }
        });
    }

    /**
     * Inner rather than static, so the dialog can read the outer activity's strings and finish it
     * after logout.
     */
    public class LogoutDialog extends DialogBase {
        public LogoutDialog(Activity activity) {
            super(activity);
            prepare();

            this.setTitleText(MyAccountActivity.this.getString(R.string.myaccount_logout_dialog_title));
            // Button ids 0 (cancel) and 1 (confirm) are the values onBtnClicked compares against;
            // any other id is ignored.
            this.addBtn(MyAccountActivity.this.getString(R.string.logout_cancel), 0);
            this.addBtn(MyAccountActivity.this.getString(R.string.logout_confirm), 1);
            this.setMsgText(MyAccountActivity.this.getString(R.string.logout_ask));
        }

        @Override
        public void onBtnClicked(int id) {
            if (id == 0) {
                this.dismiss();
            } else if (id == 1) {
                // Logout runs first, then the dialog closes, then the activity finishes, so the
                // user does not stay on an account screen for a logged-out account.
                LoginActivity.logout(MyAccountActivity.this, R.string.logout_success);
                this.dismiss();
                MyAccountActivity.this.finish();
            }
        }
    }
}
