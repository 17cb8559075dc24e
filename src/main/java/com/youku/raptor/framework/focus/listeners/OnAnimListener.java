/*
 * Callbacks fired at the start and the end of a focus animation.
 */
package com.youku.raptor.framework.focus.listeners;

/**
 * Hears a focus animation start and finish.
 */
public interface OnAnimListener {
    void onAnimStart();

    void onAnimFinish();
}
