/*
 * Customises the passport default login page by overriding setWidget. It wires the page's buttons
 * and builds the list of login methods shown in the login widget. The Taobao and Alipay buttons
 * always get handlers that start a recommended login. The Huawei button is made visible only when
 * ServiceFactory returns a HuaweiService. Login items are split into a main list and an "others"
 * list, based on fingerprint availability and the passport config's QQ and Weibo flags and theme.
 * Both lists go to LoginWidget along with listeners for account, SMS and fingerprint login.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.os.Bundle;
import android.view.View;

import com.ali.user.mobile.login.service.impl.FingerprintLoginServiceImpl;
import com.ali.user.mobile.service.HuaweiService;
import com.ali.user.mobile.service.ServiceFactory;
import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.PassportTheme;
import com.youku.usercenter.passport.fragment.DefaultLoginFragment;
import com.youku.usercenter.passport.statistics.Statistics;
import com.youku.usercenter.passport.view.LoginWidget;
import com.youku.usercenter.passport.view.SNSLoginItem;
import com.yunos.tvhelper.acctyk.biz.R;

import java.util.ArrayList;
import java.util.List;

public class YKDefaultLoginFragment extends DefaultLoginFragment {
    @Override
    protected void setWidget() {
        // taobaoLL and alipayLL are inherited fields filled from this layout. They are used below
        // without a null check, unlike huaweiLL.
        taobaoLL = mRootView.findViewById(R.id.login_taobao_btn);
        alipayLL = mRootView.findViewById(R.id.login_alipay_btn);
        huaweiLL = mRootView.findViewById(R.id.login_huawei_btn);

        // This only ever shows the Huawei button; with no HuaweiService its visibility stays as
        // the layout set it.
        if (ServiceFactory.getService(HuaweiService.class) != null) {
            if (huaweiLL != null) {
                huaweiLL.setVisibility(View.VISIBLE);
                huaweiLL.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        recommendLogin("huawei");
                    }
                });
            }
        }

        taobaoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendLogin("taobao");
            }
        });

        alipayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                recommendLogin("alipay");
            }
        });

        LoginWidget loginWidget = (LoginWidget) this.mRootView.findViewById(R.id.passport_login_widget);
        List<SNSLoginItem> normals = new ArrayList();
        List<SNSLoginItem> others = new ArrayList();
        // With fingerprint login available, the main list is fingerprint, SMS and password. QQ and
        // Weibo, when enabled, always go to the secondary list.
        if (FingerprintLoginServiceImpl.getInstance().canUseFingerprintLogin()) {
            normals.add(SNSLoginItem.createFingerLoginItem());
            normals.add(SNSLoginItem.createSmsLoginItem());
            normals.add(SNSLoginItem.createPwdLoginItem());
            if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                others.add(SNSLoginItem.createQQLoginItem());
            }

            PassportTheme theme = PassportManager.getInstance().getConfig().mTheme;
            // Weibo is offered only when the config enables it and the theme is not THEME_TUDOU.
            // The same test is repeated in every branch.
            if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                others.add(SNSLoginItem.createWeiboLoginItem());
            }
        } else {
            // Without fingerprint login, the main list starts with SMS and password, and QQ joins
            // it when supported. Weibo then goes to the secondary list if QQ is there, otherwise
            // to the main list. Example: QQ off and Weibo on gives normals = SMS, password, Weibo,
            // with others empty.
            normals.add(SNSLoginItem.createSmsLoginItem());
            normals.add(SNSLoginItem.createPwdLoginItem());
            PassportTheme theme;
            if (PassportManager.getInstance().getConfig().mQQLoginSupport) {
                normals.add(SNSLoginItem.createQQLoginItem());
                theme = PassportManager.getInstance().getConfig().mTheme;
                if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                    others.add(SNSLoginItem.createWeiboLoginItem());
                }
            } else {
                theme = PassportManager.getInstance().getConfig().mTheme;
                if (PassportManager.getInstance().getConfig().mWeiboLoginSupport && !PassportTheme.THEME_TUDOU.equals(theme)) {
                    normals.add(SNSLoginItem.createWeiboLoginItem());
                }
            }
        }

        if (loginWidget != null) {
            // An empty secondary list is passed as null, not as an empty list.
            loginWidget.buildData(normals, others.size() > 0 ? others : null, this.getPageName(), this.getPageSpm());
            loginWidget.setGoAccountListener(new View.OnClickListener() {
                public void onClick(View v) {
                    YKDefaultLoginFragment.this.goPwd();
                }
            });
            // SMS login records a click statistic, then opens the passport login activity on
            // RecommendFragment. The bundle carries "check" = true only when the protocol checkbox
            // exists and is ticked.
            loginWidget.setGoSMSListener(new View.OnClickListener() {
                public void onClick(View v) {
                    Statistics.UIClick(YKDefaultLoginFragment.this.getPageName(), "phone", YKDefaultLoginFragment.this.getPageSpm() + ".phone.1");
                    Bundle bundle = new Bundle();
                    if (YKDefaultLoginFragment.this.protocolCheckbox != null && YKDefaultLoginFragment.this.protocolCheckbox.isChecked()) {
                        bundle.putBoolean("check", true);
                    }

                    bundle.putString("fragment", "RecommendFragment");
                    PassportManager.getInstance().startLoginActivity(YKDefaultLoginFragment.this.getActivity(), YKDefaultLoginFragment.this.mFrom, bundle);
                }
            });
            loginWidget.setGoFingerPrintListener(new View.OnClickListener() {
                public void onClick(View v) {
                    YKDefaultLoginFragment.this.goFinger();
                }
            });
            loginWidget.setOauthListener(this);
        }

    }
}
