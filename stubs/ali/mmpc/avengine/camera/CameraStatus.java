/* Stand-in for the audio/video engine's camera states (stubs/): the local camera's last state is kept for the call setup response. */
package ali.mmpc.avengine.camera;

public enum CameraStatus {
    CLOSED, OPENED, CAPTURING, NO_CAMERA, OPEN_FAILED;

    private static volatile CameraStatus sLocal = CLOSED;

    static void setLocal(CameraStatus status) {
        sLocal = status;
    }

    /** The local camera's state (ordinal), as sent to a caller. */
    public static int getLocalStatus() {
        return sLocal.ordinal();
    }
}
