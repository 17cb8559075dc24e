package com.youku.phonevideochat.vcListener;

import android.os.Bundle;

/** Hears a message handed between the video chat screens. */
public interface VCMessage {
    /**
     * Delivers a text message together with its sender and a Bundle of extras.
     */
    void vcMessage(String from, String message, Bundle bundle);
}
