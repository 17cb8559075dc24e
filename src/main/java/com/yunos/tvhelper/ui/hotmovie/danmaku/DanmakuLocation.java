/*
 * Three screen rectangles for the danmaku container, message and switcher.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import android.graphics.Rect;

public class DanmakuLocation {
    public Rect mContainerRect = new Rect();
    public Rect mMsgRect = new Rect();
    public Rect mSwitcherRect = new Rect();
}
