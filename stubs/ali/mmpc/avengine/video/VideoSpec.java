/* Stand-in for the audio/video engine's video spec (stubs/). */
package ali.mmpc.avengine.video;

public class VideoSpec {
    public VideoFrameType frameType = VideoFrameType.qvga;
    public VideoFrameRateType frameRate = VideoFrameRateType.fps15;
}
