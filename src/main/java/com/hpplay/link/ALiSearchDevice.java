/*
 * Holds one process-wide OutSideCallBack and forwards mirror events and device queries to it.
 * getInstance lazily creates the single instance under a class lock. setOutSideCallBack must be
 * called first, because every forwarding method does nothing while no callback is set. The four
 * mirror notifications each invoke the callback on a new background thread, so they return at
 * once; any exception the callback throws is printed and swallowed.
 */
package com.hpplay.link;

import android.app.Activity;

/**
 * 监听设备
 *
 */
public class ALiSearchDevice {

    private OutSideCallBack mOutSideCallBack;
    private static ALiSearchDevice mALiSearchDevice;

    public synchronized static ALiSearchDevice getInstance() {
        if (mALiSearchDevice == null) {
            mALiSearchDevice = new ALiSearchDevice();
        }
        return mALiSearchDevice;
    }

    public void setOutSideCallBack(OutSideCallBack mOutSideCallBack) {
        this.mOutSideCallBack = mOutSideCallBack;
    }
    
    /**
     * Returns whatever the callback gives, or null when no callback is set or the callback throws.
     */
    public String getDeviceIp() {
        try {
            if (mOutSideCallBack != null) {
               return mOutSideCallBack.getDeviceIp();
            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return null;
    }

    public void startMirror() {
        // Each call gets its own thread, so two calls made close together may reach the callback
        // in either order.
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    if (mOutSideCallBack != null) {
                        mOutSideCallBack.mirrorStartAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void stopMirror() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    if (mOutSideCallBack != null) {
                        mOutSideCallBack.mirrorStopAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void failMirror() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    if (mOutSideCallBack != null) {
                        mOutSideCallBack.mirrorFailAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    public void successMirror() {
        new Thread(new Runnable() {
            
            @Override
            public void run() {
                try {
                    if (mOutSideCallBack != null) {
                        mOutSideCallBack.mirrorSuccessAction();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }
    
    /**
     * 判断是否提供监听回调，true为没有
     * @return
     */
    public boolean getOutSideCallBack() {
        return mOutSideCallBack == null;
    }

    /**
     * Unlike the mirror notifications, this runs on the caller's thread. The callback receives the
     * activity and an InSideCallBack whose onSetDeviceAdd can take a device address.
     */
    public void setSearchDevice(Activity activity, InSideCallBack mInsideCallBack) {
        try {
            if (mOutSideCallBack != null) {
                mOutSideCallBack.searchDevice(activity, mInsideCallBack);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
