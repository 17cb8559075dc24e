// Stub: stand-in for the maker's PopLayer SDK (not served): its log switches.
package com.alibaba.poplayer.utils;

public class PopLayerLog {
    public static boolean DEBUG = false;
    public static boolean THROW = false;
}
