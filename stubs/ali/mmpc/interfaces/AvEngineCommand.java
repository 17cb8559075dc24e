/*
 * Stand-in for the audio/video engine's command set (stubs/): each command records the
 * arguments of its last run (the engine applies them to a running conference; the stand-in has
 * no media to apply them to). Returns 0.
 */
package ali.mmpc.interfaces;

import java.util.Arrays;

public enum AvEngineCommand {
    enableAudioSend,
    enableAudioReceive,
    enableVideoSend,
    enableVideoReceive,
    switchCamera,
    startRemoteRender,
    stopRemoteRender,
    enableAudioHighPriority,
    disableAudioHighPriority,
    enableAvEngineLog,
    setVideoRecvDropPackMode,
    startPlayingFileAsMicrophone,
    stopPlayingFileAsMicrophone,
    startRecordingMicrophone,
    stopRecordingMicrophone,
    startRecordingPlayout,
    stopRecordingPlayout;

    private volatile Object[] lastArgs;

    public int execute(Object... args) {
        lastArgs = args == null ? new Object[0] : args.clone();
        return 0;
    }

    /** The arguments of the last run, or null if it never ran. */
    public Object[] getLastArgs() {
        return lastArgs == null ? null : lastArgs.clone();
    }

    @Override
    public String toString() {
        return name() + (lastArgs == null ? "" : Arrays.toString(lastArgs));
    }
}
