/* Stand-in for the RTC SDK's remote user record (stubs/). */
package com.alivc.rtc;

public class AliRtcRemoteUserInfo {
    private final String userID;
    private final String displayName;
    private AliRtcEngine.AliVideoCanvas cameraCanvas;
    private AliRtcEngine.AliVideoCanvas screenCanvas;

    public AliRtcRemoteUserInfo(String userID, String displayName) {
        this.userID = userID;
        this.displayName = displayName;
    }

    public String getUserID() { return userID; }
    public String getDisplayName() { return displayName; }
    public AliRtcEngine.AliVideoCanvas getCameraCanvas() { return cameraCanvas; }
    public void setCameraCanvas(AliRtcEngine.AliVideoCanvas canvas) { this.cameraCanvas = canvas; }
    public AliRtcEngine.AliVideoCanvas getScreenCanvas() { return screenCanvas; }
    public void setScreenCanvas(AliRtcEngine.AliVideoCanvas canvas) { this.screenCanvas = canvas; }
}
