// Stub: prepared callback of the maker's player (not served).
package com.youku.uplayer;

public interface OnPreparedListener {
    void onPrepared(MediaPlayerProxy mediaPlayerProxy);
}
