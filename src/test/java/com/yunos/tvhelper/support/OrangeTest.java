/*
 * Checks that a value seeded into the config SDK's local store for a namespace, then surfaced by a
 * forced update check, is readable through the support API's raw config although nothing requested
 * that namespace before.
 */
package com.yunos.tvhelper.support;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;

import com.taobao.orange.OrangeConfig;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.api.OrangePublic.OrangeNamespace;
import com.yunos.tvhelper.support.api.SupportApiBu;
import com.yunos.tvhelper.support.api.ocfg.ORawCfg;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Orange keeps each namespace's online configs as the config SDK reports them. */
@RunWith(RobolectricTestRunner.class)
public class OrangeTest {
    @Test
    public void anUpdateIsKeptForANamespaceNotAskedForYet() {
        LegoApp.init2();
        // nothing at start asks for the common namespace
        OrangeNamespace ns = OrangeNamespace.COMMOM;
        // The value is written to the preferences file named "orange_" plus the namespace, and
        // commit() writes it synchronously, so it is in place before the forced check runs.
        RuntimeEnvironment.getApplication().getSharedPreferences("orange_" + ns.mNamespace, Context.MODE_PRIVATE)
                .edit().putString("greeting", "hello").commit();
        OrangeConfig.getInstance().forceCheckUpdate();
        // The main looper is drained so any callbacks posted by the update check have run before
        // the read.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("hello", SupportApiBu.api().orange().cfg(ns, ORawCfg.class).cfgs.get("greeting"));
    }
}
