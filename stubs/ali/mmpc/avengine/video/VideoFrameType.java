/* Stand-in for the audio/video engine's frame sizes (stubs/). */
package ali.mmpc.avengine.video;

public enum VideoFrameType {
    qcif(176, 144), qvga(320, 240), cif(352, 288), vga(640, 480), hd720p(1280, 720);

    public static class FrameSize {
        private final int width;
        private final int height;

        FrameSize(int width, int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private final FrameSize size;

    VideoFrameType(int width, int height) {
        size = new FrameSize(width, height);
    }

    public FrameSize getFrameSize() {
        return size;
    }
}
