/*
 * Shows a form where the user enters an account, a password and, when asked, a check code, then
 * hands them to LoginAndBindBusiness to either bind the account to accountId or only log in, as
 * chosen by isNeedBind from setNeedBind. onCreateView sets things up in a fixed order: initView,
 * then initListener (which reads the arguments and starts loading login history on a background
 * thread), then initRds. The history list is built back on the main looper through handler, and
 * updateRecentList then fills the account field or submits at once. The text watcher, the history
 * callbacks and getAccount all share isDropdownAccount and mCurrentSelectedAccount, which tell a
 * masked account picked from history apart from one typed by hand.
 */
package com.ali.user.mobile.bind;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.bind.biz.LoginAndBindBusiness;
import com.ali.user.mobile.core.dataprovider.DataProviderFactory;
import com.ali.user.mobile.core.info.AppInfo;
import com.ali.user.mobile.core.thread.BackgroundExecutor;
import com.ali.user.mobile.core.util.ResourceUtil;
import com.ali.user.mobile.core.util.StringUtil;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.data.RDSWraper;
import com.ali.user.mobile.login.filter.LoginResultFilter;
import com.ali.user.mobile.login.history.LoginHistory;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.param.LoginValidType;
import com.ali.user.mobile.login.ui.adapter.LoginHistoryAdapter;
import com.ali.user.mobile.register.TaoUrlSpan;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.custom.activity.LoginActivity;
import com.ali.user.mobile.ui.widget.AUAccountTextView;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.ali.user.mobile.utils.AccountUtil;
import com.ali.user.mobile.utils.MonitorUtil;
import com.ali.user.mobile.utils.SecurityUtil;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

public class TaobaoBindFragment extends BaseFragment {
    private LinearLayout fatherLayout;
    private View mViewContainers;
    private static final String FRAGMENT_LAYOUT = "alimember_fragment_bind_taobao";
    /**
     * Main-looper handler that setRecentList and notifyChange use to bring results from
     * BackgroundExecutor back onto the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());
    private EditTextHasNullChecker mHasNullChecker = new EditTextHasNullChecker();
    private AUAutoCompleteTextView mAccountCompleteTextView;
    private AUInputBox mPasswordInputBox;
    private AUCheckCodeGetter mLoginCheckCodeGetter;
    private BindClickListener bindClickListener = new BindClickListener();
    private LoginAndBindBusiness mLoginAndBindBusiness;
    private LoginResultListener loginResultListener = new LoginResultListener();
    private LoginHistoryOperater mHistoryOperatorManager;
    /**
     * Written on a background thread by readRecentHistory and deleteAccount, then read on the main
     * thread inside the posted runnables.
     */
    private List<LoginHistory> loginHistoryList;
    private LoginHistoryListener loginHistoryListener = new LoginHistoryListener();
    private View mScreenContainers;
    private LoginHistoryAdapter<LoginHistory> mLoginHistoryAdapter;
    private LoginCheckcodeListener checkcodeListener = new LoginCheckcodeListener();
    private long mRenderStartTime;
    /**
     * True while the account field shows the AccountUtil.hideAccount form of a history entry
     * rather than typed text; getAccount then sends mCurrentSelectedAccount instead of the field
     * contents.
     */
    private boolean isDropdownAccount;
    /**
     * Default instance; initListener replaces it with the "key_loginParam" argument when the
     * fragment has arguments.
     */
    private LoginParam mLoginParam = new LoginParam();
    private String mCurrentSelectedAccount;
    private Button mBindButton;

    //for bind &  taobao multi
    private boolean isNeedBind;
    private String accountId;
    private String taobaoNick;
    private TextView taobaoTips;
    private AUAccountTextView mAccountTextView;

    //taobao protocol
    private TextView mTaobaoProtocol;
    private TextView taobaoLogo;
    /**
     * Tracks whether the history dropdown is currently opened by the arrow, so the next arrow
     * click closes it instead.
     */
    private boolean hasClickedSwithArrow = false;

    /**
     * The alimember_bind string must be at least 15 characters long, or setSpan throws
     * IndexOutOfBoundsException.
     */
    private void initBindTips() {
        String tip = getResources().getString(R.string.alimember_bind);
        SpannableString ss = new SpannableString(tip);
        //将前11个字符设置为前景色alimember_colorLightGray，第11到15个字符设为协议链接
        ss.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.alimember_colorLightGray)), 0, 11, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        ss.setSpan(new TaoUrlSpan("http://www.taobao.com/go/chn/member/agreement.php"), 11, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        mTaobaoProtocol.setText(ss);
        // Without LinkMovementMethod the span would be drawn but taps on it would not be
        // dispatched.
        mTaobaoProtocol.setMovementMethod(LinkMovementMethod.getInstance());

    }

    @Override
    protected void initPageViews() {
    }

    protected void initService() {
        mHistoryOperatorManager = new LoginHistoryOperater();
        // The business object reports results back through loginResultListener, so that listener
        // must exist before this runs, which the field initializer ensures.
        mLoginAndBindBusiness = new LoginAndBindBusiness(mAttachedActivity,
                LoginType.TAOBAO_ACCOUNT, loginResultListener, this);
    }

    /**
     * Must be called before onCreateView, because initView reads isNeedBind and taobaoNick only
     * once when it builds the layout.
     */
    public void setNeedBind(boolean needbind, String accountId, String taobaoNick) {
        this.isNeedBind = needbind;
        this.accountId = accountId;
        this.taobaoNick = taobaoNick;
    }
    
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a LoginActivity, or the cast on the next line throws
        // ClassCastException.
        this.mAttachedActivity = (BaseFragmentActivity)activity;
        mScreenContainers = ( (LoginActivity)activity).findViewById(R.id.loginContainer);

    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        String resString = null;
        // A saved layout name under "key_fragment_login" overrides FRAGMENT_LAYOUT; a blank or
        // missing value falls back to the default.
        if (savedInstanceState != null) {
            resString = savedInstanceState.getString("key_fragment_login");
        }

        int resource;
        if (StringUtil.isBlank(resString)) {
            resource = ResourceUtil.getLayoutId(FRAGMENT_LAYOUT);
        } else {
            resource = ResourceUtil.getLayoutId(resString);
        }

        View rootLayout = inflater.inflate(resource, container, false);

        // Order matters: initListener and initRds use the views found by initView.
        initView(rootLayout);
        initListener();
        initRds();
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        dismissProgress();
        // Releases the history store and the business object. Both were created in onCreate
        // through initService.
        mHistoryOperatorManager.close();
        mLoginAndBindBusiness.release();
    }

    @Override
    public void onResume() {
        Handler handler = new Handler(Looper.getMainLooper());
        // The 300 ms delay lets the views finish attaching before focus is requested and the
        // keyboard is forced open. Any failure, such as getActivity() returning null after detach,
        // is caught and only printed.
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                // When not binding, the account is fixed to taobaoNick, so focus goes straight to
                // the password.
                if (!isNeedBind) {
                    // 非绑定账号时输入密码
                    mPasswordInputBox.requestFocus();
                } else {
                    mAccountCompleteTextView.requestFocus();
                }
                try {
                    // force open the keyboard
                    InputMethodManager imm = (InputMethodManager)getActivity().
                            getSystemService( Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(mPasswordInputBox,2);
                    imm.toggleSoftInput(2, 1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 300);
        super.onResume();
    }

    private void initView(View rootLayout) {
        mViewContainers = ResourceUtil.findViewById(rootLayout, "viewContainers");
        mAccountCompleteTextView = (AUAutoCompleteTextView) ResourceUtil.findViewById(rootLayout, "accountInput");
        mPasswordInputBox = (AUInputBox) ResourceUtil.findViewById(rootLayout, "passwordInput");
        mLoginCheckCodeGetter = (AUCheckCodeGetter) ResourceUtil.findViewById(rootLayout, "checkCodeGetter");
        mBindButton = (Button) ResourceUtil.findViewById(rootLayout, "loginButton");

        fatherLayout = (LinearLayout) ResourceUtil.findViewById(rootLayout, "father_layout");

        mTaobaoProtocol = (TextView) ResourceUtil.findViewById(rootLayout, "alimember_bind");
        // This second lookup replaces the "loginButton" view, so from here on mBindButton is the
        // "bindButton" view, whose id BindClickListener checks.
        mBindButton = (Button) ResourceUtil.findViewById(rootLayout, "bindButton");
        mAccountTextView = (AUAccountTextView) ResourceUtil.findViewById(rootLayout, "accountView");

        taobaoTips = (TextView) ResourceUtil.findViewById(rootLayout, "alimember_tips");

        initBindTips();
        // In login-only mode the editable account field is swapped for a read-only
        // AUAccountTextView that shows taobaoNick. The button reads confirm, and the protocol line
        // is replaced by taobaoTips.
        if (!isNeedBind) {
            mAccountCompleteTextView.setVisibility(View.GONE);
            mAccountTextView.setVisibility(View.VISIBLE);
            mAccountTextView.setAccountText(taobaoNick);
            mBindButton.setText(ResourceUtil.getStringById(R.string.alimember_comfirm));
            mTaobaoProtocol.setVisibility(View.GONE);
            taobaoTips.setVisibility(View.VISIBLE);
        }
        taobaoLogo = (TextView) ResourceUtil.findViewById(rootLayout, "alimember_tblogo");
        // The logo is drawn as a glyph from a bundled icon font, so the TextView needs this
        // typeface to render it.
        Typeface fontFace = Typeface.createFromAsset(DataProviderFactory.getApplicationContext().getAssets(), "alimember_iconfont.ttf");
        taobaoLogo.setTypeface(fontFace);

    }


    private void initListener() {
        // 读取传递过来的登录参数
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            // If the bundle lacks "key_loginParam", this leaves mLoginParam null. updateRecentList
            // guards against that case.
            mLoginParam = (LoginParam) argBundle.get("key_loginParam");
            mRenderStartTime = argBundle.getLong("startTime");
        }
        // 判断mRenderStartTime是否为空, 如果为空, 采用当前时间计算
        if (mRenderStartTime <= 0) {
            mRenderStartTime = System.currentTimeMillis();
        }

        mAccountCompleteTextView.setCleanButtonOnClickListener(bindClickListener);
        mAccountCompleteTextView.getDownArrowView().setOnClickListener(bindClickListener);
        mLoginCheckCodeGetter.setCheckCallback(this.checkcodeListener);
        mBindButton.setOnClickListener(bindClickListener);
        initNullChecker();

        // Threshold 1 opens suggestions after one typed character.
        mAccountCompleteTextView.getInputView().setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountCompleteTextView.getInputView().setDropDownBackgroundResource(R.drawable.alimember_history_user_down);
        mAccountCompleteTextView.getInputView().setThreshold(1);
        mAccountCompleteTextView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Any change to the account text, including programmatic setText, drops the current
            // check code and hides the getter, since that code belonged to the previous account.
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                mLoginParam.checkCodeId = null;
                mLoginParam.checkCode = null;
                mLoginCheckCodeGetter.setVisibility(View.GONE);
            }

            public void afterTextChanged(Editable s) {
                // Once a masked history account is shown, the first edit wipes the field and
                // forgets the selection, so the user never sends a partly edited masked string.
                // Callers that set text on purpose clear isDropdownAccount first to avoid this.
                if (isDropdownAccount) {
                    isDropdownAccount = false;
                    mCurrentSelectedAccount = "";
                    s.clear();
                }
            }
        });

        isDropdownAccount = false;

        // Runs after the adapter-related listeners are set, because the history callback ends in
        // updateRecentList, which sets text on this field.
        readRecentHistory();

        mAccountCompleteTextView.getInputView().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

        // Reports the page load time as the gap between mRenderStartTime and now.
        TBS.Ext.commitEvent("Page_Login", 65178, "load", Long.valueOf(System.currentTimeMillis() - mRenderStartTime), "", new String[]{""});
        //通知外面
        LocalBroadcastManager.getInstance(mAttachedActivity.getApplicationContext()).sendBroadcast(new Intent("com.ali.user.sdk.login.OPEN"));

    }

    /**
     * Registers the account, password and check-code inputs with mHasNullChecker, along with
     * mBindButton, the button it controls. The same checker is added as a TextWatcher on each
     * input, so it is re-run on every edit.
     */
    private void initNullChecker() {
        mHasNullChecker.addNeedEnabledButton(mBindButton);
        mHasNullChecker.addNeedCheckView(mAccountCompleteTextView.getInputView());
        mAccountCompleteTextView.getInputView().addTextChangedListener(mHasNullChecker);
        mHasNullChecker.addNeedCheckView(mPasswordInputBox.getEtContent());
        mPasswordInputBox.getEtContent().addTextChangedListener(mHasNullChecker);
        mLoginCheckCodeGetter.getCheckCodeInput().getEtContent().addTextChangedListener(mHasNullChecker);
        mHasNullChecker.addNeedCheckView(mLoginCheckCodeGetter.getCheckCodeInput().getEtContent());
    }

    /**
     * Hands RDSWraper three groups: the account input as an edit view, the account input and bind
     * button as plain views, and the activity container and this fragment's container as screen
     * views.
     */
    private void initRds() {
        List<EditText> editViews = new ArrayList<>();
        editViews.add(mAccountCompleteTextView.getInputView());

        List<View> views = new ArrayList<>();
        views.add(mAccountCompleteTextView.getInputView());
        views.add(mBindButton);

        List<View> screenViews = new ArrayList<>();
        screenViews.add(mScreenContainers);
        screenViews.add(mViewContainers);

        RDSWraper.initObserveViews(editViews, views, screenViews);
    }

    private final void updateRds(String account, String loginType,
                                 String actionType) {
        // Called from setRecentList once history has loaded; account may still be null if nothing
        // was selected.
        RDSWraper.initPage(mAttachedActivity, account, loginType, actionType);

    }

    /**
     * 读取最近登录历史
     */
    private void readRecentHistory() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // History is read for the "taobao" type only, off the main thread.
                loginHistoryList = mHistoryOperatorManager.getHistoryList("taobao");
                setRecentList();
            }
        });
    }

    private void setRecentList() {
        handler.post(new Runnable() {
            @SuppressWarnings({"rawtypes", "unchecked"})
            @Override
            public void run() {
                // The adapter gets bindClickListener for item taps and loginHistoryListener for
                // long presses, so selection and deletion both return to this fragment.
                mLoginHistoryAdapter = new LoginHistoryAdapter<>(
                        mAttachedActivity, loginHistoryListener,
                        bindClickListener, loginHistoryList);
                mLoginHistoryAdapter.setEms(mAccountCompleteTextView.getEms());
                mAccountCompleteTextView.getInputView().setAdapter(mLoginHistoryAdapter);
                // Runs only after the adapter is attached, so a history entry set into the field
                // can match the adapter's data.
                updateRecentList();
                updateRds(mCurrentSelectedAccount, "taobao", "login");
            }

        });
    }

    /**
     * 最近历史账号 删除/更新
     */
    private void updateRecentList() {
        boolean isArrowDownViewDisplay = false;
        // The arrow appears only when there is at least one history entry. For example, an empty
        // or null list hides it with GONE.
        if (loginHistoryList != null && loginHistoryList.size() > 0) {
            isArrowDownViewDisplay = true;
        }
        mAccountCompleteTextView.getDownArrowView().setVisibility((isArrowDownViewDisplay ? View.VISIBLE : View.GONE));

        String inputedAccount = mAccountCompleteTextView.getInputView().getText().toString();

        // 如果是从登录跳转过来的
        if (mLoginParam != null &&
                !TextUtils.isEmpty(mLoginParam.loginAccount)) {
            isDropdownAccount = false;
            mCurrentSelectedAccount = mLoginParam.loginAccount;
            initAccount(mCurrentSelectedAccount);
            // Without a token the user still has to type the password. With one, the stored
            // parameters are completed and sent straight away.
            if(TextUtils.isEmpty(mLoginParam.token)) {
                showInputMethodPannel(mPasswordInputBox.getEtContent());
            } else {
                getLoginParams(mLoginParam);
                mLoginAndBindBusiness.login(mLoginParam);
            }
        }
        // 删除账号时或者当前输入框的字符串为空时的逻辑
        else if (isDropdownAccount || TextUtils.isEmpty(inputedAccount)) {
            // Cleared before initAccount so that the text watcher does not wipe the text being
            // set, then set back to true once the masked text is in place.
            isDropdownAccount = false;
            // 如果有历史登录记录
            if (loginHistoryList != null && loginHistoryList.size() > 0) {
                // 取出最近登陆的帐号
                LoginHistory latestLoginHistory = loginHistoryList.get(0);
                if (latestLoginHistory != null) {
                    mCurrentSelectedAccount = latestLoginHistory.loginAccount;
                    String latestLoginAccount = AccountUtil.hideAccount(mCurrentSelectedAccount);
                    initAccount(latestLoginAccount);
                    isDropdownAccount = true;
                    showInputMethodPannel(mPasswordInputBox.getEtContent());
                }
            } else {
                //如果没有历史登陆帐号
                mAccountCompleteTextView.getInputView().setText(null);
                showInputMethodPannel(mAccountCompleteTextView.getInputView());
            }
        }
    }

    private void initAccount(String latestLoginAccount) {
        //临时调高阈值，避免设置文本时弹出下拉列表
        int oldValue = mAccountCompleteTextView.getInputView().getThreshold();
        mAccountCompleteTextView.getInputView().setThreshold(Integer.MAX_VALUE);
        mAccountCompleteTextView.getInputView().requestFocus();
        // An empty or null account leaves the current text as it is; only the threshold and focus
        // change.
        if (!TextUtils.isEmpty(latestLoginAccount)) {
            mAccountCompleteTextView.getInputView().setText(latestLoginAccount);
            mAccountCompleteTextView.getInputView().setSelection(latestLoginAccount.length());
        }
        mAccountCompleteTextView.getInputView().setThreshold(oldValue);
    }

    /**
     * 获取经过format的login参数
     */
    private void getLoginParams(LoginParam loginParam) {
        // Shows the progress indicator before the parameters are built. Every caller sends login
        // or bind right after this.
        showProgress("");
        loginParam.loginAccount = getAccount();
        loginParam.loginPassword = mPasswordInputBox.getEtContent().getText().toString();

        loginParam.validateTpye = LoginValidType.WITH_PWD;
        loginParam.loginType = LoginType.TAOBAO_ACCOUNT.getType();
        // A non-empty scene switches validation from WITH_PWD to WITH_CHECK. For example, scene
        // "x" gives WITH_CHECK, and a null or empty scene keeps WITH_PWD.
        if (!TextUtils.isEmpty(loginParam.scene)) {
            loginParam.validateTpye = LoginValidType.WITH_CHECK;
        }
        loginParam.tid = AppInfo.getInstance().getTid();
        SecurityUtil.startAntiTrojan(getAccount(), mAttachedActivity.getApplicationContext());

        // Read even when the check-code getter is hidden, in which case this is whatever text its
        // input holds, usually empty.
        loginParam.checkCode = mLoginCheckCodeGetter.getCheckCodeInput()
                .getEtContent().getText().toString();

    }

    /**
     * Bind mode sends the full history account when a masked entry is shown, or else the typed
     * text. Login-only mode always sends taobaoNick.
     */
    private String getAccount() {
        return isNeedBind?(isDropdownAccount ? mCurrentSelectedAccount
                : mAccountCompleteTextView.getInputView().getText().toString()):taobaoNick;

    }

    private void deleteAccount(final LoginHistory loginHistory) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The list is reloaded and the UI refreshed only when at least one row was
                // deleted; a zero count changes nothing.
                int row = mHistoryOperatorManager.deleteLoginHistory(loginHistory.loginAccount, loginHistory.loginType);
                if (row > 0) {
                    //更新当前的列表
                    loginHistoryList = mHistoryOperatorManager.getHistoryList(loginHistory.loginType);
                    notifyChange(loginHistory);
                }
            }
        });
    }

    private void notifyChange(LoginHistory loginHistory) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // Gives the adapter the reloaded list before notifying, then re-runs
                // updateRecentList so the field can fall back to the new newest entry if the shown
                // one was removed.
                mLoginHistoryAdapter.afterDeleteHistory(loginHistoryList);
                mLoginHistoryAdapter.notifyDataSetChanged();
                // 账号列表发生变化时需要做如下处理
                updateRecentList();

            }

        });
    }

    /**
     * 清空缓存的checkcode信息
     */
    private void cleanData() {
        // Clears the same check-code state as the account text watcher, for use when verification
        // is abandoned.
        mLoginParam.checkCodeId = null;
        mLoginParam.checkCode = null;
        mLoginCheckCodeGetter.setVisibility(View.GONE);
    }

    /**
     * 当点击下拉的时候,同时更新账号
     */
    private void onAccountItemClick(View view) {
        // Restores the normal threshold, which onSwitchArrowCLicked lowered to 0 while the list
        // was opened by the arrow.
        mAccountCompleteTextView.getInputView().setThreshold(1);
        LoginHistory loginHistory = (LoginHistory) view.getTag();
        String selectedUserName = AccountUtil.hideAccount(loginHistory.loginAccount);
        // The password is cleared only when a different account is chosen. Picking the same entry
        // again keeps what was typed.
        if (TextUtils.isEmpty(mCurrentSelectedAccount) || !mCurrentSelectedAccount.equals(loginHistory.loginAccount)) {
            mCurrentSelectedAccount = loginHistory.loginAccount;
            mPasswordInputBox.getEtContent().setText(null);
        }
        // Cleared before setText so the text watcher does not wipe the chosen name, then set back
        // to true so getAccount sends the full account rather than the masked text.
        isDropdownAccount = false;
        if (!TextUtils.isEmpty(selectedUserName)) {
            mAccountCompleteTextView.getInputView().setText(selectedUserName);
            mAccountCompleteTextView.getInputView().setSelection(selectedUserName.length());
        }
        mAccountCompleteTextView.getInputView().requestFocus();
        isDropdownAccount = true;
        mAccountCompleteTextView.getInputView().dismissDropDown();
    }


    private void onSwitchArrowCLicked() {
        if (!hasClickedSwithArrow) {
            hasClickedSwithArrow = true;
            TBS.Page.buttonClicked("List_pullDown");
            closeInputMethod(mAccountCompleteTextView);
            mAccountCompleteTextView.getInputView().showDropDown();

            // Threshold 0 keeps the dropdown willing to show with no typed text while the arrow
            // controls it.
            mAccountCompleteTextView.getInputView().setThreshold(0);

            Filter filter = mLoginHistoryAdapter.getFilter();

            // Runs the adapter's filter with a null constraint, so the shown list is not narrowed
            // by whatever text is in the field.
            if (filter != null) {
                filter.filter(null);
            }
            MonitorUtil.writeLog("dropdown",
                    "loginAccountSelectView", null, mAttachedActivity);
        } else {
            hasClickedSwithArrow = false;
            TBS.Page.buttonClicked("List_pullUp");
            mAccountCompleteTextView.getInputView().dismissDropDown();
            mAccountCompleteTextView.getInputView().setThreshold(0);
            MonitorUtil.writeLog("pullup",
                    "loginAccountSelectView", null, mAttachedActivity);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only this request code with one of the two result codes is handled; other results go
        // straight to the superclass.
        if (requestCode == 257 && (resultCode == 258 || resultCode == Activity.RESULT_CANCELED)) {
            // Cancelling, or an "action" extra of "quit", abandons verification: the check code
            // and password are cleared. Any other matching result counts as passed and resubmits
            // with freshly built parameters.
            if ((data != null && "quit".equals(data.getStringExtra("action"))) || resultCode == Activity.RESULT_CANCELED) {
                // 退出验证
                cleanData();
                mPasswordInputBox.setText("");
            }
            //验证通过
            else {
                getLoginParams(mLoginParam);
                if (isNeedBind) {
                    mLoginAndBindBusiness.bind(mLoginParam, accountId);
                    MonitorUtil.writeLog("bind", "bindAccountInputView", getAccount(),
                            mAttachedActivity);
                } else {
                    mLoginAndBindBusiness.login(mLoginParam);
                    MonitorUtil.writeLog("login", "loginAccountInputView", getAccount(), mAttachedActivity);
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onPage(String account, String resType, String pageName) {

    }

    /**
     * listener related
     */
    private class BindClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // Tells the three click sources apart by view id. The bind button id is resolved by
            // name at run time; the arrow and the list item use R ids.
            int i = v.getId();
            if (i == ResourceUtil.getViewId("bindButton")) {//如果按了绑定按钮执行绑定或登录
                TBS.Page.buttonClicked("Button_login");
                // The click time is stored on the business object, and the "Event_BindCost" timer
                // is started before the request, so the cost measured covers the whole round trip.
                mLoginAndBindBusiness.mClickStartTime = System.currentTimeMillis();
                TBS.Ext.commitEventBegin("Event_BindCost", null);
                closeInputMethod(mBindButton);
                // 获取登录账号、密码等参数
                getLoginParams(mLoginParam);
                if (isNeedBind) {
                    mLoginAndBindBusiness.bind(mLoginParam, accountId);
                    MonitorUtil.writeLog("bind", "bindAccountInputView", getAccount(),
                            mAttachedActivity);
                } else {
                    mLoginAndBindBusiness.login(mLoginParam);
                    MonitorUtil.writeLog("login", "loginAccountInputView", getAccount(), mAttachedActivity);
                }
            } else if (i == R.id.accountSwithArrow) {//账号列表的箭头
                onSwitchArrowCLicked();
            } else if (i == R.id.name) {//下拉账号条目点击
                onAccountItemClick(v);
            }
        }
    }

    private class LoginHistoryListener implements View.OnLongClickListener {

        @Override
        public boolean onLongClick(final View view) {
            // Asks for confirmation first; deletion runs only from the positive button, and the
            // negative button has no listener.
            alert("", "\u60a8\u786e\u8ba4\u5220\u9664\u6b64\u5386\u53f2\u8bb0\u5f55?", "\u786e\u5b9a", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // The history entry is carried in the row view's tag, as in
                    // onAccountItemClick.
                    LoginHistory loginHistory = (LoginHistory) view.getTag();
                    deleteAccount(loginHistory);
                    MonitorUtil.writeLog("delete",
                            "loginAccountSelectView", null, mAttachedActivity);
                }
            }, "\u53d6\u6d88", null);
            // Returning true consumes the long press so it does not also fire a normal click.
            return true;
        }
    }

    /**
     * Only check-code refreshes cause UI work here; success, error and re-login callbacks are
     * empty.
     */
    private class LoginResultListener implements LoginResultFilter {

        @Override
        public void onSuccess(UnifyLoginRes result) {
        }

        @Override
        public void onError(UnifyLoginRes result) {
        }

        @Override
        public void onCheckCodeRefresh(Drawable defaultDrawable) {
            // A null drawable keeps the previous image but still shows the getter and stops its
            // animation.
            if (defaultDrawable != null) {
                mLoginCheckCodeGetter.setCheckCodeImg(defaultDrawable);
            }
            mLoginCheckCodeGetter.setVisibility(View.VISIBLE);
            mLoginCheckCodeGetter.stopAnimation();
            // Re-runs the null checker now that the check-code input is visible, so the bind
            // button's enabled state is recomputed.
            mHasNullChecker.validate();
        }

        @Override
        public void onErrorReLogin() {
        }
    }

    private class LoginCheckcodeListener implements AUCheckCodeGetter.CheckCodeGetCallback {
        @Override
        public void onRefresh() {
            TBS.Page.buttonClicked("Button_refreshCode");

            // The user's refresh tap only asks the business object for a new check code; the image
            // arrives through LoginResultListener.onCheckCodeRefresh.
            mLoginAndBindBusiness.reloadCheckCode();
        }
    }
}
