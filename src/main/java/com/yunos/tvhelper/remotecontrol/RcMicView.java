/*
 * An ImageView for the remote control's microphone button. It shows or hides itself from what the
 * MicManager singleton reports about mic support. It also swaps its image to match a numeric mic
 * status by looking it up in the RcCommon.MicStatus table. Each constructor fetches the manager,
 * so the query methods work as soon as the view exists.
 */
package com.yunos.tvhelper.remotecontrol;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

public class RcMicView extends ImageView {

    private String tag() {
        return LogEx.tag(this);
    }


    public RcMicView(Context context) {
        super(context);
        initMoudel();
    }
    public RcMicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initMoudel();
    }
    public RcMicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initMoudel();
    }

    public void initMoudel(){
        mMicManger = MicManager.getInstance();
    }

    public void show(){
        setVisibility(View.VISIBLE);
    }

    public void hide(){
        setVisibility(View.GONE);
    }

    /**
     * Visibility follows only whether the TV app supports the mic; isTvSupportMic is not consulted
     * here.
     */
    public void updateVisibility(){
        if(isTvAppSupportMic()){
            setVisibility(View.VISIBLE);
        }else{
            setVisibility(View.GONE);
        }
    }

    public boolean isTvAppSupportMic(){
        return mMicManger.isTvAppSupportMic();
    }

    public boolean isTvSupportMic(){
        return mMicManger.isTvSupportMic();
    }

    /**
     * Scans MicStatus for the entry whose mValue equals status. With no match, idRes stays 0 and
     * the current image is kept rather than cleared.
     */
    public void update(int status){
        int idRes = 0;
        for (RcCommon.MicStatus objIter : RcCommon.MicStatus.values()) {
            if (objIter.mValue == status) {
                idRes = objIter.mResId;
                break;
            }
        }
        if(idRes != 0){
            setImageResource(idRes);
        }
    }

    private MicManager       mMicManger;

}
