// Stub: stand-in for the maker's AliNN face-detection SDK (not served); no detection engine runs here.
package com.taobao.android.alinnkit.core;

public enum AliNNFlipType {
    FLIP_NONE, FLIP_X, FLIP_Y
}
