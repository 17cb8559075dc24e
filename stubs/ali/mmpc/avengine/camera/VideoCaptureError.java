/* Stand-in for the audio/video engine's camera errors (stubs/). */
package ali.mmpc.avengine.camera;

public enum VideoCaptureError { noCamera, openFailed, startPreviewFailed, unknown }
