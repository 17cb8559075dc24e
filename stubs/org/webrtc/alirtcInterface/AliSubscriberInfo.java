/* Stand-in for the RTC SDK's subscriber record (stubs/). */
package org.webrtc.alirtcInterface;

public class AliSubscriberInfo {
    public String user_id;
    public String session;
    public int video_profile;
    public int audio_profile;
}
