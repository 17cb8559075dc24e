/*
 * Tests LegoBundleMgr against an instance of its own. setUp unloads and frees any existing
 * singleton, creates a new one and clears EVENTS, and tearDown unloads and frees it again. loadOne
 * calls the private loadOneBundle by reflection and throws the real cause, so the manager's
 * assertion errors surface as the test's exception. BundleA and BundleB append each lifecycle
 * callback to EVENTS, whose order the tests compare.
 */
package com.yunos.lego;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.StrUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The bundle manager's rules: create in list order, stop and destroy in reverse, skip what fails to load. */
@RunWith(RobolectricTestRunner.class)
public class LegoBundleMgrTest {
    /**
     * Static because the manager creates the bundle instances itself; setUp clears it before each
     * test.
     */
    static final List<String> EVENTS = new ArrayList<>();

    /**
     * Public, static and with an implicit no-arg constructor, so the manager can create it from
     * its class name.
     */
    public static class BundleA extends LegoBundle {
        @Override protected void onBundleCreate() { EVENTS.add("A.create"); }
        @Override protected void onBundleStop() { EVENTS.add("A.stop"); }
        @Override protected void onBundleDestroy() { EVENTS.add("A.destroy"); }
    }

    public static class BundleB extends LegoBundle {
        @Override protected void onBundleCreate() { EVENTS.add("B.create"); }
        @Override protected void onBundleStop() { EVENTS.add("B.stop"); }
        @Override protected void onBundleDestroy() { EVENTS.add("B.destroy"); }
    }

    private LegoBundleMgr mMgr;

    @Before
    public void setUp() {
        // MyApplication made the process-wide instance; these tests use one of their own.
        if (LegoBundleMgr.haveInst()) {
            LegoBundleMgr.getInst().unload();
            // Unload comes first so bundles are stopped and destroyed before the instance is
            // freed; createInst below would trip its assertion if an instance remained.
            LegoBundleMgr.freeInstIf();
        }
        LegoBundleMgr.createInst();
        mMgr = LegoBundleMgr.getInst();
        EVENTS.clear();
    }

    @After
    public void tearDown() {
        if (LegoBundleMgr.haveInst()) {
            LegoBundleMgr.getInst().unload();
            LegoBundleMgr.freeInstIf();
        }
    }

    /**
     * Loads one bundle by class name through the private loader, without the process's bundle
     * list.
     */
    private void loadOne(String cls) throws Exception {
        Method m = LegoBundleMgr.class.getDeclaredMethod("loadOneBundle", String.class);
        m.setAccessible(true);
        try {
            m.invoke(mMgr, cls);
        } catch (InvocationTargetException e) {
            // Unwrapping hands back what loadOneBundle itself threw, so the expected attribute can
            // match it.
            throw (Exception) e.getCause();
        }
    }

    @Test
    public void bundlesUnloadInReverseOrderAndFailuresAreSkipped() throws Exception {
        loadOne(BundleA.class.getName());
        // A missing class and String, which is not a LegoBundle, are skipped without throwing, so
        // loading goes on to B.
        loadOne("com.yunos.lego.NoSuchBundle");
        loadOne(String.class.getName());
        loadOne(BundleB.class.getName());
        assertTrue(mMgr.getBundle(BundleA.class.getName()) instanceof BundleA);

        mMgr.unload();

        // Creates follow load order, A then B. Unload runs every stop in reverse and then every
        // destroy in reverse, rather than stop-and-destroy one bundle at a time.
        assertEquals(Arrays.asList("A.create", "B.create", "B.stop", "A.stop", "B.destroy", "A.destroy"), EVENTS);
    }

    @Test
    public void aProcessWithoutItsOwnListLoadsTheDefaultList() throws Exception {
        // Robolectric's process is named after the package, which lego_bundles.json doesn't list.
        String json = StrUtil.readStringFromAssets(LegoApp.ctx(), "lego_bundles.json");
        // The expected classes come from the default_proc array of the lego_bundles.json asset.
        List<String> defaults = JSON.parseObject(json).getJSONArray("default_proc").toJavaList(String.class);

        // init2 loads into the instance made in setUp, and each default class must then be found
        // under its own name.
        LegoApp.init2();

        for (String cls : defaults) {
            assertEquals(cls, mMgr.getBundle(cls).getClass().getName());
        }
    }

    @Test(expected = AssertEx.AssertError.class)
    public void aBundleListedTwiceTripsTheAssertion() throws Exception {
        loadOne(BundleA.class.getName());
        // The second load of the same class name trips AssertEx, which the expected attribute
        // catches.
        loadOne(BundleA.class.getName());
    }

    @Test
    public void createTwiceTripsAndFreeClearsTheInstance() {
        boolean tripped = false;
        try {
            // setUp already created an instance, so this call trips the assertion and leaves the
            // existing one in place.
            LegoBundleMgr.createInst();
        } catch (AssertEx.AssertError e) {
            tripped = true;
        }
        assertTrue(tripped);
        assertSame(mMgr, LegoBundleMgr.getInst());
        LegoBundleMgr.freeInstIf();
        assertFalse(LegoBundleMgr.haveInst());
    }
}
