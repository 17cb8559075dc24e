/*
 * Stand-in for the responsive-layout library's device helper (maker's SDK, not served): this app
 * runs on phones, never on a car screen.
 */
package com.alibaba.responsive.util;

public class DeviceUtil {
    public static boolean isHwHiCar() {
        return false;
    }
}
