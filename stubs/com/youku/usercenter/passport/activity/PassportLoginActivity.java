/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Log;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.fragment.DefaultLoginFragment;
import com.youku.usercenter.passport.fragment.RecommendLoginFragment;

/**
 * Hosts the sign-in page: the app's own page from PassportConfig when it set one, else
 * DefaultLoginFragment; "fragment"="RecommendFragment" opens RecommendLoginFragment. Extra
 * "from" names who asked.
 */
public class PassportLoginActivity extends FragmentActivity {
    public static final String EXTRA_FROM = "from";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != savedInstanceState) {
            return;
        }
        Fragment fragment;
        if ("RecommendFragment".equals(getIntent().getStringExtra("fragment"))) {
            fragment = new RecommendLoginFragment();
        } else {
            fragment = createGuideFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, fragment)
                .commit();
    }

    private Fragment createGuideFragment() {
        Class<?> cls = null == PassportManager.getInstance().getConfig() ? null
                : PassportManager.getInstance().getConfig().mNormalGuideLoginFragment;
        if (null != cls && Fragment.class.isAssignableFrom(cls)) {
            try {
                return (Fragment) cls.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                Log.e("PassportLoginActivity", "cannot create " + cls + ": " + e);
            }
        }
        return new DefaultLoginFragment();
    }
}
