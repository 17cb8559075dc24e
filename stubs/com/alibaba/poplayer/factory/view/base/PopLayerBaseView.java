// Stub: stand-in for the maker's PopLayer SDK (not served): the view a layer shows, with the request it shows.
package com.alibaba.poplayer.factory.view.base;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.alibaba.poplayer.layermanager.PopRequest;

public class PopLayerBaseView extends FrameLayout {
    private PopRequest mPopRequest;

    public PopLayerBaseView(Context ctx) {
        super(ctx);
    }

    public PopLayerBaseView(Context ctx, AttributeSet attrs) {
        super(ctx, attrs);
    }

    public PopRequest getPopRequest() {
        return mPopRequest;
    }

    public void setPopRequest(PopRequest req) {
        mPopRequest = req;
    }
}
