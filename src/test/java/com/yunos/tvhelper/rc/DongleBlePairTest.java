/*
 * These tests check Bluetooth pairing of a dongle, playing the dongle against the app's pairing
 * code under Robolectric. Bundles are loaded before each test; after each one the pairing service,
 * if started, is destroyed and the bundles are unloaded. startPair starts DongleBlePairService
 * with the target Wi-Fi, and pairResult reads the outcome from the broadcasts the application has
 * sent. dongleFound hands the app's LE scan callback an advertising device and returns the GATT
 * connection the app then opens; the tests drive that connection's callback by hand while idleFor
 * moves the main looper's clock. The classic test builds BluetoothPairController by reflection and
 * reads the JSON it writes to the serial socket.
 */
package com.yunos.tvhelper.rc;

import static com.yunos.tvhelper.rc.RcTestUtil.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.ali.ott.dongle.adapter.bluetooth.IBTClientManager;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.ui.dongle.pair.DongleBlePairService;
import com.yunos.tvhelper.ui.dongle.pair.controller.IPairController;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.List;
import java.util.UUID;

/**
 * Pairing a dongle over Bluetooth LE: the phone finds the dongle and hands it the Wi-Fi to join.
 * The test plays the dongle (a BLE device): it advertises, offers its service and answers. The
 * last case plays a dongle on classic Bluetooth, which reads the Wi-Fi from its serial port.
 */
@RunWith(RobolectricTestRunner.class)
public class DongleBlePairTest {

    /**
     * The dongle's setup service; the tests expect the SSID on SSID, the password on SECRET and
     * the dongle's reply on NOTIFY.
     */
    private static final UUID SERVICE = UUID.fromString("00006287-3c17-d293-8e48-14fe2e4da212");
    private static final UUID SECRET = UUID.fromString("f000aa21-0451-4000-b000-000000000000");
    private static final UUID SSID = UUID.fromString("f000aa22-0451-4000-b000-000000000000");
    private static final UUID NOTIFY = UUID.fromString("f000aa23-0451-4000-b000-000000000000");

    /**
     * Kept so tearDown can destroy the service; it stays null when a test never starts it.
     */
    private ServiceController<DongleBlePairService> mService;

    @Before
    public void setUp() {
        RcTestUtil.loadBundles();
    }

    @After
    public void tearDown() {
        if (null != mService) {
            mService.destroy();
        }
        RcTestUtil.unloadBundles();
    }

    private void startPair(String ssid, String password) {
        Intent intent = new Intent(LegoApp.ctx(), DongleBlePairService.class)
                .putExtra("extra_option", 1).putExtra("extra_ssid", ssid).putExtra("extra_password", password);
        // Runs onCreate and then onStartCommand with flags 0 and startId 1, as the system would on
        // startService.
        mService = Robolectric.buildService(DongleBlePairService.class, intent).create().startCommand(0, 1);
    }

    /**
     * Returns the result of the first pairing broadcast, -1 when it has no result extra, or null
     * while none has been sent, so waitFor can poll it.
     */
    private static Integer pairResult() {
        for (Intent i : shadowOf((Application) LegoApp.ctx()).getBroadcastIntents()) {
            if (DongleBlePairService.PAIR_ACTION.equals(i.getAction())) {
                return i.getIntExtra(DongleBlePairService.EXTRA_PAIR_RESULT, -1);
            }
        }
        return null;
    }

    private static void idleFor(long ms) {
        // Runs the main looper's tasks that fall due within the next ms milliseconds, including
        // delayed ones.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    @Test
    public void withBluetoothOffPairingFails() {
        // With the adapter off, the service is expected to broadcast PAIR_FAIL without any device
        // being involved.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        startPair("home-wifi", "secret");
        waitFor(() -> null != pairResult());
        assertEquals(Integer.valueOf(DongleBlePairService.PAIR_FAIL), pairResult());
    }

    /** Pairing starts and the dongle advertises; returns the connection the app opens to it. */
    private BluetoothGatt dongleFound() {
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        startPair("home-wifi", "secret");
        BluetoothDevice dongle = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(dongle).setName("AliTV-Dongle-01");
        byte[] adv = {3, 0x03, 0x1d, (byte) 0xb8};
        // The advertisement goes to the one LE scan callback the app registered, as if the dongle
        // had been seen at RSSI -40.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).getSingleLeScanCallback().onLeScan(dongle, -40, adv);
        idleFor(600);
        waitFor(() -> !shadowOf(dongle).getBluetoothGatts().isEmpty());
        List<BluetoothGatt> gatts = shadowOf(dongle).getBluetoothGatts();
        // The last GATT in the list is the newest connection the app opened to the dongle.
        return gatts.get(gatts.size() - 1);
    }

    @Test
    public void theDongleGetsTheWifiOverBle() {
        BluetoothGatt gatt = dongleFound();

        // it offers its setup service and takes the connection
        BluetoothGattService service = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        int props = BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_NOTIFY;
        int perms = BluetoothGattCharacteristic.PERMISSION_WRITE;
        BluetoothGattCharacteristic notify = new BluetoothGattCharacteristic(NOTIFY, props, perms);
        BluetoothGattCharacteristic secret = new BluetoothGattCharacteristic(SECRET, props, perms);
        BluetoothGattCharacteristic ssid = new BluetoothGattCharacteristic(SSID, props, perms);
        service.addCharacteristic(secret);
        service.addCharacteristic(ssid);
        service.addCharacteristic(notify);
        // The service is made discoverable before the connected callback, so it is there when the
        // app looks for services.
        shadowOf(gatt).addDiscoverableService(service);
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        idleFor(600);
        // Moves the looper two more seconds in 100 ms steps, after which the app must have written
        // both values.
        for (int i = 0; i < 20; ++i) {
            idleFor(100);
        }

        // The app wrote into the characteristic objects created here, so their values show what
        // was sent.
        assertEquals("home-wifi", new String(ssid.getValue(), StandardCharsets.UTF_8));
        assertEquals("secret", new String(secret.getValue(), StandardCharsets.UTF_8));

        // it joined the Wi-Fi and says so
        notify.setValue("success".getBytes(StandardCharsets.UTF_8));
        // A "success" notification from the dongle must end pairing with PAIR_SUCCEED.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, notify);
        waitFor(() -> null != pairResult());
        assertEquals(Integer.valueOf(DongleBlePairService.PAIR_SUCCEED), pairResult());
    }

    @Test
    public void aFailedServiceDiscoveryEndsThePairing() {
        BluetoothGatt gatt = dongleFound();

        // it takes the connection, but reading its services fails
        shadowOf(gatt).getGattCallback().onConnectionStateChange(gatt, BluetoothGatt.GATT_SUCCESS,
                BluetoothProfile.STATE_CONNECTED);
        // A failed service discovery must end pairing with PAIR_FAIL within 100 ms.
        shadowOf(gatt).getGattCallback().onServicesDiscovered(gatt, BluetoothGatt.GATT_FAILURE);
        idleFor(100);
        assertEquals(Integer.valueOf(DongleBlePairService.PAIR_FAIL), pairResult());
    }

    @Test
    public void theDongleGetsTheSavedWifiOverClassicBluetooth() throws Exception {
        // the phone is on Wi-Fi and its Bluetooth finds the dongle
        ConnectivityManager cm = (ConnectivityManager) LegoApp.ctx().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The phone reports a connected Wi-Fi network, the state this test sets up for classic
        // pairing.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The controller's constructor is not accessible from here, so it is looked up by name and
        // opened with setAccessible.
        Constructor<?> make = Class.forName("com.yunos.tvhelper.ui.dongle.pair.controller.imp.BluetoothPairController")
                .getDeclaredConstructor(Context.class);
        make.setAccessible(true);
        IPairController pair = (IPairController) make.newInstance(LegoApp.ctx());
        // The proxy returns null for every call, so the controller's callbacks do nothing here.
        pair.setCallback((IPairController.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {IPairController.Callback.class}, (proxy, method, args) -> null));
        pair.start();
        BluetoothDevice dongle = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("11:22:33:44:55:66");
        shadowOf(dongle).setName("AliTV-Dongle-01");
        ((IBTClientManager.BTClientListener) pair).onBTFoundDivice(dongle);

        pair.saveTargetNetworkConfiguration("home-wifi", "secret", -1, false);
        pair.selectTargetDevice(new IPairController.Device(dongle.getName(), dongle));
        // startPair must accept the device chosen above.
        assertTrue(pair.startPair());
        // The ACL-connected broadcast for the dongle tells the controller that the link is up.
        LegoApp.ctx().sendBroadcast(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, dongle));
        idleFor(100);

        // the dongle reads the saved Wi-Fi from its serial port (Robolectric has one socket for all)
        JSONObject sent = new JSONObject(new BufferedReader(new InputStreamReader(shadowOf(
                dongle.createRfcommSocketToServiceRecord(SERVICE)).getOutputStreamSink(), StandardCharsets.UTF_8)).readLine());
        // The dongle's line carries the SSID under "ssid" and the password under "key".
        assertEquals("home-wifi", sent.optString("ssid"));
        assertEquals("secret", sent.optString("key"));
        // Releases what the controller set up, since no service or tearDown step owns it.
        pair.dispose();
    }
}
