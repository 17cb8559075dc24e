/*
 * Title bar for web pages with left and right slots around a centred title; the slots are kept the
 * same width so the title stays centred. Once setCaller has supplied the activity, each enable
 * method inflates a button layout into a slot with that activity's inflater. It then attaches the
 * listener to the button view found by its id, not to the slot. The left slot can hold back and
 * close buttons and the right slot remote-control and search buttons; the default back listener
 * finishes the caller and the remote-control one starts RemoteControlActivity.
 */
package com.yunos.tvhelper.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.remotecontrol.RemoteControlActivity;

public class WebTitleBar extends LinearLayout {

    public WebTitleBar(Context context) {
        super(context);
    }

    public WebTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public WebTitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Looked up only after inflation completes, since the slots are child views defined in
        // this view's XML.
        mLContainer = (LinearLayout)findViewById(R.id.web_title_left);
        mRContainer = (LinearLayout)findViewById(R.id.web_title_right);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // force symmetrical layout
        if (changed) {
            // Widens the narrower slot to match, e.g. 90px and 150px both become at least 150px;
            // the new minimum applies on the next layout pass.
            int w = Math.max(mLContainer.getWidth(), mRContainer.getWidth());
            mLContainer.setMinimumWidth(w);
            mRContainer.setMinimumWidth(w);
        }
    }

    
    public void setCaller(Activity caller) {
        AssertEx.logic(caller != null);
        // setCaller works once only and must come before any enable method, since those all use
        // mCaller.
        AssertEx.logic(mCaller == null);
        mCaller = caller;
    }

    public void enableBackBtn() {        
        enableBackBtn(mBackListener);
    }
    
    public void enableBackBtn(View.OnClickListener listener) {
        AssertEx.logic(listener != null);
        mCaller.getLayoutInflater().inflate(R.layout.common_titlebar_back, mLContainer);
        // findViewById returns the first match in the slot, so if the back layout is inflated
        // twice only the first button gets the listener.
        mLContainer.findViewById(R.id.common_titlebar_back).setOnClickListener(listener);
    }
    
    public void enableRemoteControlBtn() {
        mCaller.getLayoutInflater().inflate(R.layout.common_titlebar_switchtorc, mRContainer);
        mRContainer.findViewById(R.id.common_titlebar_switchtorc).setOnClickListener(mSwitchToRcListener);
    }
    
    public void enalbeCloseBtn(View.OnClickListener listener) {
         mCaller.getLayoutInflater().inflate(R.layout.web_titlebar_close, mLContainer);
         mLContainer.findViewById(R.id.web_close).setOnClickListener(listener);
    }
    
    public void enalbeSearchBtn(View.OnClickListener listener) {
        mCaller.getLayoutInflater().inflate(R.layout.web_titlebar_search, mRContainer);
        mRContainer.findViewById(R.id.web_search_btn).setOnClickListener(listener);
    }
    
    public void setTitle(String title) {
        TextView text = (TextView)findViewById(R.id.web_titlebar_center);
        text.setText(title);
    }
    
    private LinearLayout mLContainer;
    private LinearLayout mRContainer;
    private Activity mCaller;
    
    private View.OnClickListener mBackListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mCaller.finish();
        }
    };
    
    private View.OnClickListener mSwitchToRcListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            mCaller.startActivity(new Intent(mCaller, RemoteControlActivity.class));
        }
    };
}
