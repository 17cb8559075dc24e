/*
 * Draws a steering-wheel bitmap turned by a settable angle, with a settable opacity. The
 * constructor loads the bitmap and sizes it against the screen's pixel dimensions. onDraw rotates
 * it about a pivot near the bottom of the screen. setRotate only stores the angle, so the caller
 * must invalidate the view afterwards to see the change.
 */
package com.yunos.tvhelper.remotemouse;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

import com.yunos.tvhelper.R;

public class RemoteDashView extends View {
	public final String TAG = "RemoteMouseActivity";
	private Paint  mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix mMatrix = new Matrix();	
	
	/**
	 * Overwritten in the constructor with half the screen width; onDraw uses x as both the wheel's
	 * horizontal centre and the pivot's x.
	 */
	float x = 160;
	float y = 100;

	Resources res = this.getResources();
	Bitmap auto_wheel;	
	int dis_width = 0;
	int dis_height = 0;
	private int wheel_width;
	private int wheel_height;

	float m_angle = 0;
	int  m_alpha = 255;
	
	public RemoteDashView(Context context, 
            AttributeSet attrs)          {
		super(context, attrs);
		this.setFocusable(true);
		
		BitmapDrawable bmpDraw = (BitmapDrawable)getResources().getDrawable(R.drawable.steer_wheel);
		auto_wheel = bmpDraw.getBitmap();
		wheel_width = auto_wheel.getWidth();
		wheel_height = auto_wheel.getHeight();

		//获取屏幕分辨率
		DisplayMetrics dm = getResources().getDisplayMetrics();
		dis_width = dm.widthPixels;
		dis_height = dm.heightPixels;
				
		// Integer division, so a 1080x1920 screen gives x = 540 and y = 960.
		x = dis_width / 2;
		y = dis_height / 2;
		
		mPaint.setAntiAlias(true);		 
	}
	
	public void setViewAlpha(int alpha) {
		m_alpha = alpha;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) //override父类的onDraw方法
	{
		super.onDraw(canvas);
		mPaint.setAlpha(m_alpha); 	//150transparent - 255opaque		
		// 以屏幕下方的点为中心旋转方向盘
		mMatrix.setRotate(m_angle, x, dis_height-dis_height/6);
		canvas.save();
		// setMatrix replaces the canvas transform instead of adding to it, and the save/restore
		// pair keeps this rotation off any later drawing.
		canvas.setMatrix(mMatrix);
		// The top edge sits two thirds of the bitmap's height above the screen bottom, so the
		// lower third is drawn off-screen: a 600-pixel-high wheel on a 1920 screen spans 1520 to
		// 2120.
		canvas.drawBitmap(auto_wheel,x-wheel_width/2, dis_height-wheel_height*2/3, mPaint);
		canvas.restore();
	}	
	
	public void setRotate(float angle) 
	{
		m_angle = angle;
	}

}
