/*
 * Reuses the passport recommended-login page but hides its Alipay button once the parent has set
 * up the widgets.
 */
package com.yunos.tvhelper.acctyk.biz.yklogin;

import android.view.View;

import com.youku.usercenter.passport.fragment.RecommendLoginFragment;

public class YKRecommendLoginFragment extends RecommendLoginFragment {

    @Override
    protected void setWidget() {
        super.setWidget();
        alipayLL.setVisibility(View.GONE);
    }
}
