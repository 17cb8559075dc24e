/*
 * Shared plumbing for the remote-control tests. loadBundles uses reflection on the app's bundle
 * manager to load the listed bundles the app lacks. It adds a stub remote-account bundle when none
 * exists and records everything it added in sLoaded. unloadBundles first drops the TV link, then
 * destroys exactly what sLoaded recorded, in reverse. Each test must call loadBundles before using
 * the APIs and unloadBundles afterwards. connect, waitForTv, event and tap build on waitFor, which
 * runs the main looper until a condition holds.
 */
package com.yunos.tvhelper.rc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.yunos.lego.LegoBundle;
import com.yunos.tvhelper.idc.api.IdcApiBu;
import com.yunos.tvhelper.media.MediaTestUtil;
import com.yunos.tvhelper.remoteaccount.api.IRacctApi;
import com.yunos.tvhelper.remoteaccount.api.RacctPublic;
import com.yunos.tvhelper.tvstandin.TvStandin;
import com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator.packet.IdcPacket_LoginReq;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared setup of the remote-control tests: bundles, the TV stand-in, waiting, touches. */
final class RcTestUtil {
    static final String TV_HOST = "127.0.0.1";

    /** The bundles the remote control needs, in lego_bundles.json order. */
    static final String[] BUNDLES = {
            "com.yunos.tvhelper.utils.UtilsBu",
            "com.yunos.tvhelper.support.api.SupportApiBu",
            "com.yunos.tvhelper.support.biz.SupportBizBu",
            "com.yunos.tvhelper.idc.api.IdcApiBu",
            "com.yunos.tvhelper.idc.biz.IdcBizBu",
            "com.yunos.tvhelper.remoteaccount.api.RacctApiBu",
            "com.yunos.tvhelper.immersive.api.ImmersiveApiBu",
            "com.yunos.tvhelper.immersive.biz.ImmersiveBizBu",
            "com.yunos.tvhelper.inputboost.api.IbApiBu",
            "com.yunos.tvhelper.inputboost.biz.IbBizBu",
            "com.yunos.tvhelper.asr.api.AsrApiBu",
            "com.yunos.tvhelper.asr.biz.AsrBizBu",
            "com.yunos.tvhelper.ui.dongle.rcs.api.RcsApiBu",
            "com.yunos.tvhelper.ui.dongle.rcs.biz.RcsBizBu",
            "com.yunos.tvhelper.ui.dongle.UiDongleBu",
            "com.yunos.tvhelper.ui.rc.UiRcBu",
    };

    private RcTestUtil() {
    }

    /** Runs the main looper, where socket results arrive, until cond holds (10 s at most). */
    static void waitFor(Callable<Boolean> cond) {
        MediaTestUtil.waitFor(cond);
    }

    private static Object bundleMgr() throws Exception {
        return MediaTestUtil.bundleMgr();
    }

    /**
     * Static and shared across tests. It holds only the bundles this class added, in load order,
     * so unloading leaves the app's own bundles alone and must run after each loadBundles.
     */
    private static final List<String> sLoaded = new ArrayList<>();
    private static final String RACCT_BIZ = "com.yunos.tvhelper.remoteaccount.biz.RacctBizBu";

    /** Test double of the remote-account bundle: no remote account. */
    static class NoRacct extends LegoBundle implements IRacctApi {
        @Override
        protected void onBundleCreate() {
        }

        @Override
        protected void onBundleDestroy() {
        }

        @Override
        public RacctPublic.IRacctObserver observer() {
            return null;
        }

        @Override
        public RacctPublic.IRacct racct() {
            return null;
        }

        @Override
        public boolean isObserverAvailable() {
            return false;
        }

        @Override
        public boolean isRacctAvailable() {
            return false;
        }
    }

    @SuppressWarnings("unchecked")
    /** Loads the bundles the app has not loaded yet, as the app does from lego_bundles.json. */
    static void loadBundles() {
        try {
            Object mgr = bundleMgr();
            Field f = mgr.getClass().getDeclaredField("mBundles");
            f.setAccessible(true);
            Map<?, ?> bundles = (Map<?, ?>) f.get(mgr);
            Method load = mgr.getClass().getDeclaredMethod("loadOneBundle", String.class);
            load.setAccessible(true);
            for (String cls : BUNDLES) {
                // Bundles the app has already loaded are skipped and never recorded, so they are
                // never destroyed here.
                if (!bundles.containsKey(cls)) {
                    load.invoke(mgr, cls);
                    // A class is recorded only if the load actually put it in the map; a load that
                    // fails silently leaves nothing to destroy.
                    if (bundles.containsKey(cls)) {
                        sLoaded.add(cls);
                    }
                }
            }
            // every screen (BaseActivity) asks the remote-account bundle; without it, one that
            // answers "not available"
            if (!bundles.containsKey(RACCT_BIZ)) {
                ((Map<String, Object>) bundles).put(RACCT_BIZ, new NoRacct());
                // The stub is also appended to the class list so the manager's ordered list
                // matches its map, and unloadBundles can remove it from both.
                Field lf = mgr.getClass().getDeclaredField("mBundleClsList");
                lf.setAccessible(true);
                ((List<String>) lf.get(mgr)).add(RACCT_BIZ);
                // Recorded last, so it is the first one unloaded.
                sLoaded.add(RACCT_BIZ);
            }
        } catch (Exception e) {
            // Reflection failures become an AssertionError, so the test fails in setup instead of
            // running half-loaded.
            throw new AssertionError(e);
        }
    }

    /** Destroys the bundles loadBundles loaded, in reverse order. */
    static void unloadBundles() {
        // as the app ends: the link goes first, and what lives with it
        if (IdcApiBu.api().idcComm().isEstablished()) {
            // The link is dropped before any bundle is destroyed, so nothing still linked outlives
            // its bundle.
            IdcApiBu.api().idcComm().disconnectIf();
        }
        // Delivers the disconnect callbacks while every bundle is still alive.
        shadowOf(Looper.getMainLooper()).idle();
        try {
            Object mgr = bundleMgr();
            Field f = mgr.getClass().getDeclaredField("mBundles");
            f.setAccessible(true);
            Map<?, ?> bundles = (Map<?, ?>) f.get(mgr);
            Field lf = mgr.getClass().getDeclaredField("mBundleClsList");
            lf.setAccessible(true);
            List<?> order = (List<?>) lf.get(mgr);
            // onBundleDestroy is protected on LegoBundle, so it is called through reflection.
            Method destroy = LegoBundle.class.getDeclaredMethod("onBundleDestroy");
            destroy.setAccessible(true);
            // Reverse load order destroys bundles that depend on others first. Removing each from
            // both map and list lets the next loadBundles load it anew.
            for (int i = sLoaded.size() - 1; i >= 0; --i) {
                String cls = sLoaded.get(i);
                Object b = bundles.remove(cls);
                order.remove(cls);
                if (null != b) {
                    destroy.invoke(b);
                }
            }
            sLoaded.clear();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Connects to the TV stand-in and waits for the link. */
    static void connect() {
        IdcApiBu.api().idcComm().connect(TV_HOST, TvStandin.COMM_PORT, IdcPacket_LoginReq.IdcLoginType.NORMAL);
        // connect only starts the link; this returns once the link is established, or fails after
        // waitFor's time limit.
        waitFor(() -> IdcApiBu.api().idcComm().isEstablished());
    }

    /** Waits until the TV printed a packet whose text holds every part. */
    static void waitForTv(final TvStandin tv, final String... parts) {
        // A match needs one single received text holding every part; parts spread over different
        // packets do not count. With no parts, any received text matches.
        waitFor(() -> {
            for (String text : tv.receivedText()) {
                boolean all = true;
                for (String p : parts) {
                    all &= text.contains(p);
                }
                if (all) {
                    return true;
                }
            }
            return false;
        });
    }

    static MotionEvent event(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both the current uptime and the meta state is 0, so each
        // call is stamped with the moment it is made.
        return MotionEvent.obtain(now, now, action, x, y, 0);
    }

    /** A finger pressing at (x, y) of the view, then lifting there. */
    static void tap(View v, float x, float y) {
        v.dispatchTouchEvent(event(MotionEvent.ACTION_DOWN, x, y));
        // Down and up go straight to the view at the same point with no move between them and no
        // looper run in between.
        v.dispatchTouchEvent(event(MotionEvent.ACTION_UP, x, y));
    }
}
