/*
 * Holds one bullet comment to be sent: its text, a JSON string of display properties, and the
 * video id and play position it belongs to. The JSON is either built from pos and color or passed
 * in as it is. Play info stays null and 0 until setPlayInfo is called, and DanmakuImpl sends
 * whatever values the bean holds.
 */
package com.yunos.tvhelper.ui.hotmovie.danmaku;

import com.alibaba.fastjson.JSONObject;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

public class DanmakuBean {
    
    private String mContent;
    private String mPropertis; // {"color":"#000000","pos":"top"}
    private String mVideoId;
    private int mPlayAt; // 初始为0
    
    /**
     * @param content 内容
     * @param pos 位置
     * @param color 弹幕颜色
     */
    public DanmakuBean(String content, String pos, String color) {
        AssertEx.logic(content != null);
        
        mContent = content;
        JSONObject props = new JSONObject();
        
        // Only values that pass the check are written: pos "top" with a null color gives
        // {"pos":"top"}, and passing neither gives {}.
        if (StrUtil.isValidStr(pos)) {
            props.put("pos", pos);
        }
        
        if (StrUtil.isValidStr(color)) {
            props.put("color", color);
        }
        
        mPropertis = props.toJSONString();
    }
    
    /**
     * Stores the properties string without any check, and content may be null here.
     */
    public DanmakuBean(String content, String properties) {
        mContent = content;
        mPropertis = properties;
    }
    
    public void setPlayInfo(String videoId, int playAt) {
        mVideoId = videoId;
        mPlayAt = playAt;
    }
    
    public String getVideoId() {
        return mVideoId;
    }
    
    public int getPlayAt() {
        return mPlayAt;
    }
    
    public String getContent() {
        return mContent;
    }
    
    public String getProperties() {
        return mPropertis;
    }
}
