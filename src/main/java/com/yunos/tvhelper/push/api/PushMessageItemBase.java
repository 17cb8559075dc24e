/*
 * Holds one push message as public string fields that all start empty, plus a receive time and a
 * read flag. QueryMovieId derives a numeric movie id from mAppUrl for movie-type messages. clone
 * returns a copy whose string fields are new String objects.
 */
package com.yunos.tvhelper.push.api;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 *
 * @see PushApiConstDefine
 */
public class PushMessageItemBase implements Cloneable {

    // 消息id
    public String mMsgId = new String("");

    public String mTitle = new String("");// 此条推送的名字
    public String mTicker = new String("");// ticker
    public String mText = new String("");// 推送的正文
    // Json格式的自定义key/value,默认为空
    public String mJsonExts = new String("");
    public String mUrl = new String("");// 跳转的URL
    public String mImageUrl = new String("");// 大图地址
    public String mSound = new String("");// 声音
    public String mOverType = new String("");// 默认为空

    // 跳转类型，取值见PushApiConstDefine
    public String mType = new String("");

    // app、game表示应用的包名
    public String mAppCode = new String("");

    // movie类型时含有id参数
    public String mAppUrl = new String("");

    // 过期时间
    public String mExpiretime = new String("");

    // 获取推送时间
    public long mTime = 0;

    // 是否已读过
    public boolean mbReadFlag = false;

    /**
     * 尝试从mAppUrl的id参数中获取电影id
     */
    public String QueryMovieId() {
        // The result stays empty on every failure: a non-movie type, a null mAppUrl, no id
        // parameter, a non-numeric id or a decode error.
        String aMovieId = "";
        // The type matches movie after trimming and ignoring case, so " Movie " qualifies.
        if (mType != null && mType.trim().equalsIgnoreCase(PushApiConstDefine.PUSHMSG_TYPE_MOVIE)) {
            if (mAppUrl != null) {
                String aMoveUrlSplit = null;
                int iBegin = -1;
                int iEnd = -1;
                try {
                    // Decoding first lets an escaped url still match. A malformed percent escape
                    // throws IllegalArgumentException, which is caught below and leaves the result
                    // empty.
                    String strDecoderUrl = URLDecoder.decode(mAppUrl, "utf-8");
                    // A "?id=" match wins, and "&id=" is searched only when there is none, so
                    // "a?id=1&id=2" yields 1.
                    iBegin = strDecoderUrl.indexOf("?id=");
                    if (iBegin < 0) {
                        iBegin = strDecoderUrl.indexOf("&id=");
                    }

                    if (iBegin >= 0) {
                        aMoveUrlSplit = strDecoderUrl.substring(iBegin, strDecoderUrl.length());
                        // Both markers are four characters long, so cutting "?id=".length() strips
                        // either one. For example, "detail?id=123&from=push" leaves
                        // "123&from=push".
                        aMoveUrlSplit = aMoveUrlSplit.substring("?id=".length(), aMoveUrlSplit.length());

                        // The id ends at the next '&', or else at the next '?'; with neither it
                        // runs to the end, so "123&from=push" gives "123".
                        iEnd = aMoveUrlSplit.indexOf("&");
                        if (iEnd < 0) {
                            iEnd = aMoveUrlSplit.indexOf("?");
                        }
                        if (iEnd < 0) {
                            aMovieId = aMoveUrlSplit;
                        } else {
                            aMoveUrlSplit = aMoveUrlSplit.substring(0, iEnd);
                            aMovieId = aMoveUrlSplit;
                        }
                        try {
                            // This only checks that the id parses as an int, and the string itself
                            // is returned, so "007" stays "007". An empty id or a value outside
                            // int range becomes empty.
                            Integer.parseInt(aMovieId);
                        } catch (NumberFormatException e) {
                            aMovieId = "";
                            e.printStackTrace();
                        }

                    }
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }

            }
        }
        return aMovieId;
    }

    @Override
    public PushMessageItemBase clone() throws CloneNotSupportedException {
        PushMessageItemBase aItemBase = null;
        // super.clone copies every field shallowly; the lines below give the copy its own String
        // instances and copy the two primitives again.
        aItemBase = (PushMessageItemBase) super.clone();
        if (aItemBase != null) {
            aItemBase.mMsgId = new String(mMsgId);
            aItemBase.mTitle = new String(mTitle);
            aItemBase.mTicker = new String(mTicker);
            aItemBase.mText = new String(mText);
            aItemBase.mJsonExts = new String(mJsonExts);
            aItemBase.mUrl = new String(mUrl);
            aItemBase.mImageUrl = new String(mImageUrl);
            aItemBase.mSound = new String(mSound);
            aItemBase.mOverType = new String(mOverType);
            aItemBase.mType = new String(mType);
            aItemBase.mAppCode = new String(mAppCode);
            aItemBase.mAppUrl = new String(mAppUrl);
            aItemBase.mExpiretime = new String(mExpiretime);
            aItemBase.mTime = mTime;
            aItemBase.mbReadFlag = mbReadFlag;
        }
        return aItemBase;
    }

}
