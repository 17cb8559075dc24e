/*
 * Builds a sample AppInfo in code, clones it, and logs whether the clone matches the original,
 * showing both icon bitmaps in two image views. onCreate must set the layout before test runs,
 * because test looks up its views in that layout. drawableToBitmap rasterizes the launcher icon so
 * the AppInfo carries a Bitmap.
 */
package com.example.asidc_lib;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.widget.ImageView;

import com.taobao.speech.R;
import com.yunos.tv.appstore.idc.pojo.AppInfo;

public class MainActivity extends Activity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		
		// test always returns true, so this log line only marks that the whole sequence ran
		// without throwing.
		Log.d("tester", " ================== > " + test(this));
		
	}
	
	public boolean test(Context c) {
		AppInfo appInfo = new AppInfo("com.tester.test");
		appInfo.appName = "tester";
		appInfo.iconUrl = "http://.png";
		appInfo.versionName = "1.0";
		appInfo.versionCode = 10;
		appInfo.size = "31M";
		appInfo.status = 10;
		appInfo.setSortTime(11111111111L);
		appInfo.canRemove = true;
		appInfo.canShow = true;
		appInfo.attachedInfo = "aaaaaaaaaaaaa";
		
		// The icon is rendered into a fresh Bitmap, so the clone check also covers the iconBitmap
		// field.
		appInfo.iconBitmap = drawableToBitmap(c.getResources().getDrawable(R.drawable.ic_launcher));
		ImageView img1 = (ImageView)this.findViewById(com.yunos.safehome.R.style.SafeHome_Theme);
		
		ImageView img2 = (ImageView)this.findViewById(com.yunos.safehome.R.style.Animation);
		img1.setImageBitmap(appInfo.iconBitmap);
		
		AppInfo copy = null;
        try {
        	// Any CloneNotSupportedException is swallowed, leaving copy null for the checks below.
        	copy = (AppInfo)appInfo.clone();
        } catch (CloneNotSupportedException e) {
        }
        // Compares the string forms, so it reports true only if the two toString outputs match
        // character for character.
        Log.d("tester", " 1 ---------- > " + appInfo.toString().equals(copy.toString()));
		Log.d("tester", " 2 ---------- > " + appInfo.iconBitmap.equals(copy.iconBitmap));
		img2.setImageBitmap(copy.iconBitmap);
		return true;
	}
	
	public Bitmap drawableToBitmap(Drawable drawable) {
        int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Drawables with transparency get ARGB_8888 to keep alpha; opaque ones get RGB_565, which
        // halves memory, e.g. 48x48 is 4608 bytes instead of 9216. The intrinsic size must be
        // positive, because createBitmap rejects zero or negative dimensions.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888
                : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds are set to the bitmap's full size so the drawable fills the canvas rather than
        // drawing at its previous bounds.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
}
