/* Stand-in for the RTC SDK's participant record (stubs/). */
package org.webrtc.alirtcInterface;

public class AliParticipantInfo {
    public String user_id;
    public String session;
}
