/*
 * Builds a login form inside a caller-supplied parent view and runs an account login through
 * asynchronous tasks that the subclass executes. A click on the login button checks the trimmed
 * inputs and the network, then a background task calls the subclass's account-check and login
 * hooks and fetches session info for the token. Back on the UI thread, the server's result string
 * is mapped to LoginResultEnum. Success stores the token and calls onLoginDone. Failures go to
 * loginErrorHandler, which may count password errors, show a check-code image or start an
 * activation task that ends the same way. The fields holding one attempt's inputs and result are
 * filled on click and cleared in onPost.
 */
package com.yunos.tvhelper.login;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.yunos.account.dao.Token;
import com.yunos.account.dao.UserDao;
import com.yunos.commons.WorkAsyncTask;
import com.yunos.commons.net.NetworkManager;
import com.yunos.lib.tvhelperengine.account.TokenManager;
import com.yunos.lib.tvhelperengine.mtop.TVMtopSDK;
import com.yunos.lib.tvhelperengine.util.Global;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.usertrack.UiUserTracker;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses supply the server calls, the way tasks are run and how errors are shown; this base
 * owns the views, the result mapping and the sequencing between tasks.
 */
public abstract class LoginBase {

    private final static String TAG = "LoginBase";
    public final static int MAX_LOGIN_COUNT = 5;
    /**
     * Opened in an external viewer when the service-terms link is tapped.
     */
    private static final String YUNOS_SERVICE_AGREEMENT_URL = "https://account.yunos.com/register/agreement.htm";

    /**
     * Log tag derived per instance by LogEx, used for the instance-level log lines; TAG is used by
     * the android.util.Log calls.
     */
    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Fetches the mtop session for the account token (TVMtopSDK.getMtopTokenInfo); true when the
     * session was obtained.
     */
    public static boolean getMtopTokenInfo(Token token) {
        return TVMtopSDK.getMtopTokenInfo(token);
    }

    /**
     * The first group mirrors server result strings that LoginResultHandle maps by name.
     * LOGIN_NETWORK_ERROR is raised locally by loginHandle, and LOGIN_OTHER_ERROR is the fallback
     * for any unmapped string. LOGIN_EMPTY_ACCOUNT, LOGIN_EMPTY_PASSWORD, LOGIN_NETWORK_ERROR and
     * LOGIN_OTHER_ERROR have no map entry.
     */
    public static enum LoginResultEnum {
        SYS_TIMESTAMP_OVER_TIME, // 签名时间戳超时
        LOGIN_SUCCESS, // 登录成功
        LOGIN_FAIL, // 登录失败
        LOGIN_ACCOUNT_FORMAT_ERROR, // 登录名格式非法
        LOGIN_PASSWORD_FORMAT_ERROR, // 登录密码格式非法
        LOGIN_ACCOUNT_FREEZE, // 账号已经被冻结
        LOGIN_ACCOUNT_BLACKLIST, // 账号已被列为异常账号
        LOGIN_ACCOUNT_FORBIDDEN, // 账号已被封禁
        LOGIN_ACCOUNT_FROZEN, // 冻结账号未解冻
        LOGIN_PASSWORD_ERROR, // 密码错误
        LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS, // 账号未开通YunOS
        LOGIN_CHECHCODE_ERROR, // 输入验证码错误
        LOGIN_SUCCESS_BUT_NOT_OPEN_ALIPAY, // 账号未开通Alipay
        LOGIN_PASSWORD_ERROR_NEED_CHECKCODE, // 密码错误, 需要输入验证码
        LOGIN_TIMEOUT_OR_NOT_LOGIN, // 超时或未登录
        LOGINID_NOT_EXIST, // 登录账号不存在
        LOGINID_EXIST,     // 返回的data携带site和loginId
        
        LOGIN_EMPTY_ACCOUNT, // 用户名为空
        LOGIN_EMPTY_PASSWORD, 
        LOGIN_NETWORK_ERROR, // 登录时没有网络
        LOGIN_OTHER_ERROR,
    }

    /**
     * Lookup table from a server result message to the enum; one instance is built per LoginBase
     * and shared by the login and activation tasks.
     */
    private class LoginResultHandle {

        private HashMap<String, LoginResultEnum> mLoginResultHandleMap = new HashMap<String, LoginResultEnum>();

        public LoginResultHandle() {
            initLoginResult();
        }

        /**
         * Unknown or null messages fall back to LOGIN_OTHER_ERROR, so callers never get null. For
         * example, "SUCCESS" gives LOGIN_SUCCESS and "SOMETHING_ELSE" gives LOGIN_OTHER_ERROR.
         */
        public LoginResultEnum getLoginResultTypeFromString(String msg) {
            LoginResultEnum type = mLoginResultHandleMap.get(msg);
            if (type == null) {
                type = LoginResultEnum.LOGIN_OTHER_ERROR;
            }
            return type;
        }

        /**
         * True only for the exact message "SUCCESS"; every other message, including null, gives
         * false.
         */
        public boolean isSuccess(String msg) {
            LoginResultEnum type = mLoginResultHandleMap.get(msg);
            return type == LoginResultEnum.LOGIN_SUCCESS;
        }

        /**
         * Every key equals its enum constant's name except "SUCCESS", which maps to LOGIN_SUCCESS;
         * new server codes need an entry here or they surface as LOGIN_OTHER_ERROR.
         */
        private void initLoginResult() {
            mLoginResultHandleMap.put("SYS_TIMESTAMP_OVER_TIME", LoginResultEnum.SYS_TIMESTAMP_OVER_TIME);
            mLoginResultHandleMap.put("SUCCESS", LoginResultEnum.LOGIN_SUCCESS);
            mLoginResultHandleMap.put("LOGIN_FAIL", LoginResultEnum.LOGIN_FAIL);
            mLoginResultHandleMap.put("LOGIN_ACCOUNT_FORMAT_ERROR", LoginResultEnum.LOGIN_ACCOUNT_FORMAT_ERROR);
            mLoginResultHandleMap.put("LOGIN_PASSWORD_FORMAT_ERROR", LoginResultEnum.LOGIN_PASSWORD_FORMAT_ERROR);
            mLoginResultHandleMap.put("LOGIN_ACCOUNT_FREEZE", LoginResultEnum.LOGIN_ACCOUNT_FREEZE);
            mLoginResultHandleMap.put("LOGIN_ACCOUNT_BLACKLIST", LoginResultEnum.LOGIN_ACCOUNT_BLACKLIST);
            mLoginResultHandleMap.put("LOGIN_ACCOUNT_FORBIDDEN", LoginResultEnum.LOGIN_ACCOUNT_FORBIDDEN);
            mLoginResultHandleMap.put("LOGIN_ACCOUNT_FROZEN", LoginResultEnum.LOGIN_ACCOUNT_FROZEN);
            mLoginResultHandleMap.put("LOGIN_PASSWORD_ERROR", LoginResultEnum.LOGIN_PASSWORD_ERROR);
            mLoginResultHandleMap.put("LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS", LoginResultEnum.LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS);
            mLoginResultHandleMap.put("LOGIN_CHECHCODE_ERROR", LoginResultEnum.LOGIN_CHECHCODE_ERROR);
            mLoginResultHandleMap.put("LOGIN_SUCCESS_BUT_NOT_OPEN_ALIPAY", LoginResultEnum.LOGIN_SUCCESS_BUT_NOT_OPEN_ALIPAY);
            mLoginResultHandleMap.put("LOGIN_PASSWORD_ERROR_NEED_CHECKCODE", LoginResultEnum.LOGIN_PASSWORD_ERROR_NEED_CHECKCODE);
            mLoginResultHandleMap.put("LOGIN_TIMEOUT_OR_NOT_LOGIN", LoginResultEnum.LOGIN_TIMEOUT_OR_NOT_LOGIN);
            mLoginResultHandleMap.put("LOGINID_NOT_EXIST", LoginResultEnum.LOGINID_NOT_EXIST);
            mLoginResultHandleMap.put("LOGINID_EXIST", LoginResultEnum.LOGINID_EXIST);
        }
    }

    private View mLoginView;
    private View mRegisterLayout;
    protected TextView mRegister;

    private ImageView mCodeImage;
    private String mCodeImageUrl;
    private View mCheckCodeLayout;
    private CheckBox mAgreeServiceCheckBox;
    private Context mContext;
    /**
     * Created in the login task's onPre, filled by the subclass hooks in doProgress, read in
     * onPost and then set back to null.
     */
    private UserDao.LoginResult mLoginResult;
    /**
     * Same lifecycle as mLoginResult, but for the account activation task.
     */
    private UserDao.LoginResult mActivityResult;
    /**
     * Incremented on LOGIN_PASSWORD_ERROR and LOGIN_PASSWORD_ERROR_NEED_CHECKCODE and reset to 0
     * only after a successful login or activation; subclasses read it through
     * getPasswordErrorCount.
     */
    private int mPasswordErrorCount;
    /**
     * True between showLoginLoading and hideLoginLoading, that is, while a login or activation
     * task is running.
     */
    private boolean mInLogin;
    private LoginResultHandle mLoginResultHandle;

    protected EditText mUsernameEdit;
    protected EditText mPasswordEdit;
    protected EditText mCheckCodeEdit;

    /**
     * Snapshot of the trimmed inputs taken on click, so the background task reads fixed values
     * even if the user edits the fields meanwhile.
     */
    private String mUserName;
    private String mPassword;
    private String mCheckCode;

    /**
     * Returning false makes the login task stop before the login call and produce a null token;
     * the outcome then comes from the message left in the result.
     */
    protected abstract boolean userDaoCheckAccount(UserDao.LoginResult result, String username) throws Exception;

    protected abstract void onLoginDone(String userName);

    protected abstract Token userDaoLogin(UserDao.LoginResult result, String username, String password, String checkCode) throws Exception;
    
    /**
     * This is the login hook the task actually calls; it must fill the result message, because
     * onPost decides success from that message rather than from the token alone.
     */
    protected abstract Token userDaoLoginEx(UserDao.LoginResult result, String username, String password, String checkCode) throws Exception;
    
    protected abstract void onLoginError(LoginResultEnum type);

    protected abstract void loginIdExistNeedChangeAccount(String loginId);

    /**
     * Every task built here goes through this hook, so the subclass decides when and how the tasks
     * execute.
     */
    protected abstract void loginRunTask(WorkAsyncTask<?> task);
    
    protected abstract String getLoginIdExistWarnningMsg(String loginId);

    /**
     * The view is inflated and added to the parent with MATCH_PARENT in both directions. The
     * listeners refer to the edit fields that are looked up later in this constructor, which works
     * because clicks can only arrive after it returns.
     */
    public LoginBase(Context context, ViewGroup parentView) {
        mContext = context;
        mLoginResultHandle = new LoginResultHandle();

        mLoginView = LinearLayout.inflate(context, R.layout.login_type_item, null);

        LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);

        parentView.addView(mLoginView, layParams);

        mRegisterLayout = mLoginView.findViewById(R.id.register_layout);

        mRegisterLayout.setOnClickListener(new View.OnClickListener() {

           @Override
            public void onClick(View v) {
               UiUserTracker.onButtonClick("RegisterClickCount");
                register();
            }
        });

        View login = mLoginView.findViewById(R.id.login_layout_button);
        login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Checks run in the order username, password, check code, then the agreement box;
                // the first failure focuses that control and returns without any network call.
                String userName = mUsernameEdit.getText().toString().trim();
                if (!checkUserNameInputString(userName)) {
                    mUsernameEdit.requestFocus();
                    return;
                }

                String password = mPasswordEdit.getText().toString().trim();
                if (!checkPasswwordIntputString(password)) {
                    mPasswordEdit.requestFocus();
                    return;
                }

                String checkCode = mCheckCodeEdit.getText().toString().trim();
                if (!checkCheckCodeIntputString(checkCode)) {
                    mCheckCodeEdit.requestFocus();
                    return;
                }

                if (!mAgreeServiceCheckBox.isChecked()) {
                    mAgreeServiceCheckBox.requestFocus();
                    return;
                }

                // The snapshot must be stored before loginHandle, because the background task
                // reads these fields rather than the EditTexts.
                mUserName = userName;
                mPassword = password;
                mCheckCode = checkCode;
                loginHandle();
            }
        });
        
        mUsernameEdit = (EditText) mLoginView.findViewById(R.id.txt_username);
        mPasswordEdit = (EditText) mLoginView.findViewById(R.id.txt_password);
        mCheckCodeEdit = (EditText) mLoginView.findViewById(R.id.check_code);

        mCodeImage = (ImageView) mLoginView.findViewById(R.id.code_image);

        mCheckCodeLayout = mLoginView.findViewById(R.id.check_code_layout);

        mAgreeServiceCheckBox = (CheckBox) mLoginView.findViewById(R.id.agree_service_checkbox);

        View serviceTermLink = mLoginView.findViewById(R.id.service_terms_link);
        serviceTermLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(YUNOS_SERVICE_AGREEMENT_URL));
                // If no activity can handle the view intent, the tap is only logged.
                try {
                    mContext.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    LogEx.i(tag(), "Activity not found");
                }
            }
        });
    }

    /**
     * Focuses the first empty field; if both username and password are filled, focus is left
     * unchanged.
     */
    public void requestDefaultFocus() {
        if (TextUtils.isEmpty(mUsernameEdit.getText().toString())) {
            mUsernameEdit.requestFocus();
        } else if (TextUtils.isEmpty(mPasswordEdit.getText().toString())) {
            mPasswordEdit.requestFocus();
        }
    }
    
    public void setRegisterVisibility(int visibility) {
        mRegisterLayout.setVisibility(visibility);
    }

    public int getPasswordErrorCount() {
        return mPasswordErrorCount;
    }

    public void setTableHint() {
    }

    /**
     * 在调用login之前调用此方法来判断用户输入的用户名是否合法, 如果返回值为false,
     * 接下来就不再调用login, 这可以减少访问server. 去掉两只腿的空格这个不用处理
     * 
     * @param inputString
     *            用户输入的账户名
     * @return 用户名是否合法
     */
    public boolean checkUserNameInputString(String inputString) {
        // The base accepts any name; subclasses can override this to reject input before a server
        // call is made.
        return true;
    }

    /**
     * 在调用login之前调用此方法来判断用户输入的密码是否合法, 如果返回值为false,
     * 接下来就不再调用login, 这可以减少访问server.
     * 
     * @param inputString
     *            用户输入的密码
     * @return 密码是否合法
     */
    public boolean checkPasswwordIntputString(String inputString) {
        return true;
    }

    /**
     * 在调用login之前调用此方法来判断用户输入的验证码是否合法, 如果返回值为false,
     * 接下来就不再调用login, 这可以减少访问server. 去掉两只腿的空格这个不用处理
     * 
     * @param inputString
     *            用户输入的用户验证码
     * @return 验证码是否合法
     */
    public boolean checkCheckCodeIntputString(String inputString) {
        // A check code is required only while its row is visible. The row is shown by the
        // check-code image task and hidden again at the start of every error handling.
        if (mCheckCodeLayout.getVisibility() == View.VISIBLE) {
            if (TextUtils.isEmpty(inputString)) {
                return false;
            }
        }
        return true;
    }

    public void setContentViewVisibility(int visible) {
        mLoginView.setVisibility(visible);
    }

    public boolean inLogin() {
        return mInLogin;
    }

    /**
     * Reads the live field text, unlike mUserName, which holds the value taken at the last click.
     */
    public String getUserName() {
        return mUsernameEdit.getText().toString().trim();
    }

    public String getPassword() {
        return mPasswordEdit.getText().toString().trim();
    }
    
    protected void setUserNameEditText(String username) {
        mUsernameEdit.setText(username);
        // The cursor is placed at the end of the new text; username must be non-null because its
        // length is read.
        mUsernameEdit.setSelection(username.length());
    }
    
    /**
     * Same as setUserNameEditText, for the password field.
     */
    protected void setPasswordText(String password) {
        mPasswordEdit.setText(password);
        mPasswordEdit.setSelection(password.length());
    }

    private void login() {
        loginRunTask(createLoginTask());
    }

    private WorkAsyncTask<Token> createLoginTask() {
        WorkAsyncTask<Token> async = new WorkAsyncTask<Token>(mContext, new View[] {
                mPasswordEdit, mUsernameEdit, mRegisterLayout
        }) {

            @Override
            public void onPre() throws Exception {
                // A fresh result for each attempt ensures onPost reads this attempt's message and
                // not a stale one.
                mLoginResult = new UserDao.LoginResult();

                showLoginLoading();
            }

            @Override
            public Token doProgress() throws Exception {
                try {

                    // The static UserDao credentials are set before each request so the subclass
                    // hooks run with them.
                    UserDao.app_key = Global.YUNOS_ACCOUNT_APPKEY;
                    UserDao.app_secret = Global.YUNOS_ACCOUNT_APPSECRET;
                    UserDao.uuid = Global.SYS_UUID_NO_LINE;

                    // 第1步检查该用户是否存在
                    if (!userDaoCheckAccount(mLoginResult, mUserName)) {
                        return null;
                    }

                    // 第2步登录
                    Token token = userDaoLoginEx(mLoginResult, mUserName, mPassword, mCheckCode);
                    if (token != null) {
                        // A token that fails isAvailable after this step is treated as no token.
                        token.kp = UserDao.getKp(token);
                        if (token.isAvailable() == false) {
                            return null;
                        }

                        TVMtopSDK.getMtopTokenInfo(token);

                        return token;
                    } else {
                        LogEx.d(LoginBase.this.tag(), "Login get token failed.");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                return null;
            }

            @Override
            public void onPost(boolean success, Token res) throws Exception {
                // Hidden first so the button is restored before any error handling or follow-up
                // task runs.
                hideLoginLoading();
                if (success) {
                    if (mLoginResultHandle.isSuccess(mLoginResult.getResultMsg())) {
                        if (res != null) {
                            mPasswordErrorCount = 0;
                            onLogin(mContext, mUserName, res);
                        }
                    } else {
                    	loginErrorHandler(mLoginResult, mUserName);
                    }
                } else {
                	loginErrorHandler(mLoginResult, mUserName);
                }

                // Clears the attempt's state, including the password, so nothing from this attempt
                // remains after it finishes.
                mLoginResult = null;
                mUserName = null;
                mPassword = null;
                mCheckCode = null;
            }
        };
        return async;
    }

    /**
     * The argument is JSON text from the result data, not a URL. Its "codeLink" member is the
     * image address, and a parse failure or missing member is only logged.
     */
    private void loadCodeBitmap(final String url) {

        LogEx.i(tag(), String.format("load code image: %s", url));

        try {
            JSONObject jsonObj = new JSONObject(url);
            String codeUrl = jsonObj.getString("codeLink");

            LogEx.v(tag(), String.format("code url: %s", codeUrl));

            if (codeUrl == null) {
                return;
            }

            loginRunTask(createloadCodeBitmapTask(codeUrl));
        } catch (JSONException e) {
            LogEx.e(tag(), String.format("parse login result error. %s", url));
        }

    }

    /**
     * Remembers the address and rebinds the image's click listener so that tapping the image
     * reloads it from the same address; each call replaces the previous listener.
     */
    private WorkAsyncTask<Bitmap> createloadCodeBitmapTask(final String url) {
        mCodeImageUrl = url;
        mCodeImage.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LogEx.d(tag(), String.format("reload code image: %s", mCodeImageUrl));

                loginRunTask(createloadCodeBitmapTask(mCodeImageUrl));
            }
        });

        WorkAsyncTask<Bitmap> async = new WorkAsyncTask<Bitmap>(mContext) {
            @Override
            public void onPre() throws Exception {
                // Showing the row here makes the check code mandatory for the next click. This
                // runs after loginErrorHandler hid the row, so the row ends up visible.
                mCheckCodeLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public Bitmap doProgress() throws Exception {
                // getCodeBitMap gives null when reading fails, in which case the image view is
                // cleared.
                return getCodeBitMap(mCodeImageUrl);
            }

            @Override
            public void onPost(boolean success, Bitmap bmp) throws Exception {
                mCodeImage.setImageBitmap(bmp);
            }
        };
        return async;
    }

    /**
     * The ticket is the result data that came with LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS.
     */
    private void accountActive(final String ticket, final String username) {

        LogEx.i(tag(), "account active, username: " + username);

        loginRunTask(createAccountActiveTask(ticket, username));
    }

    /**
     * Mirrors the login task, but uses UserDao.accountActive with the ticket. Its error path runs
     * only when success is true and the message is not "SUCCESS".
     */
    private WorkAsyncTask<Token> createAccountActiveTask(final String ticket, final String username) {
        WorkAsyncTask<Token> async = new WorkAsyncTask<Token>(mContext) {
            @Override
            public void onPre() throws Exception {
                mActivityResult = new UserDao.LoginResult();
                showLoginLoading();
            }

            @Override
            public Token doProgress() throws Exception {
                // A returned token that fails isAvailable is replaced by null, so only a usable
                // token reaches onLogin.
                Token res = UserDao.accountActive(mActivityResult, ticket);
                if (res != null) {
                    res.kp = UserDao.getKp(res);
                }
                
                if (res != null && res.isAvailable() == false) {
                    res = null;
                }

                return res;
            }

            @Override
            public void onPost(boolean success, Token res) throws Exception {
                hideLoginLoading();
                if (success) {
                    if (mLoginResultHandle.isSuccess(mActivityResult.getResultMsg())) {
                    	if (res != null) {
                            mPasswordErrorCount = 0;
                            onLogin(mContext, username, res);
                        }
                    } else {
                    	loginErrorHandler(mActivityResult, username);
                    }
                }

                // Released so a later activation starts from a fresh result in onPre.
                mActivityResult = null;
            }
        };
        return async;
    }

    /**
     * Marks the login as running and swaps the button for the progress view; the loading view is
     * shown only if it is not already visible.
     */
    private void showLoginLoading() {
        mInLogin = true;

        View loading = mLoginView.findViewById(R.id.login_loading);
        View login = mLoginView.findViewById(R.id.login_layout_button);

        login.setVisibility(View.INVISIBLE);
        if (loading.getVisibility() != View.VISIBLE) {
            loading.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reverses showLoginLoading: clears the running flag, hides the progress view with GONE and
     * restores the button.
     */
    private void hideLoginLoading() {
        mInLogin = false;

        View loading = mLoginView.findViewById(R.id.login_loading);
        View login = mLoginView.findViewById(R.id.login_layout_button);

        if (loading.getVisibility() == View.VISIBLE) {
            loading.setVisibility(View.GONE);
        }

        login.setVisibility(View.VISIBLE);
    }

    private void register() {
        // Opens the registration page in an external viewer; if no activity handles it, the tap is
        // only logged.
        Uri taobaoRegisterUri = Uri.parse("http://u.m.taobao.com/reg/new_user.htm");
        Intent intent = new Intent(Intent.ACTION_VIEW, taobaoRegisterUri);
        try {
            mContext.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            LogEx.i(tag(), "Activity not found");
        }
    }

    /**
     * Focus is cleared from all three fields first. With no network, the error is reported
     * straight to the subclass and no task is created.
     */
    private void loginHandle() {
        mUsernameEdit.clearFocus();
        mPasswordEdit.clearFocus();
        mCheckCodeEdit.clearFocus();

        if (NetworkManager.isNetworkAvailable(mContext)) {
            login();
        } else {
            onLoginError(LoginResultEnum.LOGIN_NETWORK_ERROR);
        }
    }

    /**
     * Shows the success toast, then stores the token in TokenManager before onLoginDone, so the
     * subclass sees the new token when notified.
     */
    private void onLogin(Context context, String username, Token token) {
        Log.i(TAG, "login success username:" + username);
        Toast.makeText(context, R.string.login_success, Toast.LENGTH_SHORT).show();
        TokenManager.setToken(token);

        onLoginDone(username);
    }

    /**
     * Always hides and clears the check-code row first, so it reappears only when this error loads
     * a new image.
     */
    private void loginErrorHandler(final UserDao.LoginResult result, final String userName) {
        mCheckCodeLayout.setVisibility(View.GONE);
        mCheckCodeEdit.setText("");
        LoginResultEnum type = mLoginResultHandle.getLoginResultTypeFromString(result.getResultMsg());
        switch (type) {
        // For example, two LOGIN_PASSWORD_ERROR results followed by a
        // LOGIN_PASSWORD_ERROR_NEED_CHECKCODE result raise the count to 3 and load a check-code
        // image.
        case LOGIN_PASSWORD_ERROR:
            mPasswordErrorCount++;
            break;
        // Falls through on purpose: the count is increased and the check-code image is loaded as
        // for LOGIN_CHECHCODE_ERROR.
        case LOGIN_PASSWORD_ERROR_NEED_CHECKCODE:
            mPasswordErrorCount++;

            // 没有break
        case LOGIN_CHECHCODE_ERROR:
            String codeUrl = result.getResultData();
            if (codeUrl != null) {
                loadCodeBitmap(codeUrl);
            }
            break;
        case LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS:
            accountActive(result.getResultData(), userName);
            // Returns before onLoginError, because the activation task reports its own success or
            // error when it finishes.
            return;
        case LOGINID_EXIST:
            // The data carries "site" and "loginId"; here they are only logged, and a malformed
            // payload is printed without stopping the error report below.
            try {
                JSONObject jsonObj = new JSONObject(result.getResultData());
                int site = jsonObj.getInt("site");
                String newUserName = jsonObj.getString("loginId");

                Log.i(TAG, "site=" + site + " newUserName=" + newUserName);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }

        // Reached for every type except the activation case, including types with no case here,
        // such as LOGIN_ACCOUNT_FREEZE.
        onLoginError(type);
    }

    /**
     * Maps an error type to display text for subclasses. Three types return the enum name instead
     * of a resource: LOGIN_SUCCESS, LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS and LOGINID_EXIST. Unlisted
     * types, such as LOGIN_OTHER_ERROR or the format errors, fall to the generic failure string.
     */
    protected String getErrorMsg(LoginResultEnum errorType) {
        String msgString;
        switch (errorType) {
        case LOGIN_SUCCESS:
            msgString = errorType.toString();
            break;
        case LOGIN_FAIL:
            msgString = mContext.getString(R.string.login_fail);
            break;
        case LOGIN_PASSWORD_ERROR:
        case LOGIN_PASSWORD_ERROR_NEED_CHECKCODE:
            msgString = mContext.getString(R.string.login_password_error);
            break;
        case LOGIN_CHECHCODE_ERROR:
            msgString = mContext.getString(R.string.login_check_code_error);
            break;
        case LOGIN_EMPTY_ACCOUNT:
            msgString = mContext.getString(R.string.login_input_account);
            break;
        case LOGIN_EMPTY_PASSWORD:
           msgString = mContext.getString(R.string.login_input_password);
           break;
        case LOGIN_ACCOUNT_FREEZE:
            msgString = mContext.getString(R.string.login_account_freeze);
            break;
        case LOGIN_ACCOUNT_BLACKLIST:
            msgString = mContext.getString(R.string.login_account_blackList);
            break;
        case LOGIN_ACCOUNT_FORBIDDEN:
            msgString = mContext.getString(R.string.login_account_frobidden);
            break;
        case LOGIN_ACCOUNT_FROZEN:
            msgString = mContext.getString(R.string.login_account_frozen);
            break;
        case LOGIN_SUCCESS_BUT_NOT_OPEN_YUNOS:
        case LOGINID_EXIST:
            msgString = errorType.toString();
            break;
        case LOGIN_TIMEOUT_OR_NOT_LOGIN:
            msgString = mContext.getString(R.string.login_account_timeout_or_not_login);
            break;
        case LOGINID_NOT_EXIST:
            msgString = mContext.getString(R.string.login_account_not_exit);
            break;
        case SYS_TIMESTAMP_OVER_TIME:
            msgString = mContext.getString(R.string.sys_timestamp_over_time);
            break;
        case LOGIN_NETWORK_ERROR:
            msgString = mContext.getString(R.string.login_network_error);
            break;
        default:
            msgString = mContext.getString(R.string.login_fail);
            break;
        }
        return msgString;
    }

    /***************************************从URL获取网络图片***********************************************/
    private Bitmap getCodeBitMap(final String urlstr) {

        URL url = null;
        try {
            url = new URL(urlstr);
        } catch (MalformedURLException e1) {
            e1.printStackTrace();
        }

        // Opens a plain HTTP(S) connection and decodes the whole response body as an image. On an
        // IOException the result stays null, and BitmapFactory also returns null for data it
        // cannot decode.
        Bitmap bm = null;
        try {
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setDoInput(true);
            conn.connect();
            InputStream is = conn.getInputStream();

            bm = BitmapFactory.decodeStream(is);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bm;
    }
}
