/*
 * Holds a style map for one value, letting subclasses shrink it during construction through
 * compact and reading an optional integer priority from it. Two instances are equal when they are
 * of the same class and their maps hold the same keys with values of the same class that compare
 * equal.
 */
package com.youku.style.vo;

import android.text.TextUtils;

import com.youku.style.StyleVisitor;

import java.io.Serializable;
import java.util.Map;

/**
 * 描述：对应某值的样式实体
 */
public abstract class StyleValue<STYLE extends Map> implements Serializable {

    public static final int DEFAULT_PRIORITY = 0;

    protected StyleVisitor<STYLE> visitor;

    protected STYLE style;

    public int priority = DEFAULT_PRIORITY;


    public StyleValue(STYLE style) {
        // The visitor wraps the map as passed in, so compact works on the uncompacted data.
        visitor = new StyleVisitor<>(style);
        //压缩样式数据，子类可重写 compact完成字段压缩
        this.style = compact(visitor);
        if (visitor.hasStyleTypedValue("priority", Integer.class)) {
            priority = visitor.getStyleIntValue("priority");
        }
    }

    /**
     * 压缩样式数据，子类可重写 compact完成字段压缩
     */
    protected STYLE compact(StyleVisitor<STYLE> visitor) {
        return visitor.getStyle();
    }

    public STYLE getStyle() {
        return style;
    }

    @Override
    public boolean equals(Object obj) {
        // Classes must match exactly, so a subclass instance never equals a parent instance.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Map style1 = ((StyleValue) obj).style;
        if (style == null && style1 == null) {
            return true;
        }
        if (style != null && style1 != null) {
            if (style1.size() != style.size()) {
                return false;
            }
            // Equal sizes plus this key check make the two key sets identical.
            for (Object key : style1.keySet()) {
                if (!style.containsKey(key)) {
                    return false;
                }
                Object ov1 = style1.get(key);
                Object ov2 = style.get(key);
                if (ov1 == ov2) {
                    continue;
                }
                if (ov1 == null || ov2 == null) {
                    return false;
                }
                // Integer 1 and Long 1 count as different here.
                if (ov1.getClass() != ov2.getClass()) {
                    return false;
                }
                if (ov1 instanceof String) {
                    if (!TextUtils.equals((String) ov1, (String) ov2)) {
                        return false;
                    }
                } else if (!ov1.equals(ov2)) {
                    return false;
                }
            }
        } else {
            return false;
        }
        return true;
    }
}
