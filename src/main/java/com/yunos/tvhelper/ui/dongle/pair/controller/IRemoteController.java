/*
 * Contract for watching playback on a connected device: PlayCallBack hears play, connection and
 * snapshot changes, while getters expose the current message, snapshot and flags until destroy.
 */
package com.yunos.tvhelper.ui.dongle.pair.controller;

import com.yunos.tvhelper.immersive.api.ImmersivePublic;

public interface IRemoteController {

    public interface PlayCallBack {
        public void onPlayStateChange(boolean mIsPlay);
        public void onConnectStateChange(boolean mIsConnect);
        public void onPlaySnapshot();
    }

    public void setPlayCallBack(PlayCallBack callBack);

    public String getPlayMsg();

    public ImmersivePublic.ImmersivePlayerSnapshot getCurrentSnapShot();

    public boolean isConnect();

    public boolean isPlay();

    public void destroy();

}
