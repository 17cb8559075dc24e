/*
 * Helpers the media tests share: a polling wait that drives the Robolectric main looper, and
 * reflective access to the app's LegoBundleMgr. Through that access, tests load and unload the
 * app's bundles themselves. bundleMgr creates the single manager on first use, and ensureBundles
 * and unloadBundles both go through it. Bundles therefore load in the order callers list them, and
 * they stay loaded until unloadBundles runs.
 */
package com.yunos.tvhelper.media;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.concurrent.Callable;

/** Shared waiting and bundle loading of the media tests (the remote-control and link tests wait the same way). */
public final class MediaTestUtil {
    private MediaTestUtil() {
    }

    /** Runs the main looper, where socket and scan results arrive, until cond holds. */
    public static void waitFor(Callable<Boolean> cond) {
        // The deadline is ten seconds of wall-clock time; once it passes while cond is still
        // false, the assertion fails.
        long end = System.currentTimeMillis() + 10000;
        try {
            // cond is checked before the first idle, so a condition that already holds returns
            // without running the looper at all.
            while (!cond.call()) {
                assertTrue("timed out", System.currentTimeMillis() < end);
                // Work posted to the main looper runs only when the test idles it; the sleep gives
                // background threads, such as socket readers, time to post more.
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
        } catch (Exception e) {
            // Exceptions from cond or an interrupted sleep are wrapped as AssertionError; the
            // timeout's own AssertionError is an Error, not an Exception, so it passes through
            // unwrapped.
            throw new AssertionError(e);
        }
    }

    /** The app's bundle manager, made as the app makes it when there is none yet. */
    public static Object bundleMgr() throws Exception {
        Class<?> cls = Class.forName("com.yunos.lego.LegoBundleMgr");
        Method have = cls.getDeclaredMethod("haveInst");
        have.setAccessible(true);
        // An existing manager, with the bundles it already loaded, is reused; a new one is created
        // only when haveInst reports none.
        if (!(Boolean) have.invoke(null)) {
            Method create = cls.getDeclaredMethod("createInst");
            create.setAccessible(true);
            create.invoke(null);
        }
        Method get = cls.getDeclaredMethod("getInst");
        get.setAccessible(true);
        return get.invoke(null);
    }

    /** Loads each bundle (as lego_bundles.json lists it) unless the app already has it. */
    static void ensureBundles(String... classes) {
        try {
            Object mgr = bundleMgr();
            // mBundles is read as a map keyed by bundle class name, so a name already present is
            // skipped and a bundle listed twice, or across tests, loads once.
            Field f = mgr.getClass().getDeclaredField("mBundles");
            f.setAccessible(true);
            Map<?, ?> bundles = (Map<?, ?>) f.get(mgr);
            Method load = mgr.getClass().getDeclaredMethod("loadOneBundle", String.class);
            load.setAccessible(true);
            for (String cls : classes) {
                if (!bundles.containsKey(cls)) {
                    // Bundles load one at a time, in the order the arguments give them.
                    load.invoke(mgr, cls);
                }
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys every loaded bundle, last first, as the app does on exit. */
    static void unloadBundles() {
        try {
            Object mgr = bundleMgr();
            // unload is the manager's private teardown; any failure becomes an AssertionError that
            // fails the test.
            Method unload = mgr.getClass().getDeclaredMethod("unload");
            unload.setAccessible(true);
            unload.invoke(mgr);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }
}
