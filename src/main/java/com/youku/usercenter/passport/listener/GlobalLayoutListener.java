/*
 * Watches layout passes of an activity's window and tells an IInputMethodShown callback when the
 * soft keyboard appears or disappears. Each onGlobalLayout starts a BackgroundTask: its
 * doInBackground measures the window through isInputMethodShown, and its onPostExecute compares
 * the result with the last reported state. The callback fires only when the state changes. The
 * stored flag starts false, so a first layout with the keyboard hidden reports nothing.
 */
package com.youku.usercenter.passport.listener;

import android.app.Activity;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.ViewTreeObserver;

import com.youku.usercenter.passport.task.BackgroundTask;
import com.youku.usercenter.passport.log.Logger;

public class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    private Activity activity;
    /**
     * Reused for every measurement; if reading the display fails, it keeps the values from the
     * last successful read, or the defaults of a fresh DisplayMetrics before any.
     */
    private DisplayMetrics displayMetrics;

    private IInputMethodShown inputMethodListener;
    /**
     * Last state reported to the listener; each new measurement is compared with it so repeated
     * layouts in the same state stay silent.
     */
    private boolean inputMethodShown;
    private Rect visibleFrame;

    public GlobalLayoutListener(Activity activity, IInputMethodShown inputMethodListener) {
        this.activity = activity;
        this.inputMethodListener = inputMethodListener;

        this.visibleFrame = new Rect();
        this.displayMetrics = new DisplayMetrics();
    }

    public interface IInputMethodShown {
        void onInputMethodShown();
        void onInputMethodHide();
    }

    private boolean isInputMethodShown() {
        try {
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        } catch (Exception e) {
            Logger.printError("error on getDisplayMetrics", e);
        }

        int screenHeight = displayMetrics.heightPixels;
        visibleFrame.setEmpty();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(visibleFrame);
        int visibleHeight = visibleFrame.height();

        // Tolerance of 15% of the visible height, truncated to an int.
        int heightDifference = (int)(visibleFrame.height() * 0.15f);

        // Height from the top of the visible frame to the bottom of the screen; something covering
        // the lower part makes it exceed the visible height by more than the tolerance. Example:
        // screen 1920, top 0, visible 1000 gives 1920 > 1000 + 150, so shown; visible 1920 gives
        // 1920 > 1920 + 288, so hidden.
        int diffHeight = screenHeight - visibleFrame.top;
        if (diffHeight > visibleHeight + heightDifference)
            return true;
        else
            return false;
    }

    @Override
    public void onGlobalLayout() {
        try {
            new BackgroundTask(null) {
                // Carries the measurement from checkInputMethodShown to applyInputMethodShown; the
                // returned string is always null and is only passed along.
                boolean shown = false;
                protected String checkInputMethodShown(String... strings) {
                    try {
                        shown = isInputMethodShown();
                    }catch (Exception e) {
                        Logger.printException(e);
                    }

                    return null;
                }

                protected void applyInputMethodShown(String s) {
                    // Notify and store the new state only on a transition, so the two callbacks
                    // alternate.
                    if (inputMethodShown != shown) {
                        if (shown) {
                            inputMethodListener.onInputMethodShown();
                        } else {
                            inputMethodListener.onInputMethodHide();
                        }

                        inputMethodShown = shown;
                    }
                }

                @Override
                protected Object doInBackground(Object[] objects) {
                    return checkInputMethodShown((String[])objects);
                }

                @Override
                protected void onPostExecute(Object o) {
                    applyInputMethodShown((String)o);
                }
            }.start();
        } catch (Exception e) {
            Logger.printException(e);
        }
    }
}
