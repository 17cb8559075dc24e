/*
 * Plain keypad layout. It inflates the extra keys into the general keys view's "more" container
 * and forwards five-way pad presses to RcUtil as separate down and up events, ignoring clicks.
 */
package com.yunos.tvhelper.ui.rc.main.rcpad;

import android.content.Context;
import android.util.AttributeSet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ui.rc.R;
import com.yunos.tvhelper.ui.rc.main.RcCommon;
import com.yunos.tvhelper.ui.rc.main.RcUtil;
import com.yunos.tvhelper.ui.rc.main.view.RcFivewayImg;
import com.yunos.tvhelper.ui.rc.main.view.RcGeneralKeysView;

public class KeypadView extends BaseRcPadView {

    private String tag() {
        return LogEx.tag(this);
    }

    public KeypadView(Context context) {
        super(context);
        constructor();
    }

    public KeypadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public KeypadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        constructor();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        RcGeneralKeysView generalKeysContainer = (RcGeneralKeysView) findViewById(R.id.rc_general_keys);
        // Inflating with the more container as root attaches the extra keys directly inside it.
        inflate(getContext(), R.layout.rc_keypad_more, generalKeysContainer.getMoreContainer());

        ((RcFivewayImg) findViewById(R.id.rc_keypad_fiveway)).setKeyEventListener(mKeyListener);
    }

    private void constructor() {
    }

    private RcCommon.IRcKeyEventListener mKeyListener = new RcCommon.IRcKeyEventListener() {
        // Clicks are ignored because the down and up events already send the whole press.
        @Override
        public void onKeyClick(int id) {
        }

        @Override
        public void onKeyDown(int id) {
            // Key down and key up differ only in the second argument, so each press becomes a
            // down/up pair.
            RcUtil.getInst().sendKeyEventIf(id, true, true);
        }

        @Override
        public void onKeyUp(int id) {
            RcUtil.getInst().sendKeyEventIf(id, false, true);
        }
    };

}
