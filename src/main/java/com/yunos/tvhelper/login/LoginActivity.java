/*
 * Shows the login form inside the standard titlebar screen, and the inner Login class supplies the
 * hooks LoginBase calls for account checks, login requests, task running and results. On success
 * the token is saved with the login time and the activity finishes with RESULT_OK; errors and an
 * already-used login id are shown as toasts. The static helpers read and clear the current sign-in
 * for other screens.
 */
package com.yunos.tvhelper.login;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.Toast;

import com.yunos.account.dao.Token;
import com.yunos.account.dao.UserDao;
import com.yunos.commons.WorkAsyncTask;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;
import com.yunos.tvhelper.view.titlebar.TitlebarElem_back;

/**
 * Signs in to the YunOS account with user name, password and, when the server asks, a check
 * code; the account stays signed in until logout. Opened with no extras.
 */
public class LoginActivity extends TvhelperActivity {

    /**
     * The signed-in account's login id, or "" when nobody is signed in.
     */
    public static String getLoginAccount() {
        Token token = TokenManager.getToken();
        // Both a missing token and a token without a login id count as nobody signed in.
        return (null == token || null == token.loginId) ? "" : token.loginId;
    }

    /**
     * Signs the account out and tells the user with msgResId.
     */
    public static void logout(Context context, int msgResId) {
        TokenManager.logout(context);
        Toast.makeText(context, msgResId, Toast.LENGTH_SHORT).show();
    }

    private Login mLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTvhelperContentView(R.layout.activity_login,
                new TvhelperActivity.TvhelperContentCfg().requestTitleBar());
        titlebar().setTitle(getString(R.string.login_title));
        titlebar().setLeftRightView(R.layout.titlebar_elem_back, 0);
        ((TitlebarElem_back) titlebar().getLeftView()).setActivity(this);

        mLogin = new Login((ViewGroup) findViewById(R.id.login_container));
        // Focus goes to the form's default field as soon as the screen opens.
        mLogin.requestDefaultFocus();
    }

    @Override
    protected String getActivityNameForUsertrack() {
        return "Login";
    }

    private String appVersion() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // An unknown package gives an empty version rather than failing the login.
            return "";
        }
    }

    private class Login extends LoginBase {

        Login(ViewGroup parent) {
            super(LoginActivity.this, parent);
        }

        @Override
        protected boolean userDaoCheckAccount(UserDao.LoginResult result, String username) throws Exception {
            return UserDao.checkForLogin(result, username, false);
        }

        @Override
        protected void onLoginDone(String userName) {
            // Saves the token TokenManager now holds together with the login time; the caller then
            // sees RESULT_OK.
            TokenManager.saveTokenAndLoginTime(LoginActivity.this, TokenManager.getToken());
            setResult(RESULT_OK);
            finish();
        }

        @Override
        protected Token userDaoLogin(UserDao.LoginResult result, String username, String password,
                                     String checkCode) throws Exception {
            // The same trailing false is passed to all three UserDao calls.
            return UserDao.login(LoginActivity.this, result, username, password, checkCode, false);
        }

        @Override
        protected Token userDaoLoginEx(UserDao.LoginResult result, String username, String password,
                                       String checkCode) throws Exception {
            // Like userDaoLogin, but also passes the device model, this app's version name and an
            // empty last value.
            return UserDao.loginEx(LoginActivity.this, result, username, password, checkCode, false,
                    Build.MODEL, appVersion(), "");
        }

        @Override
        protected void onLoginError(LoginResultEnum type) {
            Toast.makeText(LoginActivity.this, getErrorMsg(type), Toast.LENGTH_SHORT).show();
        }

        @Override
        protected void loginIdExistNeedChangeAccount(String loginId) {
            // Shown as a long toast with the text built by getLoginIdExistWarnningMsg.
            Toast.makeText(LoginActivity.this, getLoginIdExistWarnningMsg(loginId), Toast.LENGTH_LONG).show();
        }

        @Override
        protected void loginRunTask(WorkAsyncTask<?> task) {
            // The task runs through its own execute(), with no extra scheduling here.
            task.execute();
        }

        @Override
        protected String getLoginIdExistWarnningMsg(String loginId) {
            return getString(R.string.login_id_exist_warning, loginId);
        }
    }
}
