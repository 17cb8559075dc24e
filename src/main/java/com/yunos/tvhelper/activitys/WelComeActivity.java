/*
 * Splash screen that logs the screen size and, 1.5 seconds after creation, opens
 * BeginerGuideActivity and finishes. If it is not the root of its task it finishes at once without
 * showing content, and it consumes every key event while shown.
 */
package com.yunos.tvhelper.activitys;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.R;
import com.yunos.tvhelper.activity.TvhelperActivity;

public class WelComeActivity extends TvhelperActivity {

    private Handler mHandler = new Handler();
    /**
     * Posted once from onCreate with a 1500 ms delay; it replaces this screen with the guide.
     */
    private Runnable mRunnable = new Runnable() {

        @Override
        public void run() {
            Intent intent = new Intent(WelComeActivity.this, BeginerGuideActivity.class);
            startActivity(intent);
            finish();
        }
    };

    private String tag(){
        return LogEx.tag(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        LogEx.e(this.getClass().getSimpleName() + "  getDefaultDisplay",
                "screenWidth=" + screenWidth + "; screenHeight=" + screenHeight);

        // only continue when this activity is the root of its task
        if(!isTaskRoot()){
            finish();
            return;
        }
        setContentView(R.layout.activity_wel_come);
        mHandler.postDelayed(this.mRunnable, 1500);
    }

    @Override
    public void onContentChanged(){
        super.onContentChanged();
        // Runs after setContentView installs the layout, so the monkey_flag view is hidden before
        // the screen is first shown.
        findViewById(R.id.monkey_flag).setVisibility(View.GONE);
    }

    @Override
    protected String getActivityNameForUsertrack(){
        return null;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event){
        // Returning true consumes every key, back included, so keys cannot dismiss the splash
        // before the timer fires.
        return true;
    }

}
