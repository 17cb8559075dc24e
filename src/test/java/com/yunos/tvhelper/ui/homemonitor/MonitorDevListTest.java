/*
 * Setup starts the app's bundles, grants phone-state permission, points the safehome host property
 * at loopback and starts an HTTPS SafehomeStubServer on its default port. A box then registers and
 * grants the test account through boxGrants. signIn swaps the static mApi field of AcctApiBu for a
 * stub account API by reflection. The screen is then polled with waitFor, because requests go over
 * real sockets and take wall-clock time, while updates reach the screen through the paused main
 * looper. tearDown closes the screen, resets the account API to null, stops the server and clears
 * the property.
 */
package com.yunos.tvhelper.ui.homemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.account.api.AcctApiBu;
import com.yunos.tvhelper.account.api.AcctPublic;
import com.yunos.tvhelper.account.api.IAcctApi;
import com.yunos.tvhelper.ui.homemonitor.activity.MonitorDevListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import evdeto.safehome.yunos.com.SimpleEvdeTo;
import evdeto.safehome.yunos.com.SimpleKeyStore;
import managerclient.safehome.yunos.com.ManagerClientFactory;
import managerclient.safehome.yunos.com.ManagerClientInterface;
import safehomeserver.SafehomeStubServer;

/**
 * The home monitor's device list in the running program: over HTTPS to the device manager
 * stand-in on this machine (trusted through assets/verisign.cer), it lists the boxes that granted
 * the signed-in account and unbinds one on request; a refused token shows as such, and without a
 * sign-in (the program's own TbLogin) the list keeps loading.
 */
@RunWith(RobolectricTestRunner.class)
public class MonitorDevListTest {
    /**
     * The account the box grants and the test signs in as; the server accepts the token only for
     * this account.
     */
    private static final String ACCOUNT = "havana42";

    private SafehomeStubServer mServer;
    private ActivityController<MonitorDevListActivity> mScreen;

    @Before
    public void setUp() throws Exception {
        LegoApp.init2();
        org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication())
                .grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Set before any screen or client starts so requests go to the local server; tearDown
        // clears it so later tests see the default.
        System.setProperty("tvhelper.safehome.host", "127.0.0.1");
        mServer = new SafehomeStubServer("127.0.0.1", SafehomeStubServer.DEFAULT_PORT).start();

        // Every test starts with box1 granted, so the list test finds exactly one box.
        boxGrants(ACCOUNT, "havana");
    }

    /**
     * A TV box ("Living room") registers with the manager on this machine and grants the account,
     * as the box's own app does.
     */
    public static void boxGrants(String account, String accountType) throws Exception {
        ManagerClientInterface box = ManagerClientFactory.CreateManagerClient();
        SimpleEvdeTo keys = new SimpleEvdeTo(new SimpleKeyStore());
        keys.InitKey();
        // The asset stream is closed as soon as Init returns, so Init must read the certificate
        // before then.
        try (InputStream cert = RuntimeEnvironment.getApplication().getAssets().open("verisign.cer")) {
            assertEquals(0, box.Init("127.0.0.1", SafehomeStubServer.DEFAULT_PORT, cert, keys));
        }
        // Both slots start at 1, so asserting 0 proves each callback ran and reported success. The
        // asserts follow the calls directly, so both callbacks have run by the time the calls
        // return.
        final int[] ret = {1, 1};
        box.Register("box1", "Living room", "{\"version\":\"2.0.0\"}", r -> ret[0] = r);
        box.Grant("box1", account, "nick", accountType, r -> ret[1] = r);
        assertEquals(0, ret[0]);
        assertEquals(0, ret[1]);
    }

    @After
    public void tearDown() throws Exception {
        // Only a screen that was opened and is not yet destroyed is driven through pause, stop and
        // destroy.
        if (null != mScreen && !mScreen.get().isDestroyed()) {
            mScreen.pause().stop().destroy();
        }
        ShadowLooper.idleMainLooper();
        acctApiField().set(null, null); // the program's own sign-in again
        mServer.stop();
        System.clearProperty("tvhelper.safehome.host");
    }

    private static Field acctApiField() throws Exception {
        // mApi is private and static, so it is opened by reflection and set with a null receiver.
        Field f = AcctApiBu.class.getDeclaredField("mApi");
        f.setAccessible(true);
        return f;
    }

    /** The test's own sign-in: signed in as user 42, its token accepted by the manager if told. */
    private void signIn(boolean managerKnowsToken) throws Exception {
        final String token = "aso-token-42";
        // When managerKnowsToken is false the server never learns this token, so the manager
        // refuses it.
        if (managerKnowsToken) {
            mServer.acceptToken(ACCOUNT, token);
        }
        final AcctPublic.TbLoginParams params = new AcctPublic.TbLoginParams();
        // Only userId is filled in, and the other login parameters keep their defaults.
        params.userId = "42";
        final AcctPublic.ITbLogin login = new AcctPublic.ITbLogin() {
            public void registerLoginListener(AcctPublic.ITbLoginStatListener l) { }
            public void unregisterLoginListenerIf(AcctPublic.ITbLoginStatListener l) { }
            public boolean isLogined() { return true; }
            public AcctPublic.TbLoginParams getLoginParams() { return params; }
            public void showLoginUi(android.app.Activity a, AcctPublic.ITbManualLoginCb cb, Object... p) { }
            public void logout() { }
        };
        final AcctPublic.ITbAsoToken aso = new AcctPublic.ITbAsoToken() {
            // Answers a token request synchronously with the fixed token, and cancelling does
            // nothing since nothing is ever pending.
            public void apply(AcctPublic.ITbApplyAsoTokenCb cb) { cb.onApplyAsoTokenResult(token); }
            public void cancelApplyIf(AcctPublic.ITbApplyAsoTokenCb cb) { }
        };
        // Replaces the program's account API until tearDown. This stub returns null for QR login.
        acctApiField().set(null, new IAcctApi() {
            public AcctPublic.ITbLogin tbLogin() { return login; }
            public AcctPublic.ITbAsoToken tbAsoToken() { return aso; }
            public AcctPublic.ITbQrcodeLogin tbQrcodeLogin() { return null; }
        });
    }

    private MonitorDevListActivity open() {
        // Builds, resumes and shows the screen, then drains what it posted while starting; keeping
        // mScreen lets tearDown close it.
        mScreen = Robolectric.buildActivity(MonitorDevListActivity.class).setup().visible();
        ShadowLooper.idleMainLooper();
        return mScreen.get();
    }

    /**
     * Polls for up to ten seconds of wall-clock time. Each round alternates 20 ms of main-looper
     * time with 20 ms of real sleep, so both the network reply and the screen's handling of it can
     * move forward. It returns the condition's final value, and the caller asserts it with its own
     * message.
     */
    private static boolean waitFor(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            Thread.sleep(20);
        }
        return done.getAsBoolean();
    }

    private static String tip(MonitorDevListActivity a) {
        return ((TextView) a.findViewById(R.id.tv_no_monitor_tip)).getText().toString();
    }

    @Test
    public void listsTheGrantedBoxesAndUnbindsOne() throws Exception {
        signIn(true);
        MonitorDevListActivity list = open();
        final ListView boxes = (ListView) list.findViewById(R.id.ListMonitor);
        // The list turning visible is taken as the sign that loading finished.
        assertTrue("the boxes never listed", waitFor(() -> View.VISIBLE == boxes.getVisibility()));
        assertEquals(1, boxes.getAdapter().getCount());
        // A fresh row is built from the adapter rather than read from the list's children.
        View item = boxes.getAdapter().getView(0, null, boxes);
        assertEquals("Living room", ((TextView) item.findViewById(R.id.ItemMonitorName)).getText().toString());

        // A long press on the camera area opens the unbind confirmation, and its positive button
        // sends the unbind.
        item.findViewById(R.id.ItemCamera).performLongClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue("the box was never unbound", waitFor(() -> 0 == boxes.getAdapter().getCount()));
        // With the adapter empty, the empty-list view shows with its none text.
        assertEquals(View.VISIBLE, list.findViewById(R.id.TextNoMonitor).getVisibility());
        assertEquals(list.getString(R.string.monitor_boxlist_none), tip(list));
    }

    @Test
    public void aTokenTheManagerRefusesShowsAsSuch() throws Exception {
        signIn(false);
        MonitorDevListActivity list = open();
        final String refused = list.getString(R.string.monitor_verify_failed);
        // The refusal appears in the same tip view that otherwise shows the empty-list text, while
        // the list stays hidden.
        assertTrue("no refusal shown", waitFor(() -> refused.equals(tip(list))));
        assertEquals(View.GONE, list.findViewById(R.id.ListMonitor).getVisibility());
    }

    @Test
    public void withoutSignInTheListKeepsLoading() throws Exception {
        MonitorDevListActivity list = open();
        // Two seconds of looper time pass without a sign-in. The loading view is still shown and
        // the list hidden, so the screen neither lists boxes nor reports an error without an
        // account.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        assertEquals(View.VISIBLE, list.findViewById(R.id.ll_loading).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.ListMonitor).getVisibility());
    }
}
