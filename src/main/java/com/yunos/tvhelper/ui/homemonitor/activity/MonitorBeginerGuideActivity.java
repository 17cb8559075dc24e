/*
 * Shows the first-use guide as a row of swipeable pages. GuideScrollLayout reports page changes
 * through OnViewChange, which moves the selected indicator dot and shows the start button only on
 * the last page. Pressing start goes to MonitorDevListActivity if the user is already logged in.
 * Otherwise it opens the login UI and waits for a manual-login callback to go there. Both the back
 * button and the hand-off call MonitorController.UninitRMS before finishing.
 */
package com.yunos.tvhelper.ui.homemonitor.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.ui.homemonitor.R;
import com.yunos.tvhelper.ui.homemonitor.monitor.MonitorController;
import com.yunos.tvhelper.ui.homemonitor.utils.UserTrackSafehome;
import com.yunos.tvhelper.ui.homemonitor.utils.Util;
import com.yunos.tvhelper.ui.homemonitor.view.GuideScrollLayout;

public class MonitorBeginerGuideActivity extends Activity  implements
		GuideScrollLayout.OnViewChangeListener{
	private String TAG = "MonitorBeginerGuideActivity";
	
	private CTbLoginStatListener mLoginStatListener;
	private AcctPublic.ITbLogin mLoginManager;
	private GuideScrollLayout mScrollLayout;
	/**
	 * One dot per guide page, where dot i stands for page i. The single disabled dot marks the
	 * current page.
	 */
	private ImageView[] mIndicatorViews;
	private TextView mTextBack;
	private Button startSafeHome;
	private int mViewCount;
	private int mCurSel;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_activity_beginer_guide);
		// The caller's name is only logged and does not change how the screen behaves.
		String actiName = getIntent().getStringExtra("from_what_activity");
		if (actiName != null && MonitorDevListActivity.class.getSimpleName().equals(actiName)) {
			Log.i(TAG,"From :" + actiName + "action");
		}
		init();
	}
	
	//初始化
	private void init() {
		mScrollLayout = (GuideScrollLayout) findViewById(R.id.beginerguide_scrolllayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.indicator_layout);

		// The indicator layout must hold at least as many ImageView children as there are pages,
		// because dot i is read as child i of that layout.
		mViewCount = mScrollLayout.getChildCount();
		mIndicatorViews = new ImageView[mViewCount];
		for (int i = 0; i < mViewCount; i++) {
			mIndicatorViews[i] = (ImageView) linearLayout.getChildAt(i);
			mIndicatorViews[i].setEnabled(true);
			mIndicatorViews[i].setTag(i);
		}

		mCurSel = 0;
		mIndicatorViews[mCurSel].setEnabled(false);
		mScrollLayout.setOnViewChangeListener(this);
		
		 mTextBack = (TextView) findViewById(R.id.text_back);
		 mTextBack.setOnClickListener(new View.OnClickListener() {
	            @Override
	            public void onClick(View v) {
	                UserTrackSafehome.onButtonClick("Phone_Btn_Back");
	                MonitorController.getInstance().UninitRMS();
	                finish();
	            }
	        });
		
		startSafeHome = (Button)findViewById(R.id.startsafehome);
		startSafeHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// mLoginManager is only assigned further down in init, but a click can only arrive
				// after init returns, so it is set by then.
				if (mLoginManager.isLogined()) {
					startHomeMonitorActivity();
				} else {
					Log.e(TAG, "User don't login,start login ui ");
					// The outcome arrives later through CTbLoginStatListener, which opens the
					// device list on success.
					mLoginManager.showLoginUi(null);
				}
			}
		});
		mIndicatorViews[mCurSel].setEnabled(false);
		mIndicatorViews[mCurSel].setImageResource(R.drawable.monitor_beginer_guide_indicator_f);
		
		mLoginManager = AcctApiBu.api().tbLogin();
        mLoginStatListener = new CTbLoginStatListener();
        mLoginManager.registerLoginListener(mLoginStatListener);
	}

	@Override
	public void OnViewChange(int view) {
		setCurPoint(view);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		UserTrackSafehome.onResumePage(this, "Phone_Help_Page");
		super.onResume();
	}

	@Override
	protected void onPause() {
		UserTrackSafehome.onPausePage(this);
		super.onPause();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Pairs with the registration in init so the listener does not outlive this activity.
		mLoginManager.unregisterLoginListenerIf(mLoginStatListener);
		super.onDestroy();
	}
	
	//设置当前状态
	private void setCurPoint(int index) {
		// Out-of-range indices and the page already selected are ignored. With 3 pages, only 0, 1
		// and 2 pass, and a repeat of the current page is a no-op.
		if (index < 0 || index > mViewCount - 1 || mCurSel == index) {
			return;
		}

		// The start button is visible only on the last page. With 3 pages, index 2 shows it and
		// indices 0 and 1 hide it.
		if (index == mViewCount - 1) {
			if (startSafeHome != null) {
				startSafeHome.setVisibility(View.VISIBLE);
			}
		}else {
			if (startSafeHome != null) {
				startSafeHome.setVisibility(View.INVISIBLE);
			}
		}
		
		// Swaps the selection: the old dot goes back to enabled with the selector image, and the
		// new dot is disabled with the focused image.
		mIndicatorViews[mCurSel].setEnabled(true);
		mIndicatorViews[mCurSel].setImageResource(R.drawable.monitor_beginer_guide_indicator_selector);
		mIndicatorViews[index].setEnabled(false);
		mIndicatorViews[index].setImageResource(R.drawable.monitor_beginer_guide_indicator_f);
		mCurSel = index;
	}

	class CTbLoginStatListener implements AcctPublic.ITbLoginStatListener {
        @Override
        public void onTbLoginStatChanged(AcctPublic.TbLoginStatChangeReason emReason) {
            // Navigation happens only for a successful manual login. Any other reason, or a change
            // that leaves the user logged out, is just logged.
            if(mLoginManager.isLogined()&&(emReason== AcctPublic.TbLoginStatChangeReason.MANUAL_LOGIN)){
            	Log.d(TAG,"Login status changed ,login success");
            	startHomeMonitorActivity();
            } else {
            	Log.d(TAG,"Login status changed ,login fail");
            }
        }
    }

	private void startHomeMonitorActivity(){
		Log.i(TAG, "goto home activity!");
		// RMS is released, then the device list is opened. Util.setFirstEnter is then called; the
		// welcome screen consults Util.isFirstEnter to choose between this guide and the list.
		MonitorController.getInstance().UninitRMS();
		Intent intent = new Intent();
		intent.setClass(MonitorBeginerGuideActivity.this, MonitorDevListActivity.class);
		startActivity(intent);
		Util.setFirstEnter(MonitorBeginerGuideActivity.this);
		MonitorBeginerGuideActivity.this.finish();
	}
}
