/*
 * Exercises three services under Robolectric after LegoApp.init2: binding the account service
 * through AccountClient, ACCS data delivered to CallbackService, and AgentService relaying
 * broadcasts. Robolectric starts no service on its own. Each test therefore builds the service and
 * feeds it the intent the code sent, or registers a binder for bindService to return.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;

import com.taobao.accs.ACCSClient;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.CallbackService;
import com.yunos.tvhelper.accountservice.AccountClient;
import com.yunos.tvhelper.accountservice.AccountService;
import com.yunos.tvhelper.pushagent.AgentService;
import com.yunos.tvhelper.pushagent.PushMessage;
import com.yunos.tvhelper.pushagent.SenderInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.nio.charset.StandardCharsets;

/**
 * The app's services as the code reaches them: the account service bound by its client (as the
 * push agent binds it), ACCS data handed by the channel to the app's callback service, and the push
 * agent handing on the messages the app's push channel broadcasts (no other app's).
 */
@RunWith(RobolectricTestRunner.class)
public class ServicesJobsTest {
    private Application mApp;

    @Before
    public void setUp() {
        LegoApp.init2();
        mApp = RuntimeEnvironment.getApplication();
    }

    @Test
    public void theBoundAccountServiceHasNoTokenWhileNobodyIsSignedIn() throws Exception {
        // The package name is given explicitly so the component matches the one the client binds.
        ComponentName cn = new ComponentName("com.yunos.tvhelper", AccountService.class.getName());
        Intent bind = new Intent().setComponent(cn);
        // the system creates the service and hands its binder to whoever binds it
        shadowOf(mApp).setComponentNameAndServiceForBindServiceForIntent(bind, cn,
                Robolectric.buildService(AccountService.class, bind).create().get().onBind(bind));

        AccountClient client = new AccountClient();
        final boolean[] connected = {false};
        client.setCallback(new AccountClient.Callback() {
            @Override public void onServiceConnected(AccountClient c) {
                connected[0] = true;
            }

            @Override public void onServiceDisconnected(AccountClient c) {
            }

            @Override public void onResult(String callId, com.yunos.tvhelper.accountservice.Result result,
                                           com.yunos.tvhelper.accountservice.TokenInfo tokenInfo, boolean ok) {
            }
        });
        client.bindService(mApp);
        // The connection callback is posted, so connected stays false until the looper is idled.
        Screens.idle();
        assertTrue(connected[0]);
        assertTrue(client.canCall());
        // With nobody signed in the token is null and the login status is 0.
        assertNull(client.loadToken());
        assertEquals(0, client.getLoginStatus());
    }

    @Test
    public void accsDataReachesTheCallbackService() throws Exception {
        // Cleared so the next started service is the one from this delivery.
        shadowOf(mApp).clearStartedServices();
        assertTrue(ACCSClient.getAccsClient("default").deliverData("tvassist", "data-1",
                "hello tv".getBytes(StandardCharsets.UTF_8)));
        Intent started = shadowOf(mApp).getNextStartedService();
        assertEquals(CallbackService.class.getName(), started.getComponent().getClassName());

        // startCommand runs with flags 0 and start id 1, handing the service the intent ACCS
        // produced.
        Robolectric.buildService(CallbackService.class, started).create().startCommand(0, 1);
        boolean logged = false;
        // The log is scanned for any entry whose tag ends with CallbackService and whose text
        // contains the delivered bytes as a string; |= keeps a single match.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            logged |= item.tag.endsWith("CallbackService") && item.msg.contains("data: hello tv");
        }
        assertTrue(logged);
    }

    @Test
    public void thePushAgentTakesPushedMessagesFromTheAppOnly() throws Exception {
        // The agent service is created before any broadcast is sent.
        Robolectric.buildService(AgentService.class).create();
        PackageInfo other = new PackageInfo();
        other.packageName = "com.example.other";
        // The package is installed so createPackageContext can give a context that broadcasts as
        // that other app.
        shadowOf(mApp.getPackageManager()).installPackage(other);
        // The message string goes into the "dat" field of a JSON payload, sent as bytes under the
        // com.yunos.tvhelper action.
        String msg = new PushMessage("monitor", 1, new SenderInfo("id7", "kp7", "dev7"), 1,
                "com.yunos.safehome.pushmessage", "hello").toString();
        Intent pushed = new Intent("com.yunos.tvhelper")
                .putExtra("payload", new JSONObject().put("dat", msg).toString().getBytes());
        // The broadcast from the other package must not be handed on.
        mApp.createPackageContext(other.packageName, 0).sendBroadcast(pushed);
        Screens.idle();
        assertEquals(0, handedOn());

        // the app's push channel broadcast is handed on under the action the message names
        mApp.sendBroadcast(pushed);
        Screens.idle();
        assertEquals(1, handedOn());
    }

    /**
     * The shadow records every broadcast, including the test's own pushed ones under a different
     * action. Only those under the action the message names are counted.
     */
    private long handedOn() {
        return shadowOf(mApp).getBroadcastIntents().stream()
                .filter(i -> "com.yunos.safehome.pushmessage".equals(i.getAction())).count();
    }
}
