/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.youku.usercenter.passport.PassportManager;
import com.youku.usercenter.passport.R;
import com.youku.usercenter.passport.activity.PassportLoginActivity;
import com.youku.usercenter.passport.view.LoginWidget;
import com.youku.usercenter.passport.view.SNSLoginItem;

/**
 * The stand-in sign-in page: account and password, the protocol check box and the other sign-in
 * entries that setWidget wires.
 */
public class DefaultLoginFragment extends Fragment implements LoginWidget.IOauthListener {
    protected View mRootView;
    protected View taobaoLL;
    protected View alipayLL;
    protected View huaweiLL;
    protected CheckBox protocolCheckbox;
    protected String mFrom;

    private EditText mAccount;
    private EditText mPassword;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mRootView = inflater.inflate(R.layout.passport_fragment_login, container, false);
        return mRootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mFrom = null == getActivity() ? null : getActivity().getIntent().getStringExtra(PassportLoginActivity.EXTRA_FROM);
        mAccount = (EditText) mRootView.findViewById(R.id.passport_account);
        mPassword = (EditText) mRootView.findViewById(R.id.passport_password);
        protocolCheckbox = (CheckBox) mRootView.findViewById(R.id.passport_protocol_checkbox);
        if (null != getActivity() && getActivity().getIntent().getBooleanExtra("check", false)) {
            protocolCheckbox.setChecked(true);
        }
        mRootView.findViewById(R.id.passport_login_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                login();
            }
        });
        setWidget();
    }

    /**
     * Wires the other sign-in entries; pages override it with their own set.
     */
    protected void setWidget() {
        taobaoLL = mRootView.findViewById(R.id.login_taobao_btn);
        alipayLL = mRootView.findViewById(R.id.login_alipay_btn);
        huaweiLL = mRootView.findViewById(R.id.login_huawei_btn);
        taobaoLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendLogin("taobao");
            }
        });
        alipayLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                recommendLogin("alipay");
            }
        });
    }

    private void login() {
        if (!protocolCheckbox.isChecked()) {
            toast(R.string.passport_protocol_unchecked);
            return;
        }
        String account = mAccount.getText().toString();
        String password = mPassword.getText().toString();
        if (!PassportManager.getInstance().loginWithPassword(account, password)) {
            toast(R.string.passport_input_empty);
            return;
        }
        if (PassportManager.getInstance().getConfig().mSuccessToast) {
            toast(R.string.passport_login_succ);
        }
        if (null != getActivity()) {
            getActivity().finish();
        }
    }

    /**
     * Third-party sign-in is a service of its own; the stand-in only says so.
     */
    protected void recommendLogin(String type) {
        Toast.makeText(getContext(), getString(R.string.passport_third_party_unavailable, type),
                Toast.LENGTH_SHORT).show();
    }

    protected void goPwd() {
        mPassword.requestFocus();
    }

    protected void goFinger() {
        toast(R.string.passport_finger_unavailable);
    }

    protected String getPageName() {
        return "page_passport_login";
    }

    protected String getPageSpm() {
        return "a2h21.passport.login";
    }

    @Override
    public void onOauth(SNSLoginItem item) {
        recommendLogin(item.mType);
    }

    private void toast(int resId) {
        Toast.makeText(getContext(), resId, Toast.LENGTH_SHORT).show();
    }
}
