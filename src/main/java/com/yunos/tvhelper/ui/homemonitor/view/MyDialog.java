/*
 * Full-screen dialog built from the monitor login layout that reports its OK and cancel taps to a
 * LoginDialogListener. onCreate sets the content view. Each time the dialog starts, onStart pins
 * the window to the top centre, sizes it to the default display and wires the two buttons.
 * resetView repeats that window sizing so callers can apply it again while the dialog is showing.
 */
package com.yunos.tvhelper.ui.homemonitor.view;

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

import com.yunos.tvhelper.ui.homemonitor.R;

public class MyDialog extends Dialog {

	private Context mContext;
	private LoginDialogListener mLoginDialogListener;

	public MyDialog(Context context) {
		// The dialog uses the app's no-title dialog style; the Context is kept for the
		// WindowManager lookups.
		super(context, R.style.dialogNoTitleStyle);
		mContext = context;
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.monitor_login_dialog);
		Log.i("MyDialog", "onCreate()");
	}

	@Override
	protected void onStart() {
		super.onStart();
		Log.i("MyDialog", "onStart()");

		// Runs after onCreate, so the content view and its buttons exist; width and height are set
		// to the display's full pixel size.
		WindowManager m = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Display d = m.getDefaultDisplay();

		p.x = 0;
		p.y = 0;
		p.width = d.getWidth();
		p.height = d.getHeight();
		dialogWindow.setAttributes(p);

		// The listener field is read at tap time, so setLoginDialogListener may be called before
		// or after the dialog is shown; with no listener set, taps do nothing.
		TextView mOkView = (TextView)this.findViewById(R.id.dialog_ok_view);
		mOkView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoginDialogListener != null) {
					mLoginDialogListener.positiveListener();
				}
			}
		});

		TextView mCanelView = (TextView)this.findViewById(R.id.dialog_canel_view);
		mCanelView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mLoginDialogListener != null) {
					mLoginDialogListener.negativeListener();
				}
			}
		});
	}

	/**
	 * Applies the same top-centre, full-display window attributes as onStart.
	 */
	public void resetView() {
		WindowManager m = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		Window dialogWindow = this.getWindow();
		WindowManager.LayoutParams p = dialogWindow.getAttributes();
		dialogWindow.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
		Display d = m.getDefaultDisplay();

		p.x = 0;
		p.y = 0;
		p.width = d.getWidth();
		p.height = d.getHeight();
		dialogWindow.setAttributes(p);
	}

	public void setLoginDialogListener(LoginDialogListener listener) {
		mLoginDialogListener = listener;
	}

	public interface LoginDialogListener {
		public void positiveListener();
		public void negativeListener();
	}
}
