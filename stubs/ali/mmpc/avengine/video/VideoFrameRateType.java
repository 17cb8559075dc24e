/* Stand-in for the audio/video engine's frame rates (stubs/). */
package ali.mmpc.avengine.video;

public enum VideoFrameRateType {
    fps5(5), fps10(10), fps15(15), fps20(20), fps25(25), fps30(30);

    private final int fps;

    VideoFrameRateType(int fps) {
        this.fps = fps;
    }

    public int getFps() {
        return fps;
    }
}
