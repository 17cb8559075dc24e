/*
 * Classifies a ProgramRBO by its show category code, and in one case also by its show_from value;
 * every check treats a null program as false.
 */
package com.yunos.tv.utils;

import com.yunos.tv.entity.ProgramRBO;

public class VideoTypeUtils {
    /**
     * 综艺
     */
    public static boolean isZongyi(ProgramRBO v) {
        // Category 5 counts only when both the general and the around sequence lists are
        // non-empty.
        if (v != null && v.getShow_showCategory() == 5) {
            return v.getVideoSequenceRBO_GENERAL() != null && v.getVideoSequenceRBO_GENERAL().size() > 0 && v.getVideoSequenceRBO_AROUND() != null && v.getVideoSequenceRBO_AROUND().size() > 0;
        }
        return false;
    }

    /**
     * 动漫
     */
    public static boolean isCartoon(ProgramRBO v) {
        if (v != null && v.getShow_showCategory() == 3) {
            return true;
        }
        return false;
    }

    /**
     * 电影
     */
    public static boolean isDianying(ProgramRBO v) {
        return v != null && isDianying(v.getShow_showCategory());
    }

    // show_from为12且分类为7时，判定为剧集
    public static boolean isDianshiju(ProgramRBO v) {
        if (v != null && v.getShow_from() == 12 && v.getShow_showCategory() == 7) {
            return true;
        }
        // Otherwise category 2 alone qualifies.
        return v != null && isDianshiju(v.getShow_showCategory());
    }

    /**
     * 少儿
     */
    public static boolean isChild(ProgramRBO v) {
        return v != null && isChild(v.getShow_showCategory());
    }

    public static boolean isOthers(ProgramRBO v) {
        // Only these three kinds are excluded, so a program of category 3 or 19 also counts as
        // others.
        return v != null && !isZongyi(v) && !isDianshiju(v) && !isDianying(v);
    }

    public static boolean isDianying(int cate) {
        return cate == 1;
    }

    public static boolean isDianshiju(int cate) {
        return cate == 2;
    }

    public static boolean isChild(int cate) {
        return cate == 19;
    }
}
