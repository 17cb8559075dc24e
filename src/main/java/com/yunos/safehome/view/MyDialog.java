/*
 * A dialog with no title that shows the login layout, stretches its window to the full size of the
 * default display anchored at the top, and passes clicks on its two text views to a listener.
 * onCreate sets the content view, so the views exist by the time onStart looks them up, sizes the
 * window and wires the click handlers. resetView repeats only the window sizing so callers can
 * apply it again later. The listener is optional, and the click handlers never dismiss the dialog
 * themselves.
 */
package com.yunos.safehome.view;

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

public class MyDialog extends Dialog {
    /**
     * Kept to reach the WindowManager for the display size in onStart and resetView.
     */
    private Context mContext;
    /**
     * Null until setLoginDialogListener is called; each click checks it.
     */
    private LoginDialogListener mLoginDialogListener;

    public MyDialog(Context context) {
        super(context, R.style.dialogNoTitleStyle);
        mContext = context;
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.monitor_login_dialog);
        Log.i("MyDialog", "onCreate()");
    }
    
    @SuppressWarnings("deprecation")
    @Override
    protected void onStart() {
        super.onStart();
        Log.i("MyDialog", "onStart()");
        
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        // With top gravity and x and y at 0, the window sits at the top edge, and the display's
        // width and height below make it cover the screen.
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        // Display.getWidth and getHeight are deprecated, hence the SuppressWarnings on this
        // method.
        lp.width = d.getWidth(); // 宽度
        lp.height = d.getHeight(); // 高度
        dialogWindow.setAttributes(lp);
        
        // onStart runs on every show, so the handlers are attached again each time; they read the
        // listener field at click time, so a listener set after showing still gets the clicks.
        TextView okView = (TextView) findViewById(R.id.dialog_ok_view);  
        okView.setOnClickListener(new View.OnClickListener() {  
           @Override
           public void onClick(View v) {  
        	   if(null != mLoginDialogListener) {
        		   mLoginDialogListener.positiveListener();
        	   }
               
           }
        });
        
        
        TextView canelView = (TextView) findViewById(R.id.dialog_canel_view);  
        canelView.setOnClickListener(new View.OnClickListener() {  
           @Override
           public void onClick(View v) {  
               if(null != mLoginDialogListener) {
                   mLoginDialogListener.negativeListener();
               }
           }
        });
    }
    
    /** 重新设置对话框窗口的位置和大小（全屏）
     * 
     */
    @SuppressWarnings("deprecation")
    public void resetView() {
       
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        Display d = wm.getDefaultDisplay(); // 获取屏幕宽、高用
        lp.x = 0; // 新位置X坐标
        lp.y = 0; // 新位置Y坐标
        lp.width = d.getWidth(); // 宽度
        lp.height = d.getHeight(); // 高度
        dialogWindow.setAttributes(lp);
    }
    
    /** Interface definition for a callback to be invoked when a login dialog is 
     * selected(OK, Cancel).
     *
     */
    public interface LoginDialogListener {       
        /**
         * Called when dialog_ok_view is clicked.
         */
        void positiveListener();
        /**
         * Called when dialog_canel_view is clicked.
         */
        void negativeListener();
    }
    
    /** 设置LoginDialogListener
     * @param l
     */
    public void setLoginDialogListener(LoginDialogListener l) {
        // Passing null turns both buttons into no-ops.
        mLoginDialogListener = l;
    }
}
