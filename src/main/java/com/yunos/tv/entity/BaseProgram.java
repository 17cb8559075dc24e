package com.yunos.tv.entity;

/**
 * Marks the programme types the player and the history accept.
 */
public interface BaseProgram {
}
