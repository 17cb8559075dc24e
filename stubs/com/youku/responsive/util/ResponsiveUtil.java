/*
 * Stand-in for Youku's responsive-layout helper (maker's library, not served): phones lay out
 * in portrait only.
 */
package com.youku.responsive.util;

public class ResponsiveUtil {
    public static boolean isSupportResponsiveLayout() {
        return false;
    }
}
