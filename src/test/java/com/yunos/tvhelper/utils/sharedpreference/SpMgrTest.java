/*
 * Creates SecurityGuard if missing and a fresh SpMgr before each test, because encrypted entries
 * need the guard; teardown frees both in the reverse order. The tests write through SpMgr's
 * helpers and read back both through them and through the raw SharedPreferences to see what is
 * actually stored.
 */
package com.yunos.tvhelper.utils.sharedpreference;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.utils.securityguard.SecurityGuard;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The app's preference files: encrypted entries and the per-version file. */
@RunWith(RobolectricTestRunner.class)
public class SpMgrTest {

    @Before
    public void setUp() {
        if (!SecurityGuard.haveInst()) {
            SecurityGuard.createInst();
        }
        SpMgr.freeInstIf();
        SpMgr.createInst();
    }

    @After
    public void tearDown() {
        SpMgr.freeInstIf();
        SecurityGuard.freeInstIf();
    }

    @Test
    public void encryptedValueReadsBackAndIsNotStoredInPlain() {
        SpMgr sp = SpMgr.getInst();
        SharedPreferences.Editor e = sp.newForeverSpEditor();
        sp.putString(e, "session", "nick=alice", true);
        e.commit();

        assertEquals("nick=alice", sp.getString(sp.foreverSp(), "session", "", true));
        assertTrue(sp.containKey(sp.foreverSp(), "session", true));
        // Neither the plain key nor the plain value appears in the raw file, so both the name and
        // the value are stored in another form.
        assertFalse(sp.foreverSp().contains("session"));
        assertFalse(sp.foreverSp().getAll().containsValue("nick=alice"));

        sp.removeKey(sp.foreverSp(), "session", true);
        // After removal, the lookup returns the default passed in.
        assertEquals("gone", sp.getString(sp.foreverSp(), "session", "gone", true));
    }

    @Test
    public void plainAndEncryptedNamesDoNotMix() {
        SpMgr sp = SpMgr.getInst();
        SharedPreferences.Editor e = sp.newVersionSpEditor();
        sp.putString(e, "k", "plain", false);
        e.commit();

        assertEquals("plain", sp.getString(sp.versionSp(), "k", "", false));
        // The encrypted lookup of the same name misses the entry written plainly and gives the
        // default.
        assertEquals("none", sp.getString(sp.versionSp(), "k", "none", true));
    }

    @Test
    public void newVersionStartsWithEmptyVersionFileAndKeepsForeverFile() {
        Context ctx = LegoApp.ctx();
        SharedPreferences old = ctx.getSharedPreferences("tvhelper_ver_older", Context.MODE_PRIVATE);
        // Writes a file for an older version and names it under last_version_sp in the forever
        // file, then recreates SpMgr so that its start handles a version change.
        old.edit().putBoolean("is_first_run", false).commit();
        SpMgr.getInst().foreverSp().edit()
                .putString("last_version_sp", "tvhelper_ver_older")
                .putString("kept", "yes").commit();

        SpMgr.freeInstIf();
        SpMgr.createInst();

        // The file named as the last version is emptied and the forever file keeps its entry; the
        // new version file has no is_first_run, so the default true comes back.
        assertTrue(old.getAll().isEmpty());
        assertEquals("yes", SpMgr.getInst().foreverSp().getString("kept", ""));
        assertTrue(SpMgr.getInst().getBoolean(SpMgr.getInst().versionSp(), "is_first_run", true));
    }
}
