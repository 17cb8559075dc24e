/*
 * Checks that remote assistance still works when no relay exists. After LegoApp.init2 the MMP
 * module reports no need to init and RelayMgr holds no instance. Opening the entry from a
 * BaseActivity must still start WindVaneActivity on the guide page. The phone-state permission is
 * granted up front, so the entry goes on to the guide instead of stopping at a permission request.
 */
package com.yunos.tvhelper.ui.remoteassistant;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.support.biz.relay.RelayMgr;
import com.yunos.tvhelper.ui.app.activity.BaseActivity;
import com.yunos.tvhelper.ui.h5.activity.WindVaneActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Remote assistance as the program itself is set up: MyApplication turns no MMP module on, so the
 * relay is never created; the remote assistance entry still asks for the phone permission and
 * then opens its guide page.
 */
@RunWith(RobolectricTestRunner.class)
public class RemoteAssistNoRelayTest {

    @Before
    public void setUp() {
        LegoApp.init2();
    }

    @Test
    public void withoutTheRelayTheEntryOpensTheGuide() {
        assertFalse(LegoApp.mstat("MMP").mNeedInit);
        assertFalse(RelayMgr.haveInst());

        // Granted before the entry is opened, since the entry asks for this permission first.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        new UiRemoteAssistantBu().open(host);

        Intent guide = shadowOf(host).getNextStartedActivity();
        assertNotNull("no guide opened", guide);
        assertEquals(WindVaneActivity.class.getName(), guide.getComponent().getClassName());
        // The page address travels in the "opt" extra as a UiH5Opt, and only its ending is
        // compared.
        assertTrue(((com.yunos.tvhelper.ui.api.UiH5Public.UiH5Opt) guide.getSerializableExtra("opt")).mUrl.endsWith("remotehelp-index.html"));
    }
}
