/*
 * Shows a title-less login prompt whose OK and cancel views forward taps to an optional
 * LoginDialogListener. onStart stretches the window to the default display's size and pins it to
 * the top edge. resetView repeats that same sizing so callers can reapply it later. The listener
 * may be set before or after showing, because the click handlers read the field only when a tap
 * arrives.
 */
package com.yunos.safehome.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.yunos.safehome.R;

public class MyDialog extends Dialog{
	
	private Context mContext;
	private LoginDialogListener mLoginDialogListener;
	
	public MyDialog(Context context) {
		super(context,R.style.dialogNoTitleStyle);
		mContext = context;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.monitor_login_dialog);
		
		Log.i("MyDialog", "onCreate()");
	}
	
	
	/**
	 * Layout and click wiring happen here rather than in onCreate, so they are reapplied every
	 * time the dialog is shown; findViewById relies on the content view already set in onCreate.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		Log.i("MyDialog", "onStart()");
		
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);// 设置显示的位置
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		// Width and height come from the display's full pixel size, so with x and y at 0 and top
		// gravity the window covers the whole default display.
		lp.width = d.getWidth(); // 宽度
		lp.height = d.getHeight(); // 高度
		dialogWindow.setAttributes(lp);
		
		
        TextView okView = (TextView) findViewById(R.id.dialog_ok_view);
        okView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// With no listener set, a tap is simply ignored and the dialog stays open, since
            	// dismissing is left to the listener.
            	if(mLoginDialogListener!=null){
            		mLoginDialogListener.positiveListener();
            	}

            }
        });
        TextView canelView = (TextView) findViewById(R.id.dialog_canel_view);
        canelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	if(mLoginDialogListener!=null){
            		mLoginDialogListener.negativeListener();
            	}

            }
        });
        
	}

	
    /**
     * Same steps as in onStart; it does not touch the click listeners.
     */
    public void resetView() {
    	
		WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);// 设置显示的位置
		Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
		lp.x = 0; // 新位置X坐标
		lp.y = 0; // 新位置Y坐标
		lp.width = d.getWidth(); // 宽度
		lp.height = d.getHeight(); // 高度
		dialogWindow.setAttributes(lp);
    } 
       
    
    public void setLoginDialogListener(LoginDialogListener l){
    	mLoginDialogListener = l;
    }
	
	
	public interface LoginDialogListener{
		void positiveListener();
		void negativeListener();
	}
    
}
