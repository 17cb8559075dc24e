/*
 * A text view that clears all messages held by ProcessThirdParty whenever it is clicked.
 */
package com.yunos.tvhelper.view.titlebar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tvhelper.ProcessThirdParty;

public class TitleBarElem_clearPushMsg extends TextView {

    private String tag() {
        return LogEx.tag(this);
    }

    ///////////////////////////////////////////////////////////////////////////

    public TitleBarElem_clearPushMsg(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        constructor();
    }

    public TitleBarElem_clearPushMsg(Context context, AttributeSet attrs) {
        super(context, attrs);
        constructor();
    }

    public TitleBarElem_clearPushMsg(Context context) {
        super(context);
        constructor();
    }

    /**
     * The listener field is initialized before any constructor body runs, so it is already
     * non-null when attached here. Every constructor calls this method, so the click behavior
     * holds however the view is created.
     */
    private void constructor() {
        setOnClickListener(mClickListener);
    }

    ///////////////////////////////////////////////////////////////////////////

    private OnClickListener mClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ProcessThirdParty.getInstance().clearAllMsgs();
        }
    };

}
