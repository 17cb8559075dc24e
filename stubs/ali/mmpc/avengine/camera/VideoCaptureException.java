/* Stand-in for the audio/video engine's camera exception (stubs/). */
package ali.mmpc.avengine.camera;

public class VideoCaptureException extends Exception {
    private final VideoCaptureError error;

    public VideoCaptureException(VideoCaptureError error) {
        super(String.valueOf(error));
        this.error = error;
    }

    public VideoCaptureError getError() {
        return error;
    }
}
