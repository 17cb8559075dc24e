// Stub: first-frame callback of the maker's player (not served).
package com.youku.uplayer;

public interface OnRealVideoStartListener {
    void onRealVideoStart();
}
