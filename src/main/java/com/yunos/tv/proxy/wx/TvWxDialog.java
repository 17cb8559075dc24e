/*
 * Builds and shows a weex dialog by handing a show intent to a registered native function or
 * broadcasting it. The Builder collects the parameters in a TvWxDialogParams; create either builds
 * the intent or checks a supplied one, and then makes the URL unique. The callback proxy is stored
 * in KeyValueCache under that final URL. Once the dialog exists, isShowing and dismiss go through
 * that callback proxy.
 */
package com.yunos.tv.proxy.wx;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.yunos.tv.common.common.proxy.NativeGeneralFuncsRegister;
import com.yunos.tv.utils.KeyValueCache;

/**
 * 帮助建立weex对话框
 */

public class TvWxDialog {

    TvWxDialogParams mParams;

    private TvWxDialog() {
    }

    private TvWxDialog(TvWxDialogParams params) {
        mParams = params;
    }

    public void show() {
        // The instanceof test also rules out a null context, because instanceof is false for null.
        if (mParams != null && mParams.mContext instanceof Context) {
            // A native handler registered under KEY_SHOW_DIALOG gets the first chance; when it
            // returns true, no broadcast is sent.
            if(NativeGeneralFuncsRegister.getInstance().callFunc(TvWxConstants.Key.KEY_SHOW_DIALOG, mParams.mIntent)){
                return ;
            }
            mParams.mContext.sendBroadcast(mParams.mIntent);
        }
    }

    public boolean isShowing() {
        if (mParams != null && mParams.mCallbackProxy != null) {
            return mParams.mCallbackProxy.isShowing();
        }
        return false;
    }

    public TvWxDialogCallbackProxy getCallbackProxy() {
        if (mParams != null) {
            return mParams.mCallbackProxy;
        }
        return null;
    }

    public void dismiss() {
        if (mParams != null && mParams.mCallbackProxy != null) {
            mParams.mCallbackProxy.dismiss();
        }
    }

    public static class Builder {

        private TvWxDialogParams mParams = null;

        /**
         * Caches the context strongly under KEY_ACTIVITY_CACHE as soon as a builder is made, even
         * if create later fails.
         */
        public Builder(Context context, Intent intent) {
            mParams = new TvWxDialogParams(context);
            mParams.mIntent = intent;
            // 用于Activity的桥接使用
            KeyValueCache.putStrongValue(TvWxConstants.Key.KEY_ACTIVITY_CACHE, context);
        }

        public Builder(Context context) {
            this(context, null);
        }

        public Builder setId(String id) {
            mParams.mId = id;
            return this;
        }

        public Builder setUrl(String url) {
            mParams.mUrl = url;
            return this;
        }

        public Builder setDuration(int duration) {
            mParams.mDuration = duration;
            return this;
        }

        public Builder setTheme(int theme) {
            mParams.mThemeId = theme;
            return this;
        }

        public Builder setCallback(TvWxDialogCallbackProxy callback) {
            mParams.mCallbackProxy = callback;
            return this;
        }

        /**
         * Needs a non-empty URL in either case. Without an intent, it builds one with ACTION_SHOW
         * and puts the id, URL, duration and theme as extras. A supplied intent must carry a URL
         * extra and one of the two show actions, and only that URL is taken from it. Either path
         * throws before rebindApp runs, so a failure leaves no callback cached.
         */
        public TvWxDialog create() throws Exception {
            if (mParams.mIntent == null) {
                if (TextUtils.isEmpty(mParams.mUrl)) {
                    throw new Exception("Weex url must not be empty!!!");
                }
                mParams.mIntent = new Intent(TvWxConstants.Action.ACTION_SHOW);
                mParams.mIntent.putExtra(TvWxConstants.Key.KEY_ID, mParams.mId);
                mParams.mIntent.putExtra(TvWxConstants.Key.KEY_URL, mParams.mUrl);
                mParams.mIntent.putExtra(TvWxConstants.Key.KEY_DURATION, mParams.mDuration);
                mParams.mIntent.putExtra(TvWxConstants.Key.KEY_THEME, mParams.mThemeId);
            } else {
                String url = mParams.mIntent.getStringExtra(TvWxConstants.Key.KEY_URL);
                if (TextUtils.isEmpty(url)) {
                    throw new Exception("Weex url must not be empty!!!");
                }
                if (!TvWxConstants.Action.ACTION_SHOW.equals(mParams.mIntent.getAction()) &&
                        !TvWxConstants.Action.ACTION_SHOW_LIVE_DIALOGE.equals(mParams.mIntent.getAction())) {
                    throw new Exception("Please set Action like this : com.cibn.tv.action.tvweex.remote.SHOW_DIALOG");
                }
                mParams.mUrl = url;
            }
            rebindApp(mParams.mUrl);
            return new TvWxDialog(mParams);
        }

        /**
         * Appends appid set to this builder's hashCode and writes the new URL back into both the
         * params and the intent extra. The callback is then cached under that URL, so two builders
         * sharing the same base URL get separate cache entries.
         */
        private void rebindApp(String url) {
            Uri.Builder builder = Uri.parse(url).buildUpon();
            // 保证参数重复利用时，appid是惟一的
            builder.appendQueryParameter("appid", String.valueOf(hashCode()));
            mParams.mUrl = builder.toString();
            mParams.mIntent.putExtra(TvWxConstants.Key.KEY_URL, mParams.mUrl);
            // 保证同一个url下只有唯一的回调
            KeyValueCache.putStrongValue(mParams.mUrl, mParams.mCallbackProxy);
        }
    }
}
