/*
 * Creates SurfaceViews for remote video and keeps a registry of them by channel number.
 * updateRemoteVideoRender stores a view under a channel and getRemoteVideoRender reads it back.
 * Both lock the same SparseArray, so they can be called from different threads.
 */
package ali.mmpc.interfaces;

import android.content.Context;
import android.view.SurfaceView;

/**
 * Views the remote video is drawn into.
 */
public class VideoRender {
    /**
     * A software-rendered view for a remote-assistance screen.
     */
    public static SurfaceView createRemoteRenderSW_RA(Context ctx) {
        SurfaceView view = new SurfaceView(ctx);
        // Always drawn beneath media overlays, whereas in createRemoteRender the onTop argument
        // decides.
        view.setZOrderMediaOverlay(false);
        return view;
    }

    /**
     * Maps channel number to view; updating a channel again replaces its earlier view.
     */
    private static final android.util.SparseArray<SurfaceView> sRemoteRenders = new android.util.SparseArray<SurfaceView>();

    /**
     * A view for the remote video of a conference, over other surfaces when onTop.
     */
    public static SurfaceView createRemoteRender(Context ctx, ali.mmpc.avengine.video.VideoEncoderType codecType, boolean onTop)
            throws ali.mmpc.avengine.AvEngineException {
        // A null context fails early with AvEngineException; codecType plays no part in building
        // the view.
        if (ctx == null) {
            throw new ali.mmpc.avengine.AvEngineException("no context");
        }
        SurfaceView view = new SurfaceView(ctx);
        view.setZOrderMediaOverlay(onTop);
        return view;
    }

    /**
     * Makes view the one the remote video of channel is drawn into.
     */
    public static void updateRemoteVideoRender(int channel, SurfaceView view) throws ali.mmpc.avengine.AvEngineException {
        if (view == null) {
            throw new ali.mmpc.avengine.AvEngineException("no view for channel " + channel);
        }
        synchronized (sRemoteRenders) {
            sRemoteRenders.put(channel, view);
        }
    }

    /** The view the remote video of channel is drawn into, or null. */
    public static SurfaceView getRemoteVideoRender(int channel) {
        synchronized (sRemoteRenders) {
            // Returns null for a channel that was never registered.
            return sRemoteRenders.get(channel);
        }
    }
}
