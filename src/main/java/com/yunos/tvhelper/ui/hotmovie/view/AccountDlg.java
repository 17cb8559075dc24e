/*
 * Dialog that carries one arbitrary object, stored and returned unchanged through its tag
 * accessors.
 */
package com.yunos.tvhelper.ui.hotmovie.view;

import com.yunos.tvhelper.ui.app.dialog.AppDlg;

public class AccountDlg extends AppDlg{
    public Object mTagObj;

    public void setTagObj(Object obj){
        mTagObj = obj;
    }
    
    public Object getTagObj(){
        return mTagObj;
    }
}
