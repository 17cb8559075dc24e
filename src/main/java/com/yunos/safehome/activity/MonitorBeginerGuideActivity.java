/*
 * Shows a paged beginner guide with one indicator image per page. GuideScrollLayout reports page
 * changes through OnViewChange, which moves the selection to the new indicator, and the current
 * page's indicator is the one left disabled. Both the back text and the start button call
 * MonitorController's UninitRMS before finishing. The start button also opens MonitorHomeActivity
 * and records the first entry through Util. Page-tracking events follow the create, resume, pause
 * and destroy callbacks.
 */
package com.yunos.safehome.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.safehome.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.tvhelper.ui.homemonitor.view.GuideScrollLayout;

public class MonitorBeginerGuideActivity extends Activity implements GuideScrollLayout.OnViewChangeListener{
  private String TAG = "MonitorBeginerGuideActivity";

  private TextView mTextBack;

  private GuideScrollLayout mScrollLayout;
  private ImageView[] mIndicatorViews;

  private int mViewCount;
  private int mCurSel;

  private Button startSafeHome;

  @Override
  public void onCreate(Bundle savedInstanceState){
    super.onCreate(savedInstanceState);
    setContentView(R.layout.monitor_activity_beginer_guide);
    UserTrackSafehome.onCreatePage("Phone_Help_Page");
    init();
  }

  private void init(){
    mScrollLayout = (GuideScrollLayout)findViewById(R.id.beginerguide_scrolllayout);
    LinearLayout indicatorLayout = (LinearLayout)findViewById(R.id.indicator_layout);

    // The indicator layout must hold at least as many children as there are guide pages, one
    // ImageView for each page in the same order.
    mViewCount = mScrollLayout.getChildCount();

    mIndicatorViews = new ImageView[mViewCount];

    for(int i = 0; i < mViewCount; i++){
      mIndicatorViews[i] = (ImageView)indicatorLayout.getChildAt(i);
      mIndicatorViews[i].setEnabled(true);
      mIndicatorViews[i].setTag(i);
    }

    mCurSel = 0;

    // Page 0 starts selected, so its indicator is the only disabled one.
    mIndicatorViews[mCurSel].setEnabled(false);

    mScrollLayout.setOnViewChangeListener(this);

    mTextBack = (TextView)findViewById(R.id.text_back);
    mTextBack.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        UserTrackSafehome.onButtonClick("Phone_Btn_Back");
        // Called before finishing, just as the start button does before leaving for the home
        // screen.
        MonitorController.getInstance().UninitRMS();
        finish();
      }
    });

    startSafeHome = (Button) findViewById(R.id.startsafehome);
    startSafeHome.setOnClickListener(new View.OnClickListener(){
      @Override
      public void onClick(View v) {
        Log.i(TAG, "goto home activity!");
        MonitorController.getInstance().UninitRMS();
        Intent intent = new Intent();
        intent.setClass(MonitorBeginerGuideActivity.this, MonitorHomeActivity.class);
        startActivity(intent);

        // Called after the home screen starts; MonitorWelcomeActivity checks this state through
        // Util.isFirstEnter to choose between the guide and home.
        Util.setFirstEnter(MonitorBeginerGuideActivity.this);

        MonitorBeginerGuideActivity.this.finish();
      }
    });

    // Also gives page 0's indicator the selected-state image, which setCurPoint otherwise sets
    // only on a page change.
    mIndicatorViews[mCurSel].setEnabled(false);
    mIndicatorViews[mCurSel].setImageResource(R.drawable.monitor_beginer_guide_indicator_f);
  }

  @Override
  public void OnViewChange(int view){
    setCurPoint(view);
  }

  @Override
  protected void onResume(){
    UserTrackSafehome.onResumePage("Phone_Help_Page");
    super.onResume();
  }

  @Override
  protected void onPause(){
    UserTrackSafehome.onPausePage("Phone_Help_Page");
    super.onPause();
  }

  @Override
  protected void onDestroy(){
    UserTrackSafehome.onDestroyPage("Phone_Help_Page");
    super.onDestroy();
  }
  private void setCurPoint(int index){
    // Ignores indexes outside the pages and the page already selected; with 3 pages, index 3 or -1
    // changes nothing.
    if(index<0 || index>mViewCount - 1 || mCurSel == index) {
      return;
    }
    // The old indicator goes back to the selector drawable and is enabled, and the new one gets
    // the selected image and is disabled.
    mIndicatorViews[mCurSel].setEnabled(true);
    mIndicatorViews[mCurSel].setImageResource(R.drawable.monitor_beginer_guide_indicator_selector);
    mIndicatorViews[index].setEnabled(false);
    mIndicatorViews[index].setImageResource(R.drawable.monitor_beginer_guide_indicator_f);
    mCurSel = index;
  }
}
