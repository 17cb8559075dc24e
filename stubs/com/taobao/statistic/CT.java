// Stub: stand-in for the maker's TBS statistic SDK (not served): kinds of controls a click is on.
package com.taobao.statistic;

public enum CT {
    Button,
    ListItem,
    Image,
    Text,
    Other,
}
