/*
 * A base fragment that sends dialogs, toasts, progress indicators and soft-keyboard requests to
 * its hosting activity. onAttach accepts only a BaseFragmentActivity and throws for any other
 * type. It also builds an ActivityUIHelper for the same activity. Each UI method delegates to the
 * attached activity when one is set and to the helper otherwise. onDestroy finishes the helper
 * before the fragment's own teardown.
 */
package com.ali.user.mobile.ui.custom;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.ali.user.mobile.base.BaseFragmentActivity;
import com.ali.user.mobile.base.helper.ActivityUIHelper;

abstract public class BaseFragment extends Fragment {

    private ActivityUIHelper mActivityHelper;

    protected BaseFragmentActivity mAttachedActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Attaching to any other activity type fails at once with a RuntimeException, so after
        // onAttach returns mAttachedActivity is set.
        if (activity instanceof BaseFragmentActivity) {
            mAttachedActivity = (BaseFragmentActivity) activity;
        } else {
            throw new RuntimeException("activity not instanceof BaseFragmentActivity");
        }
        // The helper is built even when the activity handles the UI calls, so onDestroy has a
        // helper to finish after any attach.
        mActivityHelper = new ActivityUIHelper(activity);
    }

    protected void alert(String title, String content, String okText, DialogInterface.OnClickListener okListener,
                         String cancelText, DialogInterface.OnClickListener cancelListener) {
        if (mAttachedActivity != null) {
            mAttachedActivity.alert(title, content, okText, okListener, cancelText, cancelListener);
        } else {
            mActivityHelper.alert(title, content, okText, okListener, cancelText, cancelListener);
        }
    }

    protected void toast(String text, int duration) {
        if (mAttachedActivity != null) {
            mAttachedActivity.toast(text, duration);
        } else {
            mActivityHelper.toast(text, duration);
        }
    }

    protected void showProgress(String text) {
        if (mAttachedActivity != null) {
            mAttachedActivity.showProgress(text);
        } else {
            mActivityHelper.showProgress(text);
        }
    }

    protected void dismissProgress() {
        if (mAttachedActivity != null) {
            mAttachedActivity.dismissProgress();
        } else {
            mActivityHelper.dismissProgress();
        }
    }

    protected void showInputMethodPannel(final View view) {
        if (mAttachedActivity != null) {
            mAttachedActivity.showInputMethodPannel(view);
            // The focus request and showSoftInput run 600 ms after the activity's own call, posted
            // through the decor view so they execute on the UI thread.
            mAttachedActivity.getWindow().getDecorView().postDelayed(new Runnable() {
                @Override
                public void run() {
                    view.requestFocus();
                    InputMethodManager inputMethodManager = (InputMethodManager) mAttachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputMethodManager.showSoftInput(view, 0);
                }
            }, 600L);
        }
    }

    protected void closeInputMethod(View view) {
        InputMethodManager imm = (InputMethodManager) mAttachedActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves the keyboard open if the user explicitly opened it.
        imm.hideSoftInputFromWindow(view.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
    }

    @Override
    public void onDestroy() {
        mActivityHelper.finish();
        super.onDestroy();
    }
}
