/*
 * Title bar button holding the flashlight on/off flag; toggle flips the flag and updateImg shows
 * the matching icon.
 */
package com.yunos.tvhelper.ui.trunk.titleelem;

import android.os.Bundle;
import android.view.View;

import com.yunos.tvhelper.ui.app.uielem.titleelem.TitleElem_imgbtn;
import com.yunos.tvhelper.ui.trunk.R;

/**
 * Flashlight switch of the QR code scanner. It only keeps and shows the on/off state; the page
 * turns the torch on or off from it.
 */
public class TitleElem_flashlight extends TitleElem_imgbtn {

    /**
     * Starts off, since a new boolean field is false.
     */
    private boolean mIsOn;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        updateImg();
    }

    public boolean isOn() {
        return mIsOn;
    }

    public void toggle() {
        mIsOn = !mIsOn;
        // The flag may change while the element has no view; the icon then catches up in
        // onViewCreated.
        if (stat().haveView()) {
            updateImg();
        }
    }

    private void updateImg() {
        setImg(mIsOn ? R.drawable.ic_flashlight_on : R.drawable.ic_flashlight_off);
    }
}
