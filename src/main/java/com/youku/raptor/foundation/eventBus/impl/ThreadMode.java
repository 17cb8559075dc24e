/*
 * Chosen per subscription and read by EventBus.deliver; EventBus treats null as PostThread.
 */
package com.youku.raptor.foundation.eventBus.impl;

/**
 * Thread a subscriber is called on: the posting thread, the main thread, or a background thread.
 */
public enum ThreadMode {
    PostThread,
    MainThread,
    Async
}
