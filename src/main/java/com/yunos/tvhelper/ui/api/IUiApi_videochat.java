/*
 * Declares the single call that opens the video chat screen from an activity.
 */
package com.yunos.tvhelper.ui.api;

import android.app.Activity;

public interface IUiApi_videochat {

    String bundle = "com.youku.phonevideochat.UiVideochatBu";


    /** 打开视频通话界面 **/
    void open(Activity fromAty);

}
