/*
 * Builds and drives a login-guide overlay: it reads a JSON config and cached phone-login data,
 * wires up the login buttons, a horizontally paged list of other login types with page dots, the
 * legal-terms text and a skip or close control, then plays an image or video background. Callers
 * run init first, then initViews, which finds the views and, through checkHuaweiAccount, calls
 * refreshView to pick one of three button layouts. Every click goes to the LoginGuideEventListener
 * with a type string and is also sent to analytics. Exposure events, background download and
 * caching, loading display and release are separate public steps.
 */
package com.youku.loginguide;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.IBinder;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.LinearLayoutCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PagerSnapHelper;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SnapHelper;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.mobile.auth.gatewayauth.TokenResultListener;
import com.mobile.auth.gatewayauth.model.InitResult;
import com.taobao.downloader.impl.DefaultEnLoaderListener;
import com.taobao.orange.OrangeConfig;
import com.taobao.phenix.request.SchemeInfo;
import com.taobao.uikit.extend.feature.view.TUrlImageView;
import com.youku.QuickLoginActivity;
import com.youku.analytics.AnalyticsAgent;
import com.youku.arch.util.LogUtil;
import com.youku.channelpage.v2.utils.Utils;
import com.youku.middlewareservice.provider.ChannelProviderProxy;
import com.youku.middlewareservice.provider.info.AppInfoProviderProxy;
import com.youku.middlewareservice.provider.kvdata.HighPerfSPProviderProxy;
import com.youku.middlewareservice.provider.task.TaskRunnerProviderProxy;
import com.youku.phone.homecms.guide.CacheFilesManager;
import com.youku.phone.homecms.guide.HomeLoginGuideView;
import com.youku.phone.homecms.guide.LoginGuideBGBaseWrapper;
import com.youku.phone.homecms.guide.LoginGuideBGImageWrapper;
import com.youku.phone.homecms.guide.LoginGuideBGPlayerWrapper;
import com.youku.usercenter.passport.api.Passport;
import com.youku.usercenter.passport.intercept.R;
import com.youku.usercenter.passport.remote.ICallback;
import com.youku.v2.home.widget.UrlSpan;
import com.youku.widget.Loading;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LoginGuideWrapperBase {

    /**
     * Receives the type string of the pressed control. Among the calls in this class, isPopLayer
     * is true only for "phone"; the skip and close controls also arrive here as "skip" and
     * "close".
     */
    public interface LoginGuideEventListener {
        /**
         * 点击登录方式
         *
         * @param type 登录方式
         * @param isPopLayer
         */
        void onLoginItemClick(String type, boolean isPopLayer);
    }

    protected static final String TAG = "YKLogin.GuideWrapper";

    private LoginGuideAdapter mLoginGuideAdapter;
    private LinearLayout mLoginTaobaoBtn, mLoginAlipayBtn;
    private View mPhoneNumLoginView;
    private RecyclerView mSupportLoginView;

    /**
     * Keys read from it are "copy", "logInType", "skipOrClose" and "type". showVideoBG also writes
     * "fromHome" into it before it is handed to the background wrapper.
     */
    protected JSONObject mConfig;
    // loading
    private Loading mYoukuLoading;

    private HomeLoginGuideView mHomeLoginGuideView;

    /**
     * Both dot drawables are built lazily by updatePostionComat on first use and then reused for
     * every dot.
     */
    protected GradientDrawable mDotDrawableBlue;
    private static final String BLUE_COLOR_STR = "#CCCCCC", NORMAL_COLOR_STR = "#4DCCCCCC";
    protected GradientDrawable mDotDrawableNormal;

    private LoginGuideEventListener mLoginGuideEventListener;

    /**
     * Set this before initViews: the adapter receives the listener value held at that moment. The
     * button click handlers read the field at click time instead.
     */
    public void setLoginGuideEventListener(LoginGuideEventListener listener) {
        mLoginGuideEventListener = listener;
    }

    private LoginGuideBGBaseWrapper mBgWrapper;

    public LoginGuideBGBaseWrapper getBgWrapper() {
        return mBgWrapper;
    }

    public HomeLoginGuideView getHomeLoginGuideView() {
        return mHomeLoginGuideView;
    }

    private Context mAppCtx;

    private static final String mPrivacyUrl = "https://terms.alicdn.com/legal-agreement/terms/suit_bu1_unification/suit_bu1_unification202005141916_91107.html?spm=a2ha1.14919748_WEBHOME_GRAY.footer-container.5~5~5~DL!2~5!2~DD!2~A!2";
    private static final String mAgreementUrl = "https://terms.alicdn.com/legal-agreement/terms/suit_bu1_unification/suit_bu1_unification202005142208_14749.html?spm=a2ha1.14919748_WEBHOME_GRAY.footer-container.5~5~5~DL!2~5!2~DD~A";

    //功能配置类别  1：图片  2：视频
    private static final int VIDEO_TYPE = 2;

    private LinearLayoutCompat mLinearLayoutCompat;
    /**
     * Starts as VIDEO_TYPE and is overwritten by addBgWrapper whenever the config has "type"; the
     * last value stays for later calls.
     */
    private int type = VIDEO_TYPE;

    /**
     * These three fields are loaded from the "home_login_guide_signinfo" store in init and written
     * back by savePhoneNumberLoginInfo.
     */
    private String mPhoneNumber;
    private String mPhoneProtocal;
    private String mPhoneProtocalUrl;

    /**
     * Right padding of each dot, so it is the gap between dots; read from resources in
     * refreshView.
     */
    private int mDotSize;

    private CheckBox mProtocolCheckbox;

    /**
     * Width and height of each oval dot drawable; it is set in refreshView, so dots built earlier
     * would get size 0.
     */
    private int mCompatWH;

    private String mPageName = "page_homeintercept_login";
    private String mSpmAB = "a2h21.12991857";

    /**
     * Cached phone-auth check result: null means not yet known, so the check runs again on each
     * call until a non-null result is cached.
     */
    private Boolean isCan4GAuth = null;

    /**
     * Only set in quick-login or fast-login mode; while it is null the layout manager does not
     * update the dots on scroll.
     */
    private SnapHelper mLinearSnapHelper;

    /**
     * Gates showBG and showVideoBG. It starts true, so a background shows unless
     * checkResourceValidTime has cleared it.
     */
    private boolean mIsExpired = true;

    private int mDefaultBgResId = R.drawable.home_login_guide_bg;

    public void setDefaultBgResId(int resId) {
        mDefaultBgResId = resId;
    }

    public void setTrackConfig(String pageName, String spm) {
        mPageName = pageName;
        mSpmAB = spm;
    }

    /**
     * Only the application context is kept, so the wrapper does not hold the passed context. The
     * phone fields fall back to "" when nothing is stored.
     */
    public void init(Context application, JSONObject config) {
        mAppCtx = application.getApplicationContext();
        mConfig = config;

        // 获取手机号信息
        mPhoneNumber = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", "phone_number", "");
        mPhoneProtocal = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", "phone_number_login_protocal", "");
        mPhoneProtocalUrl = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", "phone_number_login_protocal_url", "");
    }

    /**
     * Returns false without caching when init has not yet supplied a context or the check returns
     * null, so a later call can still succeed.
     */
    private boolean can4GAuth() {
        if (null == isCan4GAuth && null != mAppCtx) {
            InitResult result = PhoneAuthHelper.getPhoneAuthHelper(mAppCtx).checkAuthEnvEnable();
            if (null != result) {
                isCan4GAuth = result.isCan4GAuth();
            }
        }

        return null == isCan4GAuth ? false : isCan4GAuth.booleanValue();
    }

    /**
     * Switches the skip control to gray text and a different trailing icon, sized to the icon's
     * own minimum bounds. It does nothing when the skip control is hidden, for example in close
     * mode.
     */
    public void showCover() {
        TextView skipView = (TextView) mHomeLoginGuideView.findViewById(R.id.visitor_enter);
        if (null != skipView && skipView.getVisibility() == View.VISIBLE) {
            int color = Color.parseColor("#999999");
            skipView.setTextColor(color);

            Drawable drawable = mHomeLoginGuideView.getResources().getDrawable(R.drawable.home_login_guide_skip_w);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            skipView.setCompoundDrawables(null, null, drawable, null);
        }
    }

    /**
     * Requires init to have run, since the copy, protocol and close logic read mConfig and the
     * phone fields. The final step, checkHuaweiAccount, is what fills the list and picks which
     * buttons show.
     */
    public void initViews(ViewGroup rootView) {
        //登录页view
        mHomeLoginGuideView = (HomeLoginGuideView) rootView.findViewById(R.id.home_login_guide);

        // Posted so it runs after the current layout pass, when the guide view has a parent. The
        // raised Z draws that parent above its siblings; release sets it back to 0.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                ViewCompat.setZ((ViewGroup) mHomeLoginGuideView.getParent(), 10000f);
            }
        });

        mYoukuLoading = (Loading) rootView.findViewById(R.id.login_guide_loadding);

        //可替换文案
        final TextView loginTipView = (TextView) mHomeLoginGuideView.findViewById(R.id.login_tip);

        String copy = "";

        // An empty or missing "copy" value keeps the text from the layout.
        if (mConfig != null) {
            if (mConfig.containsKey("copy")) {
                copy = mConfig.getString("copy");
            }
        }

        if (!TextUtils.isEmpty(copy)) {
            loginTipView.setText(copy);
        }

        // Computed here only to decide whether initProtocol appends the phone-login terms;
        // refreshView recomputes it.
        boolean isQuickLogin = canQuickLogin();

        mPhoneNumLoginView = mHomeLoginGuideView.findViewById(R.id.login_phone_num_btn);
        mLoginTaobaoBtn = (LinearLayout) mHomeLoginGuideView.findViewById(R.id.login_taobao_btn);
        mLoginAlipayBtn = (LinearLayout) mHomeLoginGuideView.findViewById(R.id.login_alipay_btn);
        TextView protocolTV = (TextView) mHomeLoginGuideView.findViewById(R.id.login_legal_desc);
        mSupportLoginView = (RecyclerView) mHomeLoginGuideView.findViewById(R.id.login_other_support_view);

        mProtocolCheckbox = (CheckBox) mHomeLoginGuideView.findViewById(R.id.login_protocol_checkbox);

        TUrlImageView bgImageView = (TUrlImageView) mHomeLoginGuideView.findViewById(R.id.guide_bgimage);
        // Shows the default background image at once, and the same resource on load error, until
        // showBG or showVideoBG adds the configured background.
        bgImageView.setImageUrl(SchemeInfo.wrapRes(mDefaultBgResId));
        bgImageView.setErrorImageResId(mDefaultBgResId);

        mLoginGuideAdapter = new LoginGuideAdapter();
        mLoginGuideAdapter.setRecyclerView(mSupportLoginView);
        // The adapter receives a snapshot of the listener, so a listener set after this call
        // reaches the buttons but not the list items.
        mLoginGuideAdapter.setLoginGuideEventListener(mLoginGuideEventListener);
        mSupportLoginView.setAdapter(mLoginGuideAdapter);

        mSupportLoginView.setLayoutManager(new LoginGuideLinearLayoutManager(mHomeLoginGuideView.getContext()));

        mLinearLayoutCompat = (LinearLayoutCompat) mHomeLoginGuideView.findViewById(R.id.horizontal_card_switch);

        initProtocol(protocolTV, isQuickLogin);

        initCloseView(mHomeLoginGuideView);

        checkHuaweiAccount();
    }

    private boolean mShowHuaweiFastLogin = false;

    /**
     * When fast login can apply, refreshView runs only from the async callback, where code 0
     * enables the fast-login layout. Otherwise refreshView runs right away with the flag false.
     */
    private void checkHuaweiAccount(){
        if(Utils.HW_ENABLED && Passport.firstLogin()){
            Passport.isHuaweiLogin(new ICallback() {
                @Override
                public void onResult(int code, String message) {
                    mShowHuaweiFastLogin = code == 0;
                    refreshView();
                }

                @Override
                public IBinder asBinder() {
                    return null;
                }
            });
        } else {
            refreshView();
        }
    }

    /**
     * Chooses one of three layouts in priority order: the fast-login button when
     * mShowHuaweiFastLogin is set, else the phone-number button when canQuickLogin holds, else the
     * two default large buttons. In the first two modes the list pages with snapping and shows
     * dots.
     */
    public void refreshView(){
        boolean isQuickLogin = canQuickLogin();
        List<LoginItem> loginItems = initLoginItems(mShowHuaweiFastLogin || isQuickLogin);
        mLoginGuideAdapter.setLoginItems(loginItems);

        // One more column is allowed exactly when initLoginItems adds the extra "huawei" item to
        // the list.
        if(Utils.HW_ENABLED && !mShowHuaweiFastLogin){
            mLoginGuideAdapter.setMaxColumns(6);
        } else {
            mLoginGuideAdapter.setMaxColumns(5);
        }

        if (isQuickLogin || mShowHuaweiFastLogin) {
            mLinearLayoutCompat.setVisibility(View.VISIBLE);
            mDotSize = mHomeLoginGuideView.getResources().getDimensionPixelSize(R.dimen.resource_size_3);
            mCompatWH = mHomeLoginGuideView.getResources().getDimensionPixelOffset(R.dimen.resource_size_5);

            // A new PagerSnapHelper is created on each refresh in these modes, and the layout
            // manager reads the latest one from this field.
            mLinearSnapHelper = new PagerSnapHelper();
            mLinearSnapHelper.attachToRecyclerView(mSupportLoginView);

            // One dot per list item; setSwitchSpot draws none for zero or one item.
            setSwitchSpot(mLoginGuideAdapter.getItemCount());
        }

        mLoginGuideAdapter.notifyDataSetChanged();

        if(mShowHuaweiFastLogin){
            LinearLayout loginHuaweiBtn = (LinearLayout) mHomeLoginGuideView.findViewById(R.id.login_huawei_btn);
            loginHuaweiBtn.setVisibility(View.VISIBLE);

            mLoginTaobaoBtn.setVisibility(View.GONE);
            mLoginAlipayBtn.setVisibility(View.GONE);
            mPhoneNumLoginView.setVisibility(View.GONE);

            loginHuaweiBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("huawei", false);
                    }
                    Map<String, String> trackProperties = new HashMap<>();
                    trackProperties.put("spm", mSpmAB + ".huawei.1");
                    AnalyticsAgent.utControlClick(mPageName, "huawei", trackProperties);
                }
            });
        } else if (isQuickLogin) {
            // The phone button shows the cached number from init or savePhoneNumberLoginInfo; its
            // click reports "phone" with isPopLayer true.
            mLoginTaobaoBtn.setVisibility(View.GONE);
            mLoginAlipayBtn.setVisibility(View.GONE);

            mPhoneNumLoginView.setVisibility(View.VISIBLE);

            TextView phoneNumberTV = (TextView) mPhoneNumLoginView.findViewById(R.id.phone_number_text);
            phoneNumberTV.setText(mPhoneNumber);

            mPhoneNumLoginView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (AppInfoProviderProxy.isDebuggable()) {
                        LogUtil.d(TAG, "mPhoneNumLoginView onClick...");
                    }
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("phone", true);
                    }
                    Map<String, String> trackProperties = new HashMap<>();
                    trackProperties.put("spm", mSpmAB + ".phone.1");
                    AnalyticsAgent.utControlClick(mPageName, "phone", trackProperties);
                }
            });
        } else {
            // Default mode: the two large provider buttons replace the phone button, and the list
            // then lacks those two items (see initLoginItems).
            mPhoneNumLoginView.setVisibility(View.GONE);
            mLoginTaobaoBtn.setVisibility(View.VISIBLE);
            mLoginAlipayBtn.setVisibility(View.VISIBLE);

            mLoginTaobaoBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("taobao", false);
                    }
                    Map<String, String> trackProperties = new HashMap<>();
                    trackProperties.put("spm", mSpmAB + ".taobao.1");
                    AnalyticsAgent.utControlClick(mPageName, "taobao", trackProperties);
                }
            });
            mLoginAlipayBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("alipay", false);
                    }
                    Map<String, String> trackProperties = new HashMap<>();
                    trackProperties.put("spm", mSpmAB + ".alipay.1");
                    AnalyticsAgent.utControlClick(mPageName, "alipay", trackProperties);
                }
            });
        }
    }


    /**
     * Highlights one dot and dims the rest. The position wraps by the dot count: with 5 dots,
     * position 7 selects dot 2.
     */
    private void updatePostionComat(int postion) {
        if (mLinearLayoutCompat == null)
            return;
        int childCount = mLinearLayoutCompat.getChildCount();
        if (childCount <= 0)
            return;
        int switchPostion = postion % childCount;
        for (int i = 0; i < childCount; i++) {
            TUrlImageView view = (TUrlImageView) mLinearLayoutCompat.getChildAt(i);
            if (view == null)
                continue;
            if (i == switchPostion) {
                // getDotDrawable returns null while mHomeLoginGuideView is null, so the dot is
                // left without an image then.
                if (mDotDrawableBlue == null) {
                    mDotDrawableBlue = getDotDrawable(BLUE_COLOR_STR);
                }
                view.setImageDrawable(mDotDrawableBlue);
            } else {
                if (mDotDrawableNormal == null) {
                    mDotDrawableNormal = getDotDrawable(NORMAL_COLOR_STR);
                }
                view.setImageDrawable(mDotDrawableNormal);
            }
        }
    }

    /**
     * 设置指示点个数
     *
     * @param count
     */
    public void setSwitchSpot(int count) {
        // Rebuilds the dots from scratch, so calling it again replaces the old ones. With a count
        // of 0 or 1 the row ends up empty.
        if (mLinearLayoutCompat == null)
            return;
        mLinearLayoutCompat.removeAllViews();
        if (count <= 1)
            return;
        Context context = mLinearLayoutCompat.getContext();
        for (int index = 0; index < count; index++) {
            TUrlImageView view = new TUrlImageView(context);
            view.setScaleType(ImageView.ScaleType.FIT_XY);
            // A dot may get a null drawable here on the first build; updatePostionComat(0) below
            // then gives every dot its final drawable and selects the first.
            view.setImageDrawable(mDotDrawableNormal);
            ViewGroup.MarginLayoutParams lp = new ViewGroup.MarginLayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // Right padding spaces the dots apart; the margin params themselves carry no margins.
            view.setPadding(0, 0, mDotSize, 0);
            view.setLayoutParams(lp);
            mLinearLayoutCompat.addView(view);
        }

        updatePostionComat(0);
    }

    /**
     * 创建一个圆形的Drawable
     *
     * @param color
     * @return
     */
    private GradientDrawable getDotDrawable(String color) {
        // Returns null before initViews has found the guide view.
        if (mHomeLoginGuideView == null)
            return null;
        GradientDrawable noSelected = new GradientDrawable();
        noSelected.setShape(GradientDrawable.OVAL);
        noSelected.setColor(Color.parseColor(color));
        // A circle of mCompatWH pixels on each side, so it depends on refreshView having read that
        // dimension first.
        int size = mCompatWH;
        noSelected.setSize(size, size);
        return noSelected;
    }

    /**
     * Horizontal by default through the one-argument constructor used in initViews; it also keeps
     * the page dots in step with the snapped item.
     */
    class LoginGuideLinearLayoutManager extends LinearLayoutManager{

        public LoginGuideLinearLayoutManager(Context context) {
            super(context);
            this.setOrientation(LinearLayoutManager.HORIZONTAL);
        }

        public LoginGuideLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
            super(context, orientation, reverseLayout);
        }

        public LoginGuideLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
            super(context, attrs, defStyleAttr, defStyleRes);
        }

        @Override
        public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
            // Any exception thrown during child layout is printed and swallowed, so the list keeps
            // running instead of crashing the host.
            try {
                super.onLayoutChildren(recycler, state);
            } catch (Exception e){
                e.printStackTrace();
            }
        }

        @Override
        public void onScrollStateChanged(int state) {
            // Dots move only when scrolling settles and a snap helper exists; the view the helper
            // snaps to gives the adapter position to highlight.
            if(state == RecyclerView.SCROLL_STATE_IDLE
                    && mLinearSnapHelper != null){
                View centerView = mLinearSnapHelper.findSnapView(this);
                if (centerView != null) {
                    int pos = this.getPosition(centerView);
                    updatePostionComat(pos);
                }
            }
        }
    }

    /**
     * "skipOrClose" set to 2 shows the close icon and hides the skip text; any other value, or a
     * missing key, does the reverse. The tracking map is built once and reused on every click.
     */
    private void initCloseView(ViewGroup rootView) {
        TextView visitorEnter = (TextView) rootView.findViewById(R.id.visitor_enter);
        ImageView closeView = (ImageView) rootView.findViewById(R.id.login_guide_close);

        int skipOrClose = 1;
        if (mConfig != null && mConfig.containsKey("skipOrClose")) {
            skipOrClose = mConfig.getIntValue("skipOrClose");
        }

        if (skipOrClose == 2) {
            visitorEnter.setVisibility(View.GONE);
            closeView.setVisibility(View.VISIBLE);

            final Map<String, String> trackProperties = new HashMap<>();
            trackProperties.put("spm", mSpmAB + ".close.1");
            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("close", false);
                    }
                    AnalyticsAgent.utControlClick(mPageName, "close", trackProperties);
                }
            });
        } else {
            visitorEnter.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.GONE);
            Drawable drawable = rootView.getResources().getDrawable(R.drawable.home_login_guide_skip);
            int dimens = rootView.getResources().getDimensionPixelOffset(R.dimen.resource_size_12);
            drawable.setBounds(0, 0, dimens, dimens);
            visitorEnter.setCompoundDrawables(null, null, drawable, null);

            final Map<String, String> trackProperties = new HashMap<>();
            trackProperties.put("spm", mSpmAB + ".skip.1");
            visitorEnter.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mLoginGuideEventListener != null) {
                        mLoginGuideEventListener.onLoginItemClick("skip", false);
                    }
                    AnalyticsAgent.utControlClick(mPageName, "skip", trackProperties);
                }
            });
        }
    }

    /**
     * Returns silently when the phone-auth check fails. Otherwise it passes an intent for
     * QuickLoginActivity carrying "autoLogin" to the phone auth helper, whose results go to the
     * given listener.
     */
    public void phoneNumberLogin(Context context, boolean showAutoLogin, TokenResultListener listener) {
        if (!can4GAuth())
            return;

        if (AppInfoProviderProxy.isDebuggable()) {
            LogUtil.d(TAG, "phoneNumberLogin ... autoLogin : " + showAutoLogin);
        }

        Intent intent = new Intent(context, QuickLoginActivity.class);
        intent.putExtra("autoLogin", showAutoLogin);
        PhoneAuthHelper.getPhoneAuthHelper(context).getLoginPhone(context, 3000, intent, listener);
    }

    /**
     * 显示加载动画画面
     */
    public void showLoadding(final Context context) {
        if (mYoukuLoading != null) {
            // Posted to the loading view's own queue so the change runs on the UI thread even when
            // called from elsewhere.
            mYoukuLoading.post(new Runnable() {
                @Override
                public void run() {
                    if (mYoukuLoading != null && mYoukuLoading.getVisibility() != View.VISIBLE) {
                        mYoukuLoading.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * 隐藏加载动画画面
     */
    public void hideLoadding() {
        if (mYoukuLoading != null) {
            // Hiding waits 300 ms, so a show and hide close together can leave the spinner visible
            // briefly; both runnables check the current visibility before changing it.
            mYoukuLoading.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mYoukuLoading != null && mYoukuLoading.getVisibility() == View.VISIBLE) {
                        mYoukuLoading.setVisibility(View.GONE);
                    }
                }
            }, 300);
        }
    }

    /**
     * Each value is stored only when it is non-empty and differs from the cached one, so empty
     * input never clears a stored value. The next canQuickLogin call sees the new values.
     */
    public void savePhoneNumberLoginInfo(String phoneNumber, String phoneProtocal, String phoneProtocalUrl) {
        if (!TextUtils.isEmpty(phoneNumber) && !phoneNumber.equals(mPhoneNumber)) {
            mPhoneNumber = phoneNumber;
            HighPerfSPProviderProxy.putString("home_login_guide_signinfo", "phone_number", mPhoneNumber);
        }

        if (!TextUtils.isEmpty(phoneProtocal) && !phoneProtocal.equals(mPhoneProtocal)) {
            mPhoneProtocal = phoneProtocal;
            HighPerfSPProviderProxy.putString("home_login_guide_signinfo", "phone_number_login_protocal", mPhoneProtocal);
        }

        if (!TextUtils.isEmpty(phoneProtocalUrl) && !phoneProtocalUrl.equals(mPhoneProtocalUrl)) {
            mPhoneProtocalUrl = phoneProtocalUrl;
            HighPerfSPProviderProxy.putString("home_login_guide_signinfo", "phone_number_login_protocal_url", mPhoneProtocalUrl);
        }
    }

    /**
     * Runs off the calling thread through the task runner. It picks a source URL from the config,
     * skips the download when that URL was already recorded and its cache file exists, and
     * otherwise downloads it and records the URL once the file is on disk.
     */
    public void checkAndDownload(final JSONObject config) {
        TaskRunnerProviderProxy.getProxy().execute(new Runnable() {
            @Override
            public void run() {
                doDownload();
            }

            private void doDownload() {
                // Here a missing "type" means image (1); any other value means video. This differs
                // from addBgWrapper, whose default is video.
                int type = 1;
                if (config.containsKey("type")) {
                    type = config.getIntValue("type");
                }

                final String sourceUrl = CacheFilesManager.getFitUrl(config);

                if (TextUtils.isEmpty(sourceUrl))
                    // 没有可用地址时直接return
                    return;

                if (AppInfoProviderProxy.isDebuggable()) {
                    LogUtil.d(TAG, "checkAndDownload sourceUrl : " + sourceUrl + ", type : " + type);
                }

                Context appCtx = AppInfoProviderProxy.getAppContext();

                // The recorded URL is kept under a single key for images and videos alike, so a
                // new URL of either kind causes a download.
                String destSourceUrl = HighPerfSPProviderProxy.getString("home_login_guide_signinfo", "sourceurl", "");
                File cacheFile = new File(type == 1? CacheFilesManager.getCacheImagePath(appCtx, sourceUrl) : CacheFilesManager.getCacheVideoPath(appCtx, sourceUrl));
                if (sourceUrl.equals(destSourceUrl) && cacheFile.exists())
                    return;


                // The file name comes from the URL's hash code plus ".png" for images or ".mp4"
                // for anything else.
                CacheFilesManager.startDownloadVideo(appCtx,
                        sourceUrl.hashCode() + (type == 1 ? ".png" : ".mp4"), sourceUrl, new DefaultEnLoaderListener() {
                    @Override
                    public void onCompleted(boolean isSuccess, long errorCode, String url) {
                        super.onCompleted(isSuccess, errorCode, url);
                        Context appCtx = AppInfoProviderProxy.getAppContext();
                        try {
                            File destFile = new File(url);
                            // The URL is recorded only if the file at the reported path exists, so
                            // a failed download leaves the old record and the next call tries
                            // again.
                            if (destFile.exists() && appCtx != null && !TextUtils.isEmpty(sourceUrl)) {
                                HighPerfSPProviderProxy.putString("home_login_guide_signinfo", "sourceurl", sourceUrl);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }

    /**
     * Adds the configured background into the guide_video container; does nothing before initViews
     * or after checkResourceValidTime has cleared mIsExpired.
     */
    public void showBG() {
        if (mHomeLoginGuideView != null && mIsExpired) {
            addBgWrapper((FrameLayout) mHomeLoginGuideView.findViewById(R.id.guide_video), false);
        }
    }

    /**
     * 添加视频背景
     */
    public void showVideoBG() {
        if (mHomeLoginGuideView != null && mIsExpired) {
            FrameLayout guideVideoLayout = (FrameLayout) mHomeLoginGuideView.findViewById(R.id.guide_video);
            // Marks the shared config, so later showBG calls also pass "fromHome" to the wrapper.
            if (mConfig!= null) mConfig.put("fromHome", true);
            addBgWrapper(guideVideoLayout, true);
        }
    }

    /**
     * Remote switch that defaults to "true"; any value other than exactly "true" turns it off.
     */
    public static boolean useHelper(){
        return "true".equals(OrangeConfig.getInstance().getConfig("passport_switch_rollback", "bg_helper", "true"));
    }

    /**
     * isVideo is only logged; the config "type" alone decides between the video player and the
     * image wrapper. When the switch is on, the shared player instance is reused and given this
     * frame and config again.
     */
    private void addBgWrapper(FrameLayout frameLayout, boolean isVideo) {
        LogUtil.e(TAG, "addBgWrapper:" + isVideo);
        // A missing key keeps the previous value of type, which is VIDEO_TYPE on the first call.
        if (mConfig != null && mConfig.containsKey("type")) {
            type = mConfig.getIntValue("type");
        }

        if (type == VIDEO_TYPE) {
            if(useHelper()){
                LogUtil.e(TAG, "use instance");
                mBgWrapper = LoginGuideBGPlayerHelper.getInstance();
            } else {
                LogUtil.e(TAG, "new instance");
                mBgWrapper = new LoginGuideBGPlayerWrapper();
            }
            mBgWrapper.init(frameLayout.getContext(), frameLayout, mConfig);
            mBgWrapper.show();
        } else {
            mBgWrapper = new LoginGuideBGImageWrapper();
            mBgWrapper.init(frameLayout.getContext(), frameLayout, mConfig);
            mBgWrapper.show();
        }
    }

    /**
     * 当前是否能做一键登录
     *
     * @return
     */
    private boolean canQuickLogin() {
        // Needs all four: phone auth available, config "logInType" equal to "1", and both a cached
        // phone number and a cached protocol name.
        boolean isPhoneNumLogin = false;
        if (mConfig != null && mConfig.containsKey("logInType")) {
            //logInType 为 "1" 时为一键登录
            isPhoneNumLogin = "1".equals(mConfig.getString("logInType"));
        }
        return can4GAuth() && isPhoneNumLogin && !TextUtils.isEmpty(mPhoneNumber) && !TextUtils.isEmpty(mPhoneProtocal);
    }

    public boolean canGetPhoneNumber() {
        boolean isPhoneNumLogin = false;
        if (mConfig != null && mConfig.containsKey("logInType")) {
            //logInType 为 "1" 时为一键登录
            isPhoneNumLogin = "1".equals(mConfig.getString("logInType"));
        }
        // The opposite of canQuickLogin on the cached data: it holds when login type and auth
        // allow phone login but the number or protocol is still missing. So at most one of the two
        // methods returns true.
        return can4GAuth() && isPhoneNumLogin && (TextUtils.isEmpty(mPhoneNumber) || TextUtils.isEmpty(mPhoneProtocal));
    }

    /**
     * Builds the list items in order. The two small provider items come first when hasQuickLogin
     * is set, because in that mode their large buttons are hidden. The "qzone" item is skipped on
     * the Google Play channel; the wechat, number, sina and account items always follow.
     */
    private List<LoginItem> initLoginItems(boolean hasQuickLogin) {
        List<LoginItem> loginItems = new ArrayList<>();
        LoginItem item;

        if (hasQuickLogin) {
            item = new LoginItem();
            item.aType = "alipay";
            item.resid = R.drawable.home_login_guide_alipay_small;
            item.arg1 = "alipay";
            item.spm = mSpmAB + ".alipay.1";
            item.pageName = mPageName;
            loginItems.add(item);

            item = new LoginItem();
            item.aType = "taobao";
            item.arg1 = "taobao";
            item.spm = mSpmAB + ".taobao.1";
            item.resid = R.drawable.home_login_guide_taobao_small;
            item.pageName = mPageName;
            loginItems.add(item);
        }

        // This item is added only when the channel check passes; the next block starts a new item
        // either way.
        item = new LoginItem();
        if (!ChannelProviderProxy.isGooglePlayChannel()) {
            item.aType = "qzone";
            item.resid = R.drawable.home_login_guide_qq;
            item.arg1 = "qq";
            item.spm = mSpmAB + ".qq.1";
            item.pageName = mPageName;
            loginItems.add(item);
        }

        item = new LoginItem();
        item.aType = "wechat";
        item.resid = R.drawable.home_login_guide_weixin;
        item.arg1 = "wechat";
        item.spm = mSpmAB + ".wechat.1";
        item.pageName = mPageName;
        loginItems.add(item);

        //添加手机登录选项
        item = new LoginItem();
        item.aType = "number";
        item.resid = R.drawable.home_login_guide_phone;
        item.arg1 = "number";
        item.spm = mSpmAB + ".number.1";
        item.pageName = mPageName;
        loginItems.add(item);

        item = new LoginItem();
        item.aType = "sina";
        item.resid = R.drawable.home_login_guide_weibo;
        item.arg1 = "sina";
        item.spm = mSpmAB + ".sina.1";
        item.pageName = mPageName;
        loginItems.add(item);

        item = new LoginItem();
        item.aType = "account";
        item.resid = R.drawable.home_login_guide_account;
        item.arg1 = "account";
        item.spm = mSpmAB + ".account.1";
        item.pageName = mPageName;
        loginItems.add(item);

        // The extra "huawei" item appears only when fast login is not already shown as the large
        // button.
        if(Utils.HW_ENABLED && !mShowHuaweiFastLogin) {
            item = new LoginItem();
            item.aType = "huawei";
            item.resid = R.drawable.home_login_guide_huawei;
            item.arg1 = "huawei";
            item.spm = mSpmAB + ".huawei.1";
            item.pageName = mPageName;
            // Index 5 puts it before the sixth item. With quick login off the Play channel the
            // list is alipay, taobao, qzone, wechat, number, sina, account, so it lands before
            // sina; on the Play channel it lands before account. With hasQuickLogin false it is
            // appended.
            if (hasQuickLogin) {
                loginItems.add(5, item);
            } else {
                loginItems.add(item);
            }
        }

        return loginItems;
    }

    /**
     * Builds the terms line from a resource string with the agreement and privacy names, links
     * each name to its URL with UrlSpan, and, in quick-login mode, appends the cached phone
     * protocol name in 《》 brackets, linked to the cached URL.
     */
    private void initProtocol(final TextView protocolTextView, boolean isQuickLogin) {
        Resources resources = protocolTextView.getResources();
        int linkColor = Color.parseColor("#C5D6E2");
        String protocolString = resources.getString(R.string.home_agreement);
        String privacyString = resources.getString(R.string.home_privacy);
        String protocolNotice = resources.getString(R.string.home_login_protocol, protocolString,
                privacyString);

        UrlSpan agreementSpan = new UrlSpan(mAgreementUrl,
                protocolString, linkColor,
                null);
        UrlSpan privacySpan = new UrlSpan(mPrivacyUrl,
                privacyString, linkColor,
                null);

        // An empty protocol name, or quick login off, adds nothing to the text.
        String phoneLoginProtocal = "";
        if (isQuickLogin) {
            if (!TextUtils.isEmpty(mPhoneProtocal)) {
                phoneLoginProtocal = "《" + mPhoneProtocal + "》";
            }
        }

        UrlSpan userPhoneLoginSpan = new UrlSpan(mPhoneProtocalUrl,
                phoneLoginProtocal, linkColor,
                null);

        // The phone terms go after the formatted notice, so the first two indexOf calls find the
        // names inside the notice.
        String fullString = protocolNotice + phoneLoginProtocal;

        SpannableString spannableString = new SpannableString(fullString);

        int startPos = fullString.indexOf(protocolString);
        spannableString.setSpan(agreementSpan, startPos, startPos + protocolString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        startPos = fullString.indexOf(privacyString);
        spannableString.setSpan(privacySpan, startPos, startPos + privacyString.length(),
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

        // Placing the phone span is wrapped so that any failure there is printed and the text is
        // still set below.
        try {
            startPos = fullString.indexOf(phoneLoginProtocal);
            spannableString.setSpan(userPhoneLoginSpan, startPos, startPos + phoneLoginProtocal.length(),
                    Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        protocolTextView.setText(spannableString);
        // A transparent highlight hides the tap highlight on the links; LinkMovementMethod is what
        // makes the spans clickable.
        protocolTextView.setHighlightColor(Color.TRANSPARENT);
        protocolTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Sets mIsExpired true only when both times are non-zero and now is strictly between them:
     * start 1000, end 5000, now 3000 gives true, while now 5000 or a missing key gives false.
     * Returns the current time used for the check.
     */
    public long checkResourceValidTime(JSONObject config) {
        long endTime = 0L, startTime = 0L;
        if (config != null && config.containsKey("endTime")) {
            endTime = config.getLongValue("endTime");
        }

        if (config != null && config.containsKey("startTime")) {
            startTime = config.getLongValue("startTime");
        }

        long curTime = System.currentTimeMillis();
        mIsExpired = startTime != 0 && curTime > startTime && endTime != 0 && endTime > curTime;

        return curTime;
    }

    /**
     * Sends exposure events for what the chosen layout shows: the large button or buttons, then
     * skip or close, then every list item. The list is rebuilt with initLoginItems, so it matches
     * the adapter only if state has not changed since refreshView.
     */
    public void sendAllUtExpose() {
        final boolean isQuickLogin = canQuickLogin();
        // The phone exposure is sent only if that button is visible, so nothing goes out before
        // refreshView has shown it.
        if (isQuickLogin) {
            View phoneLoginTxtView = mHomeLoginGuideView.findViewById(R.id.login_phone_num_btn);
            if (phoneLoginTxtView != null && phoneLoginTxtView.getVisibility() == View.VISIBLE) {
                final Map<String, String> trackProperties = new HashMap<>();
                trackProperties.put("spm", mSpmAB + ".phone.1");
                AnalyticsAgent.utCustomEvent(mPageName, 2201, "phone", "", "", trackProperties);
            }
        } else {
            // In fast-login mode without quick login, no large-button exposure is sent here.
            if(!mShowHuaweiFastLogin) {
                Map<String, String> trackProperties = new HashMap<>();
                trackProperties.put("spm", mSpmAB + ".taobao.1");
                AnalyticsAgent.utCustomEvent(mPageName, 2201, "taobao", "", "", trackProperties);

                trackProperties = new HashMap<>();
                trackProperties.put("spm", mSpmAB + ".alipay.1");
                AnalyticsAgent.utCustomEvent(mPageName, 2201, "alipay", "", "", trackProperties);
            }
        }

        Map<String, String> trackProperties;
        int skipOrClose = 1;
        if (mConfig != null && mConfig.containsKey("skipOrClose")) {
            skipOrClose = mConfig.getIntValue("skipOrClose");
        }
        if (skipOrClose == 2) {
            trackProperties = new HashMap<>();
            trackProperties.put("spm", mSpmAB + ".close.1");
            AnalyticsAgent.utCustomEvent(mPageName, 2201, "close", "", "", trackProperties);
        } else {
            trackProperties = new HashMap<>();
            trackProperties.put("spm", mSpmAB + ".skip.1");
            AnalyticsAgent.utCustomEvent(mPageName, 2201, "skip", "", "", trackProperties);
        }

        // Each item's arg1 is the control name and its spm the tracking id, the same values the
        // list uses.
        List<LoginItem> items = initLoginItems(mShowHuaweiFastLogin || isQuickLogin);
        for (LoginItem item : items) {
            if (item != null) {
                trackProperties = new HashMap<>();
                trackProperties.put("spm", item.spm);
                AnalyticsAgent.utCustomEvent(mPageName, 2201, item.arg1, "", "", trackProperties);
            }
        }
    }

    /**
     * Releases the background first, then detaches the guide view and nulls it, so a second call
     * skips this block. Calls that use the guide view afterwards need initViews again.
     */
    public void release() {
        try {
            if (mHomeLoginGuideView != null && mHomeLoginGuideView.getParent() != null) {
                if (getBgWrapper() != null) {
                    getBgWrapper().release();
                }

                ViewGroup parentView = (ViewGroup) mHomeLoginGuideView.getParent();
                parentView.removeView(mHomeLoginGuideView);
                // Undoes the Z raise made in initViews.
                ViewCompat.setZ(parentView, 0f);
                mHomeLoginGuideView = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs even when the view was already released, hiding the spinner after its 300 ms delay.
        hideLoadding();
    }
}
