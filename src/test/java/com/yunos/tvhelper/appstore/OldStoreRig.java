/*
 * Builds and tears down the setting for Robolectric tests of the store screens. start runs an
 * AsStubServer and points the tvhelper.appstore.url property at it; connectTv adds a TvStandin on
 * loopback, a faked Wi-Fi connection and a bound UpnpService, then waits until AppstoreModule
 * holds the TV's system info. open and follow run activities through their lifecycle and record
 * each controller, so stop can destroy them newest first before it shuts the TV, DevMgr and the
 * store server down and clears the properties. start must run before connectTv and stop. waitFor
 * polls a condition while running the main looper.
 */
package com.yunos.tvhelper.appstore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;

import com.yunos.lib.tvhelperengine.appstore.AppstoreModule;
import com.yunos.lib.tvhelperengine.cling.upnp.UpnpService;
import com.yunos.lib.tvhelperengine.devmgr.DevMgr;
import com.yunos.tvhelper.tvstandin.TvStandin;

import asserver.AsStubServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.teleal.cling.standin.RendererStandin;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * The old program's store screens with their stand-ins: the store's HTTP API (AsStubServer, by
 * the setting tvhelper.appstore.url) and, on request, the TV (TvStandin, found by the old
 * engine's device manager through the DLNA renderer stand-in at this machine). Opens screens as
 * the program opens them and destroys them at the end, before the program ends.
 */
public final class OldStoreRig {
    /**
     * Controllers in the order their screens opened; stop walks them backwards, so a screen is
     * destroyed before the one that started it.
     */
    private final List<ActivityController<? extends Activity>> mCtrls = new ArrayList<>();
    public AsStubServer mStore;
    public TvStandin mTv;

    public void start() throws Exception {
        mStore = AsStubServer.start(0);
        // The property is set from url() after the server is up, so the code under test reaches
        // whatever port it opened.
        System.setProperty("tvhelper.appstore.url", mStore.url());
    }

    /** The phone joins the Wi-Fi; the old engine finds the TV and its app store module comes online. */
    public void connectTv() throws Exception {
        // The TV listens on loopback, on TvStandin's fixed communication and detection ports.
        mTv = new TvStandin("127.0.0.1", TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
        mTv.start();
        // Set before the UPnP service starts below, so discovery sees the loopback host from its
        // first search.
        System.setProperty(RendererStandin.HOST_PROP, "127.0.0.1");
        wifiAndUpnpService();
        DevMgr.getAdvancedDevMgrInterface().startUpnpService();
        // connectTv returns only once the app store module has the TV's system info, or fails when
        // waitFor's 15 seconds run out.
        waitFor("the TV's app store module", () -> null != AppstoreModule.getInst().getTvSystemInfo());
    }

    /** The phone is on Wi-Fi, and the system binds the old engine's UPnP service when asked to. */
    public static void wifiAndUpnpService() {
        Application app = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The same connected Wi-Fi info becomes both the Wi-Fi entry and the active network, so
        // code that checks either one sees Wi-Fi.
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        shadowOf(cm).setActiveNetworkInfo(wifi);
        // The binder of a created UpnpService is registered with the shadow application, so a
        // bindService call for that component receives it.
        UpnpService upnp = Robolectric.buildService(UpnpService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, UpnpService.class),
                upnp.onBind(new Intent(app, UpnpService.class)));
    }

    public void stop() {
        for (int i = mCtrls.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> ctrl = mCtrls.get(i);
            try {
                // Screens that already finished and were destroyed are skipped; the others are
                // finished and driven through pause, stop and destroy.
                if (!ctrl.get().isDestroyed()) {
                    ctrl.get().finish();
                    ctrl.pause().stop().destroy();
                }
            } catch (RuntimeException e) {
                // the screen already closed itself
            }
        }
        mCtrls.clear();
        // Runs the main-looper work the destroys posted, before the engine and servers it may
        // touch are shut down.
        ShadowLooper.idleMainLooper();
        // mTv is set only by connectTv, so DevMgr and the TV are torn down only when a TV was
        // connected.
        if (null != mTv) {
            DevMgr.destroy();
            mTv.stop();
            System.clearProperty(RendererStandin.HOST_PROP);
        }
        mStore.stop();
        System.clearProperty("tvhelper.appstore.url");
    }

    public <T extends Activity> T open(Class<T> cls, Intent intent) {
        // Makes the intent explicit for cls, so an intent taken from a started activity keeps its
        // extras but opens the requested class.
        intent.setClassName(RuntimeEnvironment.getApplication(), cls.getName());
        // setup runs create, start, postCreate and resume; visible then attaches the window so
        // views can be measured and clicked.
        ActivityController<T> ctrl = Robolectric.buildActivity(cls, intent).setup().visible();
        mCtrls.add(ctrl);
        // Lets up to one second of posted main-looper work run, so the screen's first loads begin
        // before the caller looks at it.
        idle();
        return ctrl.get();
    }

    /** Opens the screen {@code from} started last; it must be of class {@code expected}. */
    public <T extends Activity> T follow(Activity from, Class<T> expected) {
        // Takes the next recorded start intent of from; the class check below fails the test if
        // another screen was started.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen started from " + from.getClass().getSimpleName(), next);
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return open(expected, next);
    }

    public static void waitFor(String what, BooleanSupplier done) {
        // Each round advances the main looper's clock by 20 ms, checks the condition, then sleeps
        // 20 ms of real time so server and socket threads can move on; the deadline allows about
        // 375 such rounds.
        long end = System.currentTimeMillis() + 15000;
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            if (done.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // An interrupt ends the wait as a test failure rather than a checked exception.
                throw new AssertionError(e);
            }
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    public static void idle() {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    /** Lays a view out at phone size, so lists make their items. */
    public static void layout(View v) {
        // Exact 1080 by 1920 specs force a full measure and layout even when the view is not
        // attached to a real window.
        v.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        v.layout(0, 0, 1080, 1920);
    }
}
