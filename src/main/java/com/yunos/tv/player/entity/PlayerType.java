/*
 * Player choices. Each carries a fixed index, and getIndex is the number to store, not ordinal.
 */
package com.yunos.tv.player.entity;

/**
 * Which media player plays the videos; the index is the setting's stored value.
 */
public enum PlayerType {
    AUTO(0),
    SYSTEM(1),
    PRIVATE(2),
    SOFT(3);

    private final int index;

    PlayerType(int index) {
        this.index = index;
    }

    public int getIndex() {
        return index;
    }
}
