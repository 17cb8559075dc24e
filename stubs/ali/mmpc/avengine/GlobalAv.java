/* Stand-in for the audio/video engine's global handles (stubs/): the audio engine keeps the last parameter string it was given. */
package ali.mmpc.avengine;

public class GlobalAv {
    public static class AudioEngine {
        private String mParam;

        public int setParam(String param) {
            mParam = param;
            return 0;
        }

        public String getParam() {
            return mParam;
        }
    }

    private static AudioEngine sAudioEngine;

    /** The audio engine of the running conference, or null when none runs. */
    public static synchronized AudioEngine getAudioEngine() {
        return sAudioEngine;
    }

    public static synchronized void setAudioEngine(AudioEngine engine) {
        sAudioEngine = engine;
    }
}
