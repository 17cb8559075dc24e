// Stub: stand-in for the maker's PopLayer SDK (not served): the config domains.
package com.alibaba.poplayer;

public class Domain {
    public static final int APP = 1;
    public static final int PAGE = 2;
    public static final int VIEW = 3;

    public static String toString(int domain) {
        switch (domain) {
            case APP: return "APP";
            case PAGE: return "PAGE";
            case VIEW: return "VIEW";
            default: return "UNKNOWN(" + domain + ")";
        }
    }
}
