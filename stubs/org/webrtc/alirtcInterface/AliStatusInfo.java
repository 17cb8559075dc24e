/* Stand-in for the RTC SDK's participant status record (stubs/). */
package org.webrtc.alirtcInterface;

public class AliStatusInfo {
    public String user_id;
    public Status status = new Status();

    public static class Status {
        public boolean audio_disabled;
        public boolean video_disabled;
        public boolean in_call;
        public boolean in_background;
    }
}
