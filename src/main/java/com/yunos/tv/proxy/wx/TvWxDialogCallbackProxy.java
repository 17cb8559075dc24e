/*
 * Base class for weex dialog callbacks: each hook defaults to doing nothing. isShowing and dismiss
 * act on the Dialog handed to onCreate.
 */
package com.yunos.tv.proxy.wx;

import android.app.Dialog;
import android.view.KeyEvent;

public class TvWxDialogCallbackProxy {

    protected Dialog mDialogInstance;

    /**
     * Until this is called, isShowing returns false and dismiss does nothing.
     */
    public void onCreate(Dialog dialogInstance){
        mDialogInstance = dialogInstance;
    }

    // 结果回调，请求/返回码/数据包
    public void onProxyResult(int requestCode, int code, Object data){}
    // 接管按键事件，返回boolean表示是否自己处理
    public boolean onKeyEent(KeyEvent event){return false;}
    // Dialog view对象被创建，还未show
    public void onViewCreated(){}
    // 渲染成功后的回调
    public void onRenderSuccess(int w, int h){}
    // Dialog被show，对应于onStart
    public void onStart(){}
    // Dialog被消失，对应于onStop
    public void onStop(){}

    public boolean isShowing(){
        if(mDialogInstance != null){
            return mDialogInstance.isShowing();
        }

        return false;
    }

    public void dismiss(){
        if(mDialogInstance != null){
            mDialogInstance.dismiss();
        }
    }
}
