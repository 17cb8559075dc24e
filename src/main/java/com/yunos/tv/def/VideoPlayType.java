/*
 * Plain constants: none stands for no known kind, the other three for the programme kinds.
 */
package com.yunos.tv.def;

/**
 * Kind of programme as the player treats it: film, series, variety show.
 */
public enum VideoPlayType {
    none,
    dianying,
    dianshiju,
    zongyi
}
