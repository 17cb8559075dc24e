/*
 * Lays out a five-image screenshot guide around a caller-given point and shows it after a delay.
 * It decodes three images only to read their pixel sizes and converts a few dp spacings. Then,
 * from a Handler post, it chains addImageView calls on one ShotGuide at positions derived from the
 * click point and shows it. Touches outside the images do not dismiss the guide; only the
 * guide_iknow_selector button does.
 */
package com.yunos.tvhelper.ui.screenshot.guide;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.os.Handler;

import com.yunos.tvhelper.ui.screenshot.R;

public class ShotGuideManager {
    private ShotGuide mShootGuide;
    private Activity mActivity;
    private Point mClickPoint;

    /**
     * Instantiates a new Screen shoot guide manager class.
     *
     * @param activity   the activity
     * @param clickPoint the click point
     */
    public ShotGuideManager(Activity activity, Point clickPoint) {
        mShootGuide = new ShotGuide(activity);
        mActivity = activity;
        mClickPoint = clickPoint;
    }

    /**
     * Show.
     */
    public void show() {
        // Default delay of 10 ms.
        show(10);
    }

    /**
     * Show.
     *
     * @param delay the delay
     */
    public void show(int delay) {
        // decodeResource returns density-scaled pixels, matching the pixel margins ShotGuide
        // expects; each bitmap is recycled as soon as its size is read.
        final Bitmap btnShootBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.guide_shot_icon);
        final int btnShootHeight = btnShootBitmap.getHeight();
        final int btnShootWidth = btnShootBitmap.getWidth();
        btnShootBitmap.recycle();

        final Bitmap arrowBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.guide_arrow);
        final int arrowHeight = arrowBitmap.getHeight();
        arrowBitmap.recycle();

        final Bitmap btnIknowBitmap = BitmapFactory.decodeResource(mActivity.getResources(), R.mipmap.guide_iknow);
        final int btnIknowHeight = btnIknowBitmap.getHeight();
        btnIknowBitmap.recycle();

        final int lineMargin = ScreenUtils.dpToPx(mActivity, 20);

        final int marginMoreLeft = ScreenUtils.dpToPx(mActivity, 15);

        final int btnIknowWidth = ScreenUtils.dpToPx(mActivity, 40);
        // new Handler() binds to the calling thread's Looper, so show must run on a thread that
        // has one, such as the UI thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Positions follow getLp's sign rules, so a click point x or y of 0 centers that
                // image instead of pinning it to the edge. Example with click (100, 400), a 90x90
                // shot icon and a 200 px arrow: the arrow's top is 400 - 200 + 45 = 245, so its
                // bottom meets the icon's middle, and the top message sits at 200 px plus 20dp.
                mShootGuide.setEveryWhereTouchable(false)
                        // msg bottom
                        .addImageView(R.mipmap.guide_msg_2, mClickPoint.x + btnShootWidth / 3, mClickPoint.y + btnShootHeight - 10)
                                // shot btn
                        .addImageView(R.mipmap.guide_shot_icon, mClickPoint.x, mClickPoint.y)
                                // iknow
                        .addImageView(R.drawable.guide_iknow_selector, btnIknowWidth, mClickPoint.y - arrowHeight + lineMargin + btnIknowHeight)
                        .addImageView(R.mipmap.guide_arrow, mClickPoint.x + btnShootWidth - marginMoreLeft, mClickPoint.y - arrowHeight + btnShootHeight / 2)
                                // msg top
                        .addImageView(R.mipmap.guide_msg_1, ShotGuide.CENTER, mClickPoint.y - arrowHeight + lineMargin)
                        .show();
            }
        }, delay);

    }

    /**
     * Show with listener.
     *
     * @param delay            the delay
     * @param changedListener the changed listener
     */
    public void showWithListener(int delay, ShotGuide.OnGuideChangedListener changedListener) {
        // The listener is set before show so that onShowed reaches it.
        mShootGuide.setOnGuideChangedListener(changedListener);
        show(delay);
    }
}
