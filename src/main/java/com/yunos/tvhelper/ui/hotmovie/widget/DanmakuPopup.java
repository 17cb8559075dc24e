/*
 * Shows a full-screen transparent popup that hosts DanmakuGuideView and decides from touch
 * positions whether to forward a click and close. The constructor inflates the guide layout and
 * gives the view the same DanmakuLocation that is used for hit-testing. It routes the view's
 * touch-down events to checkTouchProcess, which tests the point against the container, switcher
 * and message rectangles.
 */
package com.yunos.tvhelper.ui.hotmovie.widget;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.hotmovie.R;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuGuideListener;
import com.yunos.tvhelper.ui.hotmovie.danmaku.DanmakuLocation;
import com.yunos.tvhelper.ui.hotmovie.view.DanmakuGuideView;

public class DanmakuPopup extends PopupWindow{

    private DanmakuGuideView mDanmakuView;
    /**
     * The guide view draws from this same object, so drawing and hit-testing share the same
     * rectangles.
     */
    private DanmakuLocation mLocation;
    /**
     * Optional; while it is null, touches on the targets still dismiss the popup without any
     * callback.
     */
    private DanmakuGuideListener mGuideClickListener;

    public void setGuideClickListener(DanmakuGuideListener l) {
        mGuideClickListener = l;
    }

    public DanmakuPopup(final Activity context, DanmakuLocation location) {
        super(context);
        mLocation = location;
        View view = context.getLayoutInflater().inflate(R.layout.layout_danmaku_guide, null);
        mDanmakuView = (DanmakuGuideView)view.findViewById(R.id.view_danmaku_guide);
        mDanmakuView.setDrawLocation(location);
        // Schedules a redraw with the location set just above.
        mDanmakuView.postInvalidate();
        mDanmakuView.setTouchListener(mListener);
        setContentView(view);

        setHeight(WindowManager.LayoutParams.MATCH_PARENT);
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setTouchable(true);
        // A fully transparent colour, so only the guide view's drawing is visible.
        ColorDrawable backgroundColor = new ColorDrawable(Color.argb(0x00, 0x00, 0x00, 0x00));
        setBackgroundDrawable(backgroundColor);
        update();
    }

    /**
     * Field initializers run before the constructor body, so this is already set when it is passed
     * to the view.
     */
    private DanmakuGuideView.TouchListener mListener = new DanmakuGuideView.TouchListener() {
        @Override
        public void onTouch(float x, float y) {
            LogEx.i("DanmakuPopup", "x:" + x + "y:" + y);
                checkTouchProcess(x, y);
        }
    };

    // Dismisses on a touch outside the container or on one of the guided targets
    public void checkTouchProcess(float x, float y) {
        // Dismissal is the default, which covers touches outside the container and a null
        // location.
        boolean shouldDismiss = true;
        int touchX = Math.round(x);
        int touchY = Math.round(y);
        // Coordinates are rounded to the nearest pixel before the containment tests; e.g. 99.5
        // becomes 100.
        if (mLocation != null && mLocation.mContainerRect.contains(touchX, touchY)) {
                // The switcher is tested first, so a point inside both the switcher and the
                // message counts as the switcher.
                if (mLocation.mSwitcherRect.contains(touchX, touchY)) {
                    if (mGuideClickListener != null) {
                        mGuideClickListener.onClickSwitcherView();
                    }
                } else if (mLocation.mMsgRect.contains(touchX, touchY)) {
                    if (mGuideClickListener != null) {
                        mGuideClickListener.onClickShowEditView();
                    }
                } else {
                    // A touch inside the container but on neither target keeps the popup open.
                    shouldDismiss = false;
                }
        }

        if (shouldDismiss) {
            dismiss();
        }
    }
}
