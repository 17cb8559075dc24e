/*
 * Robolectric tests of the debug-command receiver. Two tests call onReceive directly and read back
 * the state each command leaves: MTSession's log level, the last arguments recorded for an
 * AvEngineCommand, and a P2PSettings flag. One test sends real broadcasts while AdbRemoteCtrl has
 * the receiver registered. The last checks that the intent filter's action count matches the
 * number of commands in the void, int and string command enums.
 */
package ali.mmpc.controlcenter.adb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import ali.mmpc.interfaces.AvEngineCommand;
import ali.mmpc.interfaces.P2PSettings;
import ali.mmpc.mt_session.impl.MTSession;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.Arrays;

/**
 * The conferencing debug commands sent by broadcast: each action runs its command, with the
 * int or string of the extra "key". AdbRemoteCtrl takes them only from a sender holding DUMP, as
 * the adb shell does.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AdbRemoteCtrlReceiverTest {

    /**
     * Calls onReceive on a fresh receiver, skipping registration and any sender check
     * AdbRemoteCtrl applies, so only the command dispatch is tested.
     */
    private static void send(Intent intent) {
        new AdbRemoteCtrlReceiver().onReceive(RuntimeEnvironment.getApplication(), intent);
    }

    @Test
    public void broadcastRunsItsCommand() {
        // The action ends in "Debug", and the level reads back as "debug".
        send(new Intent("m.meeting.setMtSessionLogLevel.Debug"));
        assertEquals("debug", MTSession.getMTSessionInstance().getLogLevel());

        send(new Intent("m.audiosend.disable"));
        // The disable action calls the command with a single argument, false.
        assertArrayEquals(new Object[]{false}, AvEngineCommand.enableAudioSend.getLastArgs());

        send(new Intent("m.viaserver.enable"));
        assertTrue(P2PSettings.getInstance().isAvDataViaServer());
    }

    @Test
    public void intCommandTakesTheKeyExtra() {
        // The int extra under FIRST_KEY arrives as the second argument, after true.
        send(new Intent("m.recvpacket.lost").putExtra(AdbRemoteCtrlReceiver.FIRST_KEY, 30));
        assertEquals(Arrays.asList(true, 30), Arrays.asList(AvEngineCommand.setVideoRecvDropPackMode.getLastArgs()));
    }

    @Test
    public void onlyASenderHoldingDumpRunsTheCommands() {
        Application app = RuntimeEnvironment.getApplication();
        AdbRemoteCtrl ctrl = new AdbRemoteCtrl(app);
        ctrl.start();
        // Taken before sending, because earlier tests may already have set the command's last
        // arguments.
        Object[] before = AvEngineCommand.setVideoRecvDropPackMode.getLastArgs();
        app.sendBroadcast(new Intent("m.recvpacket.lost").putExtra(AdbRemoteCtrlReceiver.FIRST_KEY, 12));
        // Runs the broadcast delivery queued on the main looper; without it the assertion would
        // run before any receiver could.
        shadowOf(Looper.getMainLooper()).idle();
        // Unchanged arguments show the command did not run for a sender without DUMP.
        assertArrayEquals(before, AvEngineCommand.setVideoRecvDropPackMode.getLastArgs());

        // the adb shell holds DUMP
        shadowOf(app).grantPermissions(Manifest.permission.DUMP);
        app.sendBroadcast(new Intent("m.recvpacket.lost").putExtra(AdbRemoteCtrlReceiver.FIRST_KEY, 12));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Arrays.asList(true, 12), Arrays.asList(AvEngineCommand.setVideoRecvDropPackMode.getLastArgs()));
        // Pairs with start and unregisters the receiver.
        ctrl.stop();
    }

    @Test
    public void everyCommandHasItsAction() {
        AdbRemoteCtrlIntentFilter filter = new AdbRemoteCtrlIntentFilter();
        // Adding a constant to any of the three enums without adding its action to the filter
        // makes these counts differ.
        int count = VoidAdbRemoteCtrlCmd.values().length + IntAdbRemoteCtrlCmd.values().length
                + StringAdbRemoteCtrlCmd.values().length;
        assertEquals(count, filter.countActions());
        assertTrue(filter.hasAction("m.record.start"));
    }
}
