/*
 * Stand-in for the Youku passport SDK (the maker's sign-in service, not served and not rebuilt):
 * accounts are signed in on this phone by the stand-in login page, which accepts any account name
 * with a password and keeps the session in the app's preferences. The listeners and tokens the
 * app reads behave as the app expects from the real service.
 */
package com.youku.usercenter.passport.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import java.util.List;

public class LoginWidget extends LinearLayout {

    /**
     * Told when a third-party sign-in entry is picked.
     */
    public interface IOauthListener {
        void onOauth(SNSLoginItem item);
    }

    private View.OnClickListener mGoAccount;
    private View.OnClickListener mGoSms;
    private View.OnClickListener mGoFinger;
    private IOauthListener mOauthListener;

    public LoginWidget(Context context) {
        super(context);
    }

    public LoginWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * One button per entry, the main ones first.
     */
    public void buildData(List<SNSLoginItem> normals, List<SNSLoginItem> others, String pageName, String spm) {
        removeAllViews();
        if (null != normals) {
            for (SNSLoginItem item : normals) {
                addItem(item);
            }
        }
        if (null != others) {
            for (SNSLoginItem item : others) {
                addItem(item);
            }
        }
    }

    private void addItem(final SNSLoginItem item) {
        Button btn = new Button(getContext());
        btn.setText(item.mName);
        btn.setTag(item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemClicked(v, item);
            }
        });
        addView(btn, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
    }

    private void onItemClicked(View v, SNSLoginItem item) {
        if (SNSLoginItem.TYPE_PWD.equals(item.mType)) {
            if (null != mGoAccount) mGoAccount.onClick(v);
        } else if (SNSLoginItem.TYPE_SMS.equals(item.mType)) {
            if (null != mGoSms) mGoSms.onClick(v);
        } else if (SNSLoginItem.TYPE_FINGER.equals(item.mType)) {
            if (null != mGoFinger) mGoFinger.onClick(v);
        } else if (null != mOauthListener) {
            mOauthListener.onOauth(item);
        }
    }

    public void setGoAccountListener(View.OnClickListener listener) {
        mGoAccount = listener;
    }

    public void setGoSMSListener(View.OnClickListener listener) {
        mGoSms = listener;
    }

    public void setGoFingerPrintListener(View.OnClickListener listener) {
        mGoFinger = listener;
    }

    public void setOauthListener(IOauthListener listener) {
        mOauthListener = listener;
    }
}
