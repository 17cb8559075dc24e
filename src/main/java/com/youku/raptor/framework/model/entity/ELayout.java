/*
 * Holds a rectangle of width, height and left and top margins, built from four numbers, another
 * layout or a comma-separated string. It counts as valid only when both sizes are positive and
 * both margins are non-negative.
 */
package com.youku.raptor.framework.model.entity;

import android.text.TextUtils;

/**
 * 组件布局基本信息描述的基类
 * 内部数据成员的值是相对于父组件(Module->Component->Item)的值
 * 宽高其中之一不大于0，或者边距其中之一为负数时，布局无效
 */

public class ELayout extends BaseEntity {

    public int width = 0; //组件的宽度

    public int height = 0; //组件的高度

    public int marginLeft = 0; //组件的左边距

    public int marginTop = 0; //组件的上边距

    public ELayout() {
    }

    /**
     * marginLeft,marginTop,width,height
     */
    public ELayout(int marginLeft, int marginTop, int width, int height) {
        this.marginLeft = marginLeft;
        this.marginTop = marginTop;
        this.width = width;
        this.height = height;
    }

    /**
     * A null source leaves all four fields at 0, which isValid rejects.
     */
    public ELayout(ELayout layout) {
        if (layout != null) {
            this.marginLeft = layout.marginLeft;
            this.marginTop = layout.marginTop;
            this.width = layout.width;
            this.height = layout.height;
        }
    }

    /**
     * width,height,marginLeft,marginTop
     * width和height必填
     * marginLeft和marginTop不填时，取默认值0
     */
    public ELayout(String sLayout) {
        // The order is width, height, marginLeft, marginTop. "300,200" gives a 300x200 layout with
        // zero margins, and a three-part string ignores its third part. A bad number stops parsing
        // where it occurs: "300,x" keeps width 300 and height 0.
        if (!TextUtils.isEmpty(sLayout)) {
            try {
                String[] items = sLayout.split(",");
                if (items.length >= 2) {
                    width = Integer.parseInt(items[0]);
                    height = Integer.parseInt(items[1]);

                    if (items.length >= 4) {
                        marginLeft = Integer.parseInt(items[2]);
                        marginTop = Integer.parseInt(items[3]);
                    }
                }
            } catch (NumberFormatException e) {
            }
        }
    }

    @Override
    public boolean isValid() {
        return (marginLeft >= 0 && marginTop >= 0 && width > 0 && height > 0);
    }

    @Override
    public boolean equals(Object o) {
        boolean result = false;
        if (this == o) {
            result = true;
        } else if (o != null && getClass() == o.getClass()) {
            ELayout layout = (ELayout) o;
            result = width == layout.width
                    && height == layout.height
                    && marginLeft == layout.marginLeft
                    && marginTop == layout.marginTop;
        }
        return result;
    }

    @Override
    public String toString() {
        // Prints width, height, marginLeft, marginTop, which is not the argument order of the
        // four-int constructor.
        return "[" + width + ", " + height + ", " + marginLeft + ", " + marginTop + "]";
    }
}
