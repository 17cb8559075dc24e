/*
 * Plain parameter bag that TvWxDialog.Builder fills in and TvWxDialog reads when showing, querying
 * or dismissing.
 */
package com.yunos.tv.proxy.wx;

import android.content.Context;
import android.content.Intent;

class TvWxDialogParams {

    public String mId;
    public String mUrl;
    public int mDuration;
    public int mThemeId;
    public TvWxDialogCallbackProxy mCallbackProxy;

    // 对话框的Intent数据
    public Intent mIntent;
    // 带来的context环境
    public Context mContext;
    public TvWxDialogParams(Context context){
        mContext = context;
    }
}
