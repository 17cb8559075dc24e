/*
 * Declares the contract between the player and a remote-control channel. ITvImmersiveProxy sends
 * query results, action results and state broadcasts out to connected clients, while
 * ImmersiveProxyListener receives their commands. The current implementation is held in a single
 * static field.
 */
package com.yunos.tv.proxy;

import android.content.Context;

import java.util.HashMap;

public class TvImmersiveProxy {
    public interface ITvImmersiveProxy {
        void init(Context context);

        //发查询结果到远程控制端
        void sendVideoInfo(final int cid, final HashMap<String, Object> videoInfo);
        //统一发送响应的结果到远程控制端
        void sendPlayerActionResult(final int cid, final int reqId, final int errCode);
        //统一发送设置视频的结果到远程控制端
        void sendSetMediaResult(final int cid, final int reqId, final String errMsg);
        //获取设备端视屏信息后 广播给远程控制端
        void broadcastVideoInfo(HashMap<String, Object> videoInfo);
        //改变视屏播放器状态 广播给远程控制端
        void broadcastAppState(final int state);
        boolean haveInst();
        /**
         * Attaches the listener that will receive the incoming commands declared in
         * ImmersiveProxyListener below.
         */
        public void registerImmersiveListener(ImmersiveProxyListener listener);
    }

    /**
     * Shared holder for the implementation; this class never assigns it, so callers must check for
     * null before use.
     */
    public static ITvImmersiveProxy stProxy;
    /**
     * 远程投屏控制命令的callback接口
     */
    public interface ImmersiveProxyListener {
        /**
         * Each incoming callback carries the client id and the request id, which the matching send
         * method of the proxy takes back as cid and reqId.
         */
        public void onReceivedDanmakuMsg(final int clientId, final int reqId, final String content);

        public void onReceivedDanmakuToggle(final int clientId, final int reqId, boolean flag);

        public void onReceivedVideoInfoRequest(final int clientId, final int reqId);

        public void onReceivedPlayerActionRequest(final int clientId, final int reqId, final int action, final int screen);

        public void onReceivedSetMediaRequest(final int clientId, final int reqId, final String mediaInfo);

        public void onReceivedItemInfoRequest(final int clientId, final int reqId);

        public void onClientStateChange(final int clientId, boolean connected);

        //参数：消息类型，消息内容
        public boolean onPreHandleMessage(int type, String content);
    }
}
