package com.yunos.tvhelper.media;

import static com.yunos.tvhelper.media.MediaTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.yunos.tvhelper.appstore.OldStoreRig;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.lib.tvhelperengine.util.profile;
import com.yunos.tvhelper.mediacontrol.TVProjectionPlayer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.teleal.cling.standin.RendererStandin;
import org.teleal.cling.support.model.TransportState;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * Projection over UPnP/DLNA: the device manager finds the TV's renderer (the stand-in the
 * setting names) through the UPnP service, and the projection player hands it the media and
 * plays it; the renderer's state comes back as an event.
 */
@RunWith(RobolectricTestRunner.class)
public class DlnaProjectionTest {
    /**
     * Callbacks as "type:ok" plus ":obj" when an object came with them, for example
     * SET_MULTIMEDIAURI_ACTION followed by ":true".
     */
    private final List<String> mResults = new ArrayList<>();

    @Before
    public void setUp() {
        // Cleared again in tearDown so the host setting does not carry over into other tests in
        // the same JVM.
        System.setProperty(RendererStandin.HOST_PROP, "127.0.0.1");
        OldStoreRig.wifiAndUpnpService();
        // TVHelperEngine makes the profile before the device manager starts
        profile.createInstance();
        DevMgr.init(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        DevMgr.destroy();
        profile.releaseInstance();
        System.clearProperty(RendererStandin.HOST_PROP);
    }

    @Test
    public void rendererFoundOverUpnpPlaysTheProjectedImage() {
        DevMgr.getAdvancedDevMgrInterface().startUpnpService();
        // Discovery is asynchronous; the first device found is taken as the projection target.
        waitFor(() -> DevMgr.getAdvancedDevMgrInterface().getCount() > 0);
        DevMgr.getAdvancedDevMgrInterface().setProjectionDevice(DevMgr.getAdvancedDevMgrInterface().getItem(0));

        TVProjectionPlayer player = new TVProjectionPlayer(RuntimeEnvironment.getApplication());
        player.setCallBack((type, ok, err, obj) -> mResults.add(type + ":" + ok + (obj != null ? ":" + obj : "")));
        player.setTVMode(true);
        String uri = "http://127.0.0.1:8192/image-item-1";
        assertTrue(player.setMultimediaURI(uri, null, TVProjectionPlayer.MEDIATYPEID_IMAGE));
        // Advances the main looper 600 ms so work it has delayed is run before waitFor starts
        // polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitFor(() -> mResults.contains(TVProjectionPlayer.SET_MULTIMEDIAURI_ACTION + ":true"));

        player.play();
        // PLAYING arrives as the object of a SYNCHRONIZATION_STATUS callback, which is how the
        // renderer's state comes back.
        waitFor(() -> mResults.contains(TVProjectionPlayer.SYNCHRONIZATION_STATUS + ":true:" + TransportState.PLAYING));

        RendererStandin tv = (RendererStandin) DevMgr.getAdvancedDevMgrInterface().getProjectionDevice().getDLNADevice();
        assertEquals(TransportState.PLAYING, tv.getState());
        assertTrue(tv.actionLog().contains("SetAVTransportURI " + uri));
        player.destroy();
    }
}
