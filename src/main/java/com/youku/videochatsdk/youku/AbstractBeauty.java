/*
 * Base for beauty and face-shaping processors that attach to the RTC engine as texture observers
 * and react to track changes. Subclasses supply the filter, position, beauty-name and teardown
 * controls.
 */
package com.youku.videochatsdk.youku;

import com.alivc.rtc.AliRtcEngine;
import com.youku.ai.biz.beauty.enums.BeautyNameEnums;
import com.youku.videochatsdk.videocall.VideoCall;

/**
 * 美颜美型抽象类，
 * 主要是设置处理各相关参数
 */
public abstract class AbstractBeauty implements AliRtcEngine.AliTextureObserver, VideoCall.OnTrackChangeListener {

    public abstract void setFilterOn(boolean filterOn);

    public abstract void setCPositionOn(boolean open);

    public abstract void setBeautyName(BeautyNameEnums beautyName);

    public abstract void destroy();

}
