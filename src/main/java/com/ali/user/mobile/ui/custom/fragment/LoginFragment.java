/*
 * Runs the account-and-password login screen. It shows an account field that autocompletes from
 * stored login history, a password box, a check code getter that starts hidden, a login button,
 * and register and find-password links. onAttach stores the host, onCreate builds the
 * LoginBusiness and history store, and onCreateView inflates the layout, finds the views, wires
 * the listeners and registers views with RDSWraper. The history is read on a background thread and
 * posted back to the main thread, where the field is prefilled; a login may start at once if the
 * arguments carry a token. Each login path fills mLoginParam through getLoginParams and passes it
 * to LoginBusiness, which reports new check code images through LoginResultListener.
 */
package com.ali.user.mobile.ui.custom.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ali.user.mobile.base.BaseFragment;
import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.core.dataprovider.DataProviderFactory;
import com.ali.user.mobile.core.thread.BackgroundExecutor;
import com.ali.user.mobile.core.thread.MainThreadExecutor;
import com.ali.user.mobile.core.util.ResourceUtil;
import com.ali.user.mobile.core.util.StringUtil;
import com.ali.user.mobile.db.LoginHistoryOperater;
import com.ali.user.mobile.login.LoginType;
import com.ali.user.mobile.login.biz.LoginBusiness;
import com.ali.user.mobile.login.data.RDSWraper;
import com.ali.user.mobile.login.filter.LoginResultFilter;
import com.ali.user.mobile.login.history.LoginHistory;
import com.ali.user.mobile.login.param.LoginParam;
import com.ali.user.mobile.login.param.LoginValidType;
import com.ali.user.mobile.login.ui.adapter.LoginHistoryAdapter;
import com.ali.user.mobile.security.ui.R;
import com.ali.user.mobile.ui.custom.activity.LoginActivity;
import com.ali.user.mobile.ui.widget.AUAutoCompleteTextView;
import com.ali.user.mobile.ui.widget.AUCheckCodeGetter;
import com.ali.user.mobile.ui.widget.AUInputBox;
import com.ali.user.mobile.ui.widget.AUTitleBar;
import com.ali.user.mobile.ui.widget.ScrollListener;
import com.ali.user.mobile.ui.widget.validator.EditTextHasNullChecker;
import com.ali.user.mobile.utils.AccountUtil;
import com.ali.user.mobile.utils.DrawableUtil;
import com.ali.user.mobile.utils.MonitorUtil;
import com.ali.user.mobile.utils.SecurityUtil;
import com.alipay.aliusergw.biz.shared.processer.login.UnifyLoginRes;
import com.taobao.statistic.TBS;

import java.util.ArrayList;
import java.util.List;

/**
 * onAttach and onCreate are final, so subclasses cannot skip the activity casts or the service
 * setup that the later steps depend on.
 */
@SuppressLint("NewApi")
public abstract class LoginFragment extends BaseFragment {

    /**
     * Bound to the main looper, so runnables posted from background work (setRecentList,
     * notifyChange) touch views on the UI thread.
     */
    private Handler handler = new Handler(Looper.getMainLooper());

    /**
     * A container found in the host activity rather than in this fragment's layout; initRds passes
     * it to RDSWraper as a screen view together with mViewContainers.
     */
    private View mScreenContainers;

    /**
     * Taken from the "startTime" argument, or the current time when that is missing or not
     * positive; initListener reports the elapsed time as the page load event.
     */
    public long mRenderStartTime;
    /**
     * The real, unmasked account of the chosen history entry. While isDropdownAccount is true the
     * field shows only the AccountUtil.hideAccount form, so getAccount returns this value instead
     * of the field text.
     */
    private String mCurrentSelectedAccount;

    /**
     * Written on background threads by readRecentHistory and deleteAccount, and read on the main
     * thread by the adapter and updateRecentList; it stays null until the first read finishes.
     */
    private List<LoginHistory> loginHistoryList;
    /**
     * True while the account field holds a masked history account. The account text watcher clears
     * the field and resets this flag on the first edit after that.
     */
    private boolean isDropdownAccount;
    private AUTitleBar mTitleBar;
    private AUAutoCompleteTextView mAccountCompleteTextView;
    private AUInputBox mPasswordInputBox;
    private AUCheckCodeGetter mLoginCheckCodeGetter;
    private TextView mRegistView;
    private TextView mFindPwdView;
    private Button mLoginButton;
    
    private LoginHistoryOperater mHistoryOperatorManager;
    /**
     * The single parameter object handed to LoginBusiness. It can be replaced by the
     * "key_loginParam" argument or by the activity's saved param. getLoginParams overwrites its
     * fields before each login, and cleanData drops its check code, scene, token and validate
     * type.
     */
    public LoginParam mLoginParam = new LoginParam();
    private LoginBusiness mLoginBusinessManager;
    private LoginHistoryAdapter<LoginHistory> mLoginHistoryAdapter;
    /**
     * Watches the account, password and check code inputs and is given the login button as the
     * view it enables; onCheckCodeRefresh calls validate again once the check code getter is
     * shown.
     */
    private EditTextHasNullChecker mHasNullChecker = new EditTextHasNullChecker();
    /**
     * One click listener serves the title bar, the links, the login button, the account clear and
     * arrow buttons and the history rows; it dispatches on view id.
     */
    private LoginClickListener loginClickListener = new LoginClickListener();
    private LoginResultListener loginResultListener = new LoginResultListener();
    private LoginHistoryListener loginHistoryListener = new LoginHistoryListener();
    private LoginCheckcodeListener checkcodeListener = new LoginCheckcodeListener();
    private View mViewContainers;

    /**
     * Restored from the "isNeedInputMethodPannel" key; when false, updateRecentList never opens
     * the keyboard on its own.
     */
    private boolean isNeedInputMethodPannel = true;// 控制是否需要输入法面板
    /**
     * Vertical offset that mViewContainers scrolls to when the password box is touched or typed
     * in. It is restored from "scrollerHight"; the default 0 scrolls back to the top.
     */
    private int scrollerHight = 0;
    
    /**
     * Restored from the "headImage" key; loadHeadImg and setHeadImg do nothing while this is
     * false, so the avatar keeps its layout default.
     */
    private boolean isNeedHeadImage = false;// 控制是否需要头像显示功能，默认是不需要的
	private ImageView mHeadImage;
	/**
	 * Avatar URL of the current history account. It is set on prefill, on row selection and on a
	 * text match, and cleared when an entry is deleted.
	 */
	private String mHeadImageUrl;
	
    @Override
    public final void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be both a BaseFragmentActivity and a LoginActivity, otherwise these casts
        // throw ClassCastException.
        mAttachedActivity = (BaseFragmentActivity) activity;
        mScreenContainers = ((LoginActivity) activity).findViewById(R.id.loginContainer);
    }

    
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before onCreateView, because initListener writes mLoginBusinessManager.isFromRegist
        // and readRecentHistory uses mHistoryOperatorManager.
        initService();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // The layout name can come from saved state under "key_fragment_login"; when it is blank
        // the default "alimember_fragment_login" is resolved by name through ResourceUtil.
        String fragment = null;
		if (savedInstanceState != null) {
            fragment = savedInstanceState.getString("key_fragment_login");
            isNeedInputMethodPannel = savedInstanceState.getBoolean("isNeedInputMethodPannel");
            scrollerHight = savedInstanceState.getInt("scrollerHight");
            isNeedHeadImage = savedInstanceState.getBoolean("headImage");
        }
        if (StringUtil.isBlank(fragment)) {
            fragment = "alimember_fragment_login";
        }
        int layoutId = ResourceUtil.getLayoutId(fragment);
        View rootLayout = inflater.inflate(layoutId, container, false);

        // initView must run first, since initListener and initRds dereference the views it finds;
        // initListener also starts the asynchronous history read.
        initView(rootLayout);
        initListener();
        initRds();
        // Typing and touching both schedule setScrollerHight after 200 ms, and that method posts
        // the scroll another 100 ms later, so the container moves about 300 ms after the event.
        mPasswordInputBox.addScrollListenerTextWatcher(new ScrollListener() {
            @Override
            public void scroll() {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScrollerHight();
                    }
                }, 200);
            }

        });
        mPasswordInputBox.setEditTextOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setScrollerHight();
                    }
                }, 200);
                // Returning false leaves the touch unconsumed, so the EditText still takes focus
                // and places the cursor.
                return false;
            }
        });
        return rootLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Hides any "登录中..." progress still showing, closes the history store and releases the
        // business object. No late callback is expected to touch them after this.
        dismissProgress();
        mHistoryOperatorManager.close();
        mLoginBusinessManager.release();
        mLoginBusinessManager = null;
        if (mLoginHistoryAdapter != null) {
        	mLoginHistoryAdapter = null;
        }
        
    }

    private void initService() {
        // mAttachedActivity is already set here because onAttach runs before onCreate; the
        // business is fixed to the TAOBAO_ACCOUNT type and reports back through
        // loginResultListener.
        mLoginBusinessManager = new LoginBusiness(mAttachedActivity, LoginType.TAOBAO_ACCOUNT, loginResultListener, this);
        mHistoryOperatorManager = new LoginHistoryOperater();
    }

    private void initView(View rootLayout) {
        // Views are looked up by resource name through ResourceUtil, not through R ids, so the
        // layout chosen in onCreateView must use these names.
        mTitleBar = (AUTitleBar) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "titlebar");

        mViewContainers = com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "viewContainers");

        mAccountCompleteTextView = (AUAutoCompleteTextView) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "accountInput");
        mPasswordInputBox = (AUInputBox) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "passwordInput");
        mLoginCheckCodeGetter = (AUCheckCodeGetter) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "checkCodeGetter");
        mLoginButton = (Button) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "loginButton");

        mRegistView = (TextView) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "linkRegister");
        mFindPwdView = (TextView) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "linkFindPwd");
        
        // The layout may have no head image view; this method, loadHeadImg and setHeadImg all
        // check for null before using it.
        mHeadImage = (ImageView) com.ali.user.mobile.core.util.ResourceUtil.findViewById(rootLayout, "headImage");
		if (isNeedHeadImage) {
			if (mHeadImage != null) {
				mHeadImage.setVisibility(View.VISIBLE);
			}
		}
    }

    private void initListener() {
    	
        // If arguments exist but lack "key_loginParam", mLoginParam becomes null; updateRecentList
        // and cleanData both test for null.
        Bundle argBundle = getArguments();
        if (argBundle != null) {
            mLoginParam = (LoginParam) argBundle.get("key_loginParam");
            mLoginBusinessManager.isFromRegist = argBundle.getBoolean("from_register");
            mRenderStartTime = argBundle.getLong("startTime");
        }

        // A start time of 0 or less, such as when the argument is absent, falls back to now, so
        // the load event then reports close to 0 ms.
        if (mRenderStartTime <= 0) {
            mRenderStartTime = System.currentTimeMillis();
        }
        mTitleBar.setBackButtonListener(loginClickListener);

        mAccountCompleteTextView.setCleanButtonOnClickListener(loginClickListener);
        mAccountCompleteTextView.getDownArrowView().setOnClickListener(loginClickListener);

        mLoginCheckCodeGetter.setCheckCallback(checkcodeListener);

        mLoginButton.setOnClickListener(loginClickListener);

        mFindPwdView.setOnClickListener(loginClickListener);
        mRegistView.setOnClickListener(loginClickListener);

        initNullChecker();

        mAccountCompleteTextView.getInputView().setDropDownHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        mAccountCompleteTextView.getInputView().setDropDownBackgroundResource(R.drawable.alimember_history_user_down);

        mAccountCompleteTextView.getInputView().setThreshold(1);// 设置输入一个字符 提示，默认为2
        mAccountCompleteTextView.getInputView().addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // Any edit to the account discards the check code, scene, token and validate type
                // tied to the previous account, and hides the check code getter.
                cleanData();
            }

            @Override
            public void afterTextChanged(Editable s) {
                // While the field shows a masked history account, the first edit wipes it. The
                // flag is reset before s.clear(), so the watcher call that clear() triggers takes
                // no action. The loop compares the text with each raw loginAccount: a match loads
                // that entry's avatar and stops, and each non-matching entry before it sets the
                // default avatar.
                if (isDropdownAccount) {
                    // 如果输入的账号在历史登录账号中，显示该头像，否则显示默认头像
					if (s.length() > 1) {
						for (LoginHistory loginHistory : loginHistoryList) {
							if (s.toString().equals(loginHistory.loginAccount)) {
								mHeadImageUrl = loginHistory.headImg;
								loadHeadImg();
								break;
							}
							setHeadImg(com.ali.user.mobile.core.util.ResourceUtil.findDrawableById("alimember_account_headimage"));
						}
					}
					isDropdownAccount = false;
					mCurrentSelectedAccount = "";
					s.clear();

                }
            }
        });

        // Starts outside dropdown mode; updateRecentList turns the mode on only when it prefills
        // from history.
        isDropdownAccount = false;

        // Returns at once; the adapter and the prefill are applied later on the main thread by
        // setRecentList.
        readRecentHistory();
        
        mAccountCompleteTextView.getInputView().setInputType(InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);

		// The find-password link is hidden only when the provider is a DefaultAppProvider that
		// reports isFindPWDDegrade.
		if (com.ali.user.mobile.core.dataprovider.DataProviderFactory.getDataProvider() instanceof com.ali.user.mobile.core.dataprovider.DefaultAppProvider) {
			if (((com.ali.user.mobile.core.dataprovider.DefaultAppProvider) com.ali.user.mobile.core.dataprovider
					.DataProviderFactory.getDataProvider()).isFindPWDDegrade()) {
				mFindPwdView.setVisibility(View.GONE);
			}
		}

        // Reports the page load with the time since mRenderStartTime; for example, a start 350 ms
        // ago commits 350.
        TBS.Ext.commitEvent("Page_Login", 65178, "load", System.currentTimeMillis() - mRenderStartTime, "", new String[] { "" });
        
        // A local broadcast with the action "com.ali.user.sdk.login.OPEN" tells in-process
        // receivers that the login screen has opened.
        LocalBroadcastManager.getInstance(mAttachedActivity.getApplicationContext()).sendBroadcast(new Intent(
        		"com.ali.user.sdk.login.OPEN"));
        
    }

    private void initNullChecker() {

        mHasNullChecker.addNeedEnabledButton(mLoginButton);
        mHasNullChecker.addNeedCheckView(mAccountCompleteTextView.getInputView());
        mAccountCompleteTextView.getInputView().addTextChangedListener(mHasNullChecker);
        mHasNullChecker.addNeedCheckView(mPasswordInputBox.getEtContent());
        mPasswordInputBox.getEtContent().addTextChangedListener(mHasNullChecker);

        // The check code input is watched from the start, so its text counts toward the checker's
        // state even before the getter is shown.
        mLoginCheckCodeGetter.getCheckCodeInput().getEtContent().addTextChangedListener(mHasNullChecker);

        mHasNullChecker.addNeedCheckView(mLoginCheckCodeGetter.getCheckCodeInput().getEtContent());
    }

    private void initRds() {
        // The account input is the only observed edit view; the account input and the login button
        // are observed views, and the two containers are screen views.
        List<EditText> editViews = new ArrayList<EditText>();
        editViews.add(mAccountCompleteTextView.getInputView());
        List<View> views = new ArrayList<View>();
        views.add(mAccountCompleteTextView.getInputView());
        views.add(mLoginButton);

        List<View> screenViews = new ArrayList<View>();
        screenViews.add(mScreenContainers);
        screenViews.add(mViewContainers);
        
        RDSWraper.initObserveViews(editViews, views, screenViews);
    }

    /**
     * Called after the history adapter is installed. mCurrentSelectedAccount can still be null
     * here when nothing was prefilled.
     */
    private final void updateRds(String currentAccount, String accountType, String page) {
        RDSWraper.initPage(mAttachedActivity, currentAccount, accountType, page);
    }

    private void readRecentHistory() {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // The query for "taobao" history runs off the main thread; setRecentList then hops
                // back to the handler to touch views.
                loginHistoryList = mHistoryOperatorManager.getHistoryList("taobao");

                setRecentList();
            }
        });
    }

    private void setRecentList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The long-click listener deletes entries and the click listener receives row taps
                // (id R.id.name), which go to onAccountItemClick; the field's ems value is copied
                // to the adapter.
                mLoginHistoryAdapter = new LoginHistoryAdapter<LoginHistory>(mAttachedActivity, loginHistoryListener, loginClickListener,
                        loginHistoryList);
                mLoginHistoryAdapter.setEms(mAccountCompleteTextView.getEms());
                mAccountCompleteTextView.getInputView().setAdapter(mLoginHistoryAdapter);
                updateRecentList();
                updateRds(mCurrentSelectedAccount, "taobao", "login");
            }
        });
    }

    private void updateRecentList() {
        // The drop-down arrow shows only when at least one history entry exists.
        boolean isArrowDownViewDisplay = loginHistoryList != null && loginHistoryList.size() > 0;
        mAccountCompleteTextView.getDownArrowView().setVisibility(isArrowDownViewDisplay ? View.VISIBLE : View.GONE);

        // There are three cases. If the param carries an account, that account is shown unmasked
        // and, with a token, a login starts at once. Otherwise, in dropdown mode or with an empty
        // field, the latest history account is shown masked. Otherwise the text the user already
        // typed is left alone.
        String inputedAccount = mAccountCompleteTextView.getInputView().getText().toString();

        // 如果mLoginParam里面存在账号，则使用mLoginParam
        if (mLoginParam != null && !TextUtils.isEmpty(mLoginParam.loginAccount)) {
            isDropdownAccount = false;
            mCurrentSelectedAccount = mLoginParam.loginAccount;
            String token = mLoginParam.token;

            LoginParam info = new LoginParam();
            if (mCurrentSelectedAccount != null)
                info.loginAccount = mCurrentSelectedAccount;
            if (token != null) {
                info.token = token;
            }
            // Shown unmasked with isDropdownAccount false, so getAccount reads this same text back
            // from the field.
            initAccount(mCurrentSelectedAccount);
            mLoginParam.token = token;
            // 没有token时需要显示键盘，否则直接登录
            if (TextUtils.isEmpty(mLoginParam.token)) {
                if (isNeedInputMethodPannel) {
                    showInputMethodPannel(mPasswordInputBox.getEtContent());// 显示IMM
                }
            } else {
                // A "CBU_PERSON" argument becomes the scene, which makes getLoginParams switch the
                // validate type to WITH_CHECK.
                if (getArguments() != null) {
                    String sceneExtra = getArguments().getString("CBU_PERSON");
                    if (sceneExtra != null) {
                        mLoginParam.scene = sceneExtra;
                    }
                }
                // A token login skips the password entry: the params are filled from the fields as
                // they are and sent right away.
                getLoginParams(mLoginParam);
                mLoginBusinessManager.login(mLoginParam);
            }

        }
        // 默认如果历史账号列表数目 大于0的话填入最近使用的账号，否则清空登陆名字
        else if (isDropdownAccount || TextUtils.isEmpty(inputedAccount)) {
            isDropdownAccount = false;
            if (loginHistoryList != null && loginHistoryList.size() > 0) {
                // Example: with history [a, b] and an empty field, mCurrentSelectedAccount becomes
                // a, the field shows hideAccount(a) and isDropdownAccount is set, so getAccount
                // returns a.
                LoginHistory latestLoginHistory = loginHistoryList.get(0);
                if (latestLoginHistory != null) {
                    mCurrentSelectedAccount = latestLoginHistory.loginAccount;
                    String latestLoginAccount = AccountUtil.hideAccount(mCurrentSelectedAccount);
                    initAccount(latestLoginAccount);
                    // The flag is set only after initAccount has written the text, so the account
                    // watcher does not clear the masked text it has just received.
                    isDropdownAccount = true;
					if (isNeedInputMethodPannel) {
						showInputMethodPannel(mPasswordInputBox.getEtContent());
					}
					mHeadImageUrl = latestLoginHistory.headImg;//头像图片地址
					loadHeadImg();
                }
            } else {
                // With no history, the field is emptied and the keyboard targets the account input
                // instead of the password.
                mAccountCompleteTextView.getInputView().setText(null);
                if (isNeedInputMethodPannel) {
                    showInputMethodPannel(mAccountCompleteTextView.getInputView());// 显示IMM
                }
            }

        }
    }

    private void initAccount(String latestLoginAccount) {
        // The threshold is raised to Integer.MAX_VALUE while the text is set, so setText does not
        // pop the suggestion list; the old value is restored afterwards. An empty account only
        // requests focus.
        int oldValue = mAccountCompleteTextView.getInputView().getThreshold();
        mAccountCompleteTextView.getInputView().setThreshold(Integer.MAX_VALUE);
        mAccountCompleteTextView.getInputView().requestFocus();
        if (!TextUtils.isEmpty(latestLoginAccount)) {
            mAccountCompleteTextView.getInputView().setText(latestLoginAccount);
            mAccountCompleteTextView.getInputView().setSelection(latestLoginAccount.length());
        }
        mAccountCompleteTextView.getInputView().setThreshold(oldValue);
    }

    private void getLoginParams(LoginParam loginParam) {

        // Every login path passes through here, so the progress dialog always appears before
        // LoginBusiness.login is called.
        showProgress("登录中...");
        loginParam.loginAccount = getAccount();
        loginParam.loginPassword = mPasswordInputBox.getEtContent().getText().toString();
        // WITH_PWD is the default, and any non-empty scene overrides it; for example, scene "x"
        // gives WITH_CHECK.
        loginParam.validateTpye = LoginValidType.WITH_PWD;
        loginParam.loginType = LoginType.TAOBAO_ACCOUNT.getType();
        if (!TextUtils.isEmpty(loginParam.scene)) {
            loginParam.validateTpye = LoginValidType.WITH_CHECK;
        }
        loginParam.tid = com.ali.user.mobile.core.info.AppInfo.getInstance().getTid();

        // Starts the anti-trojan check with the same account that is sent in the params.
        SecurityUtil.startAntiTrojan(getAccount(), mAttachedActivity.getApplicationContext());

        // Read even while the getter is hidden, in which case it is normally an empty string.
        loginParam.checkCode = mLoginCheckCodeGetter.getCheckCodeInput().getEtContent().getText().toString();
    }

    private String getAccount() {
        return isDropdownAccount ? mCurrentSelectedAccount : mAccountCompleteTextView.getInputView().getText().toString();
    }

    private void onAccountItemClick(View view) {

        // Restores the one-character suggestion threshold that onSwitchArrowCLicked set to 0.
        mAccountCompleteTextView.getInputView().setThreshold(1);
        // Each history row carries its LoginHistory in the view tag, set up by the adapter.
        LoginHistory loginHistory = (LoginHistory) view.getTag();
        String selectedUserName = AccountUtil.hideAccount(loginHistory.loginAccount);
        mHeadImageUrl = loginHistory.headImg;
        loadHeadImg();

        // The password is cleared only when a different account is picked; picking the current one
        // again keeps what was typed.
        if (TextUtils.isEmpty(mCurrentSelectedAccount) || !mCurrentSelectedAccount.equals(loginHistory.loginAccount)) {
            mCurrentSelectedAccount = loginHistory.loginAccount;
            mPasswordInputBox.getEtContent().setText(null);//Clear password
        }

        // The flag is false while setText runs, so the account watcher does not wipe the masked
        // name being written; it is set to true afterwards so getAccount returns the real account.
        isDropdownAccount = false;
        if (!TextUtils.isEmpty(selectedUserName)) {
            mAccountCompleteTextView.getInputView().setText(selectedUserName);
            mAccountCompleteTextView.getInputView().setSelection(selectedUserName.length());
        }
        mAccountCompleteTextView.getInputView().requestFocus();
        isDropdownAccount = true;

        mAccountCompleteTextView.getInputView().dismissDropDown();
    }

    private void deleteAccount(final LoginHistory loginHistory) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                // A row count of 0 means nothing was deleted, and the list and UI stay unchanged.
                int row = mHistoryOperatorManager.deleteLoginHistory(loginHistory.loginAccount, loginHistory.loginType);
                if (row > 0) {
                    // The list is reloaded for the deleted entry's own login type, which may
                    // differ from the "taobao" type used at startup.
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
                // After the adapter gets the new list, updateRecentList may prefill the next
                // latest account when the field is empty or in dropdown mode.
                mLoginHistoryAdapter.afterDeleteHistory(loginHistoryList);
                mLoginHistoryAdapter.notifyDataSetChanged();
                updateRecentList();
            }
        });

    }

    /**
     * Called on every account edit and when a check code or token flow is abandoned; it hides the
     * check code getter whether or not mLoginParam is null.
     */
    private void cleanData() {
        if (mLoginParam != null) {
            if (mLoginParam.checkCodeId != null) {
                mLoginParam.checkCodeId = null;
            }
            if (mLoginParam.checkCode != null) {
                mLoginParam.checkCode = null;
            }
            if (!TextUtils.isEmpty(mLoginParam.scene)) {
                mLoginParam.scene = null;
            }
            if (!TextUtils.isEmpty(mLoginParam.token)) {
                mLoginParam.token = null;
            }
            if (mLoginParam.validateTpye != null) {
                mLoginParam.validateTpye = null;
            }
        }
        mLoginCheckCodeGetter.setVisibility(View.GONE);
    }

    /**
     * Holds the param returned by LoginActivity.getSavedLoginParam when a retry arrives without a
     * token.
     */
    LoginParam savedParam;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 257 is handled. RESULT_CANCELED, like a "quit" action, clears the form
        // without logging in. Result 258 without "quit" retries the login.
        if (requestCode == 257 && (resultCode == 258 || resultCode == Activity.RESULT_CANCELED)) {
            if ((data != null && "quit".equals(data.getStringExtra("action"))) || resultCode == Activity.RESULT_CANCELED) {
                // The quit or cancel path returns before super.onActivityResult; every other path
                // reaches the super call at the end.
                cleanData();
                mPasswordInputBox.getEtContent().setText("");
                return;
            }

            // A saved param from the activity replaces the current one only when no token is set
            // and the activity has one stored.
            if (mLoginParam.token == null) {
                savedParam = ((LoginActivity) getActivity()).getSavedLoginParam();
                if (savedParam != null) mLoginParam = savedParam;
            }

            getLoginParams(mLoginParam);

            mLoginBusinessManager.login(mLoginParam);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
    
	/**
	 * 加载头像图片
	 */
	public void loadHeadImg() {
		// The image is fetched off the main thread, and setHeadImg then posts it to the main
		// thread. mHeadImageUrl is read again after the fetch, so an entry deleted in the meantime
		// leaves the image unset.
		if (isNeedHeadImage) {
			if (mHeadImage != null) {
				BackgroundExecutor.execute(new Runnable() {
					@Override
					public void run() {
						Drawable drawable = DrawableUtil.getDrawableFromUrl(mHeadImageUrl);
						if (mHeadImageUrl != null) {
							setHeadImg(drawable);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Posts through MainThreadExecutor, so it can be called from background runnables such as
	 * loadHeadImg.
	 */
	private void setHeadImg(final Drawable drawable) {
		if (isNeedHeadImage) {
			if (mHeadImage != null) {
				MainThreadExecutor.execute(new Runnable() {
					@Override
					public void run() {
						mHeadImage.setImageDrawable(drawable);
					}
				});
			}
		}
	}

    // 延迟滚动到scrollerHight位置
    private void setScrollerHight() {
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Only the inner container scrolls; the horizontal offset is always 0.
                mViewContainers.scrollTo(0, scrollerHight);
            }
        }, 100);

    }
    
    /**
     * The login, register and find-password ids are resolved by resource name, and the rest are
     * compared with R ids.
     */
    private class LoginClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            int viewId = view.getId();
            if (viewId == com.ali.user.mobile.core.util.ResourceUtil.getViewId("loginButton")) {
                // The click time is stamped on the business for its duration metric before the
                // LoginCost event begins; the keyboard is then closed and the params are built and
                // sent.
                TBS.Page.buttonClicked("Button_login");
                // 记录登录时长变量的时间
                mLoginBusinessManager.mClickStartTime = System.currentTimeMillis();
                // 记录登录时长
                TBS.Ext.commitEventBegin("Event_LoginCost", null);
                closeInputMethod(mLoginButton);
                getLoginParams(mLoginParam);
                mLoginBusinessManager.login(mLoginParam);
                MonitorUtil.writeLog("login", "loginAccountInputView", getAccount(), mAttachedActivity);
            } else if (viewId == com.ali.user.mobile.core.util.ResourceUtil.getViewId("linkRegister")) {
                TBS.Page.buttonClicked("Button_Reg");
				// Without an attached activity, registration starts from the application context
				// instead.
				if (mAttachedActivity != null) {
					mLoginBusinessManager.toRegist(mAttachedActivity, null);
				} else {
					mLoginBusinessManager.toRegist(DataProviderFactory.getApplicationContext(), null);
				}
                MonitorUtil.writeLog("register", "loginAccountInputView", getAccount(), mAttachedActivity);
            } else if (viewId == com.ali.user.mobile.core.util.ResourceUtil.getViewId("linkFindPwd")) {
                TBS.Page.buttonClicked("Button_getPwd");
                mLoginBusinessManager.toForgetPassword(mAttachedActivity);
                MonitorUtil.writeLog("forget", "loginAccountInputView", null, mAttachedActivity);
            }

            else if (viewId == R.id.accountSwithArrow) {// 箭头切换
                onSwitchArrowCLicked();
            }

            else if (viewId == R.id.name) {// 文本选择
                onAccountItemClick(view);
            }

            else if (viewId == R.id.title_bar_back_button) {
                TBS.Page.buttonClicked("Button_back");
                MonitorUtil.writeLog("cancel", "loginAccountInputView", null, mAttachedActivity);
                closeInputMethod(mLoginButton);
                if (mAttachedActivity != null) {
                    ((LoginActivity) mAttachedActivity).finishCurrentAndNotify();
                }
            }
			else if (viewId == R.id.accountClearButton) {
				// Clearing the account field puts back the default avatar; the field text itself
				// is handled by the widget.
				setHeadImg(com.ali.user.mobile.core.util.ResourceUtil.findDrawableById("alimember_account_headimage"));
			}
        }
    }

    /**
     * Toggled by the arrow: a false value means the next click opens the history list, and a true
     * value means it closes it.
     */
    private boolean hasClickedSwithArrow = false;

    private void onSwitchArrowCLicked() {
        if (!hasClickedSwithArrow) {
            closeInputMethod(mAccountCompleteTextView);
            hasClickedSwithArrow = true;
            TBS.Page.buttonClicked("List_pullDown");
            // The list opens 200 ms after the keyboard is closed. Filtering with a null constraint
            // and a threshold of 0 lets the list show entries without any typed prefix.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mAccountCompleteTextView.getInputView().showDropDown();
                    mAccountCompleteTextView.getInputView().setThreshold(0);
                }
            }, 200);
            if (mLoginHistoryAdapter != null) {
                Filter filter = mLoginHistoryAdapter.getFilter();
                if (filter != null) {
                    filter.filter(null);
                }
            }
            MonitorUtil.writeLog("dropdown", "loginAccountSelectView", null, mAttachedActivity);
        } else {
            hasClickedSwithArrow = false;
            mAccountCompleteTextView.getInputView().dismissDropDown();
            mAccountCompleteTextView.getInputView().setThreshold(0);
        }
    }

    private class LoginHistoryListener implements View.OnLongClickListener {
        @Override
        public boolean onLongClick(final View view) {
        	// A long press asks for confirmation; confirming deletes the entry in the background,
        	// clears the avatar URL and shows the default avatar. Returning true consumes the long
        	// press, so no click follows it.
        	alert("", "您确认删除此历史记录?", "确定", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					LoginHistory loginHistory = (LoginHistory) view.getTag();
					deleteAccount(loginHistory);
					MonitorUtil.writeLog("delete", "loginAccountSelectView", null, mAttachedActivity);
					mHeadImageUrl = null;
					setHeadImg(com.ali.user.mobile.core.util.ResourceUtil.findDrawableById("alimember_account_headimage"));
				}
			}, "取消", null);
            return true;
        }
    }

    /**
     * Only check code refreshes are handled here; the success, error and re-login callbacks are
     * empty in this fragment.
     */
    private class LoginResultListener implements LoginResultFilter {
        @Override
        public void onSuccess(UnifyLoginRes unifyLoginRes) {
        }

        @Override
        public void onError(UnifyLoginRes unifyLoginRes) {

        }

        @Override
        public void onCheckCodeRefresh(Drawable checkCodeDrawable) {
            // A null drawable keeps the previous image, but the getter is still shown and its
            // loading animation stopped.
            if (checkCodeDrawable != null) {
                mLoginCheckCodeGetter.setCheckCodeImg(checkCodeDrawable);
            }
            mLoginCheckCodeGetter.setVisibility(View.VISIBLE);
            mLoginCheckCodeGetter.stopAnimation();
            // Rechecks the watched inputs now that the check code field is visible.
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
            // The new image comes back asynchronously through
            // LoginResultListener.onCheckCodeRefresh.
            mLoginBusinessManager.reloadCheckCode();
        }
    }

}
