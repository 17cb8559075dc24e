/*
 * Serializable holder of the ids that bind a recorded voice to one TV.
 */
package com.yunos.tvhelper.ui.trunk.tts.data;

import java.io.Serializable;

/**
 * Who a voice is recorded for: the TV's uuid and utdid (from the TV's QR code), the speaker's
 * gender as picked on the gender page, and the TV's vendor when known. Travels between the TTS
 * pages as the "bind_info" extra.
 */
public class TtsBindInfo implements Serializable {
    public String uuid;
    public String utdid;
    public String gender;
    public String vendor;

    @Override
    public String toString() {
        // Lists all four fields for logging; a field that is not set prints as null.
        return "[uuid: " + uuid + ", utdid: " + utdid + ", gender: " + gender + ", vendor: " + vendor + "]";
    }
}
