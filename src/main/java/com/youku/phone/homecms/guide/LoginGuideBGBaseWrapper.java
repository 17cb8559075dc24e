/*
 * Base for background wrappers. init stores a context, a container view and a JSON config, and
 * setCallBack stores a callback; subclasses read these fields. show and release are empty hooks
 * for subclasses, and WrapperCallback reports success or error back to the owner.
 */
package com.youku.phone.homecms.guide;

import android.content.Context;
import android.view.View;

import com.alibaba.fastjson.JSONObject;

public class LoginGuideBGBaseWrapper {
    protected Context mContext;
    protected View mContainer;
    protected WrapperCallback mCallback;

    protected JSONObject configData;
    public void init(Context context, View container, JSONObject configData){
        mContext = context;
        mContainer = container;
        this.configData = configData;
    }

    public void setCallBack(WrapperCallback wrapperCallback){
        mCallback = wrapperCallback;
    }
    public void release(){}

    public void show(){}

    public interface WrapperCallback{
        void success();
        void error();
    }
}
