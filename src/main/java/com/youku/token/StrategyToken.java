package com.youku.token;

/**
 * Common parent of the token name lists (dimen, font, ...).
 */
public interface StrategyToken {
}
