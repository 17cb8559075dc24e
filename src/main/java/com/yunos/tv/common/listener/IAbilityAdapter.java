/*
 * Supplies the player's capabilities to callers as a single string.
 */
package com.yunos.tv.common.listener;

/**
 * Tells what the device's player can do, as text.
 */
public interface IAbilityAdapter {
    String getAbility();
}
