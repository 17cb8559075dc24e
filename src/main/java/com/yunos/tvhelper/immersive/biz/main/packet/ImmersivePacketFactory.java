/*
 * Maps a received immersive message type to a new, empty packet object, matching the type without
 * regard to case; the caller then fills the object with decode. Unknown types yield null. The type
 * setMedia maps to the response class, not the request class.
 */
package com.yunos.tvhelper.immersive.biz.main.packet;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class ImmersivePacketFactory {

    private String tag() {
        return LogEx.tag(this);
    }

    public static BaseImmersivePacket createRecvPacket(String msg) {

        // The message type must be non-empty; a null or empty string fails the assertion before
        // any match.
        AssertEx.logic(StrUtil.isValidStr(msg));

        if (msg.equalsIgnoreCase("videoInfo")) {
            return new ImmersivePacket_videoInfo();

        } else if (msg.equalsIgnoreCase("appState")) {
            return new ImmersivePacket_appState();

        } else if (msg.equalsIgnoreCase("setMedia")) {
            return new ImmersivePacket_setMediaResp();

        } else if (msg.equalsIgnoreCase("danmakuToggle")) {
            return new ImmersivePacket_danmakuToggle();
        }

        // Callers must handle null for any other type, for example playerAction or danmakuMsg,
        // which have no entry here.
        return null;
    }

}
