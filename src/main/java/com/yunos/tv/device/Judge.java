/*
 * Yes/no capability checks an implementation answers for the current device, covering bitmap
 * format, GIF support and video display options.
 */
package com.yunos.tv.device;

/**
 * What the device can do, decided per device model.
 */
public interface Judge {
    boolean isBitmapRgb565();

    boolean isMagicBoxByChannelId();

    boolean isSupportCardVideo();

    boolean isSupportGif();

    boolean isSupportVideoFloat();
}
