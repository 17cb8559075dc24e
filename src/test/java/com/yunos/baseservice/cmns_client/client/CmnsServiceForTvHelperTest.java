/*
 * Robolectric tests of CmnsServiceForTvHelper through its AIDL interface. setUp creates the
 * service, binds it with the CmnsClientSDK action and wraps the returned binder with
 * Stub.asInterface, so each test calls it as a client app would. The tests cover the device id's
 * form and stability, send calls made with no connection, and which sender's logout broadcast
 * clears LoginStatus.AccountToken.
 */
package com.yunos.baseservice.cmns_client.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.IBinder;
import android.os.Looper;

import com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK;
import com.yunos.baseservice.cmns_client.sdk.MessageResult;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The push-channel service apps bind to send messages and read the device id; it takes its logout,
 * connect and alarm broadcasts from the app only.
 */
@RunWith(RobolectricTestRunner.class)
public class CmnsServiceForTvHelperTest {
    /**
     * Rebuilt by setUp before each test, against a newly created service.
     */
    private CmnsClientSDK sdk;

    @Before
    public void setUp() {
        CmnsServiceForTvHelper service = Robolectric.buildService(CmnsServiceForTvHelper.class).create().get();
        // The action is the SDK interface's name; setClass makes the intent explicit for this
        // service.
        Intent bind = new Intent("com.yunos.baseservice.cmns_client.sdk.CmnsClientSDK");
        bind.setClass(service, CmnsServiceForTvHelper.class);
        IBinder binder = service.onBind(bind);
        sdk = CmnsClientSDK.Stub.asInterface(binder);
    }

    @Test
    public void deviceIdIsStableForTheInstall() throws Exception {
        String id = sdk.getDeviceId();
        // Checks only the id's form: the prefix "02", 34 characters, and the same value on a
        // second call.
        assertTrue(id.startsWith("02"));
        assertEquals(34, id.length());
        assertEquals(id, sdk.getDeviceId());
    }

    @Test
    public void sendingWithoutAChannelReportsFailure() throws Exception {
        final List<Map> results = new ArrayList<Map>();
        // A Stub, so that it can be passed across the binder interface; each call appends its
        // result map.
        MessageResult.Stub callback = new MessageResult.Stub() {
            @Override
            public void msgResult(Map result) {
                results.add(result);
            }
        };
        // No channel is connected in the test, so both sends must fail.
        assertFalse(sdk.isConnected());
        sdk.sendMessage("not a certificate", "hello", "kp", callback);
        sdk.sendAppData("not a certificate", "data", "action", callback);
        // Two results right after the calls show that each send called back exactly once before
        // returning.
        assertEquals(2, results.size());
        assertEquals(Boolean.FALSE, results.get(0).get("success"));
        assertEquals(Boolean.FALSE, results.get(1).get("success"));
    }

    @Test
    public void aLogoutBroadcastByAnotherAppIsIgnored() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // Installing the package lets createPackageContext return a context for it.
        shadowOf(app.getPackageManager()).installPackage(other);
        // A non-empty token, so that a logout is visible as a change.
        LoginStatus.AccountToken = "token";
        // Sent from the other package's context.
        app.createPackageContext(other.packageName, 0).sendBroadcast(new Intent("com.yunos.tvhelp.USER_LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        // The unchanged token shows the broadcast was ignored.
        assertEquals("token", LoginStatus.AccountToken);

        // the push agent's own logout still signs the user out
        app.sendBroadcast(new Intent("com.yunos.tvhelp.USER_LOGOUT"));
        shadowOf(Looper.getMainLooper()).idle();
        // The app's own broadcast clears the token to "".
        assertEquals("", LoginStatus.AccountToken);
    }
}
