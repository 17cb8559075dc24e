/*
 * Mutable value holding one resolution entry, exposed read-only through RcPublic's IResolution
 * interface, with setters for the code that builds the entries.
 */
package com.yunos.tvhelper.ui.dongle.rcs.biz.packet;

import com.yunos.tvhelper.ui.dongle.rcs.api.RcsPublic;

/**
 * One output resolution the dongle supports: its value (the index in the dongle's list) and the
 * text the dongle gives for it.
 */
public class Resolution implements RcsPublic.IResolution {
    private int mResolution;
    private String mDes;

    @Override
    public int getResolution() {
        return mResolution;
    }

    public void setResolution(int resolution) {
        mResolution = resolution;
    }

    @Override
    public String getDes() {
        return mDes;
    }

    public void setDes(String des) {
        mDes = des;
    }

    /**
     * Example: value 2 with description "x" gives "2: x"; a null description prints as "2: null".
     */
    @Override
    public String toString() {
        return mResolution + ": " + mDes;
    }
}
