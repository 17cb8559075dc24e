/* Stand-in for the audio/video engine's encoder kinds (stubs/). */
package ali.mmpc.avengine.video;

public enum VideoEncoderType {
    vp8(0), h264(1), h265(2);

    private final int id;

    VideoEncoderType(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public static VideoEncoderType from(int id) {
        for (VideoEncoderType t : values()) {
            if (t.id == id) {
                return t;
            }
        }
        return h264;
    }
}
