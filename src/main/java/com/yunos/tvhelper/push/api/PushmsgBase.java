/*
 * Holds the fields common to every pushed message and the checks on them. checkValid requires an
 * id, id2, tick, a known type, a title and text; the subclasses call it first and then check their
 * own fields. equals compares the exact class and the id without regard to case. _getType maps the
 * type string through PushmsgType, and setUtProperties copies the type, id, title and text into a
 * Properties object.
 */
package com.yunos.tvhelper.push.api;

import android.support.annotation.NonNull;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import java.util.Properties;

public class PushmsgBase {
    // ===========================================================
    // Fields
    // ===========================================================

    public String id;
    public String id2;
    public String tick;
    // push-msg seen flag
    public boolean readFlag;

    public String type;
    public String title;
    public String text;

    // ===========================================================
    // Methods
    // ===========================================================

    private String tag() {
        return LogEx.tag(this);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();

        sb.append(getClass().getSimpleName());
        sb.append(" | ");
        sb.append(id);
        sb.append(", ");
        sb.append(id2);
        sb.append(", ");
        sb.append(tick);
        sb.append(", read ");
        sb.append(readFlag);
        sb.append(", ");
        sb.append(type);
        sb.append(", ");
        sb.append(title);
        sb.append(", ");
        sb.append(text);

        return sb.toString();
    }

    @Override
    public boolean equals(Object o) {
        // Equal means the same object, or the same exact class with ids that match ignoring case.
        // So a Pushmsg_url never equals a Pushmsg_movie with the same id, while ids "A1" and "a1"
        // on one class match.
        return null != o
                && (o == this || //
                o.getClass() == getClass() && //
                        id.equalsIgnoreCase(((PushmsgBase) o).id));
    }

    @NonNull
    public PushPublic.PushmsgType _getType() {
        // Fails its check when the type string names no PushmsgType, so it suits messages that
        // already passed checkValid.
        PushPublic.PushmsgType mt = PushPublic.PushmsgType.safeValueOf(type);
        AssertEx.logic(null != mt);
        return mt;
    }

    public boolean checkValid() {
        if (!StrUtil.isValidStr(id)) {
            LogEx.w(tag(), "invalid msg id");
            return false;
        }

        if (!StrUtil.isValidStr(id2)) {
            LogEx.w(tag(), "invalid msg id2");
            return false;
        }

        if (!StrUtil.isValidStr(tick)) {
            LogEx.w(tag(), "invalid msg tick");
            return false;
        }

        // The type is checked through safeValueOf, so "url" and "URL" both pass.
        if (null == PushPublic.PushmsgType.safeValueOf(type)) {
            LogEx.w(tag(), "invalid msg type");
            return false;
        }

        if (!StrUtil.isValidStr(title)) {
            LogEx.w(tag(), "invalid msg title");
            return false;
        }

        if (!StrUtil.isValidStr(text)) {
            LogEx.w(tag(), "invalid msg text");
            return false;
        }

        return true;
    }

    public void setUtProperties(Properties props) {
        AssertEx.logic(null != props);

        // The constant's name is stored, so a type string "movie" is written as MOVIE. Properties
        // throws NullPointerException on a null id, title or text.
        props.setProperty("msg_type", _getType().name());
        props.setProperty("msg_id", id);
        props.setProperty("msg_title", title);
        props.setProperty("msg_text", text);
    }
}
