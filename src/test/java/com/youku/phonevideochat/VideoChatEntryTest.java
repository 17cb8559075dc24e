/*
 * Drives the video chat's three push entry points under Robolectric and checks what each one
 * starts, logs or delivers. clicked creates ThirdNotifyClickedActivity with a raw JSON body, pops
 * the application's started activities most recent first, and returns the incoming call intent so
 * tests can read the fields parsed out of exts.body. The agoo test turns on VCLog's logcat dump so
 * that logged can poll ShadowLog for AgooService's output. The route test installs a listener on
 * MessageRouteManager, which is static and shared by the whole process, so tearDown clears it and
 * turns logging off before the next test.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.youku.phonevideochat.activity.PhoneHomeActivity;
import com.youku.phonevideochat.activity.PhoneIncomingCallActivity;
import com.youku.phonevideochat.activity.ThirdNotifyClickedActivity;
import com.youku.videochatsdk.agoo.AgooService;
import com.youku.videochatsdk.utils.VCLog;
import com.yunos.mmpc.externaldependencies.MessageRouteManager;
import com.yunos.tvhelper.pushagent.AgentService;
import com.yunos.tvhelper.pushagent.PushMessage;
import com.yunos.tvhelper.pushagent.SenderInfo;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

/**
 * Entry points the push channels start: a tapped call notification opens the chat home with the
 * incoming call screen on top; the agoo service takes the pushed message; a message the push agent
 * re-broadcasts reaches the home monitor's listener through MessageRouteManager.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoChatEntryTest {

    /**
     * MessageRouteManager's listener and VCLog's logcat switch are both static, so leaving either
     * set would leak a listener or log dumping into later tests.
     */
    @After
    public void tearDown() {
        MessageRouteManager.setListener(null);
        VCLog.setEnableDumpLogcat(false);
    }

    /**
     * Puts the notification JSON under the "body" extra and creates the click activity, which must
     * only route: it finishes itself and starts exactly two activities, home first and the call
     * screen last.
     */
    private static Intent clicked(String body) {
        Intent it = new Intent(RuntimeEnvironment.getApplication(), ThirdNotifyClickedActivity.class)
                .putExtra("body", body);
        ActivityController<ThirdNotifyClickedActivity> ctl = Robolectric.buildActivity(ThirdNotifyClickedActivity.class, it).create();
        // After create returns, the routing activity must already be finishing.
        assertTrue("the click screen stays open", ctl.get().isFinishing());
        // started last, so on top of the home
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneIncomingCallActivity.class.getName(), call.getComponent().getClassName());
        // Popped second because it was started first; if this order changed, the home screen would
        // cover the call screen.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PhoneHomeActivity.class.getName(), home.getComponent().getClassName());
        return call;
    }

    @Test
    public void tappedCallNotificationOpensTheIncomingCall() {
        // A full payload: roomId, from, the caller's names and the nested fromPhoneInfo object
        // each arrive on the call intent as separate string extras.
        Intent call = clicked("{\"exts\":{\"body\":{\"roomId\":\"r7\",\"from\":\"u9\",\"fromName\":\"Grandma\","
                + "\"fromRtcUserId\":\"rtc9\",\"fromPhoneInfo\":{\"phone\":\"13800000002\",\"city\":\"Hangzhou\",\"province\":\"Zhejiang\"}}}}");
        assertEquals("r7", call.getStringExtra("roomId"));
        // The payload's "from" key reaches the intent as vc_from.
        assertEquals("u9", call.getStringExtra("vc_from"));
        assertEquals("Grandma", call.getStringExtra("fromName"));
        assertEquals("rtc9", call.getStringExtra("fromRtcUserId"));
        assertEquals("13800000002", call.getStringExtra("phone"));
        assertEquals("Hangzhou", call.getStringExtra("city"));

        // a call without the caller's phone info still opens, with empty phone fields
        call = clicked("{\"exts\":{\"body\":{\"roomId\":\"r8\",\"from\":\"u8\"}}}");
        assertEquals("r8", call.getStringExtra("roomId"));
        assertEquals("", call.getStringExtra("phone"));
        assertEquals("", call.getStringExtra("province"));
    }

    /**
     * Polls the "VC-ottvideochatsdk" tag for up to 5 seconds, sleeping 20 ms between passes,
     * because the service may log after startCommand returns. It returns true at the first message
     * that contains text. Being a do-while, it always makes at least one pass and returns false
     * only once the deadline has passed.
     */
    private static boolean logged(String text) throws InterruptedException {
        long end = System.currentTimeMillis() + 5000;
        do {
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("VC-ottvideochatsdk")) {
                if (item.msg.contains(text)) {
                    return true;
                }
            }
            Thread.sleep(20);
        } while (System.currentTimeMillis() < end);
        return false;
    }

    @Test
    public void agooServiceTakesThePushedMessage() throws Exception {
        // Without the logcat dump VCLog writes nothing that ShadowLog records, and every logged
        // call would time out.
        VCLog.setEnableDumpLogcat(true);
        Application app = RuntimeEnvironment.getApplication();
        // sendMessage only records a started AgooService intent; nothing handles the message until
        // a service is built from that intent below.
        TaobaoBaseIntentService.sendMessage(app, AgooService.class, "m1", "accs", "{\"roomId\":\"r1\"}");
        Intent pushed = shadowOf(app).getNextStartedService();
        assertEquals(AgooService.class.getName(), pushed.getComponent().getClassName());

        // Creating the service and delivering start id 1 is what makes it process the recorded
        // intent.
        Robolectric.buildService(AgooService.class, pushed).create().startCommand(0, 1);
        assertTrue(logged("onMessage messageId = m1"));
        assertTrue(logged("onMessage message = {\"roomId\":\"r1\"}"));

        // a message without an id is still taken
        Robolectric.buildService(AgooService.class, new Intent(app, AgooService.class)
                .putExtra(TaobaoBaseIntentService.EXTRA_COMMAND, TaobaoBaseIntentService.COMMAND_MESSAGE)
                .putExtra("body", "b2")).create().startCommand(0, 2);
        // The hand-built intent carries only EXTRA_COMMAND set to COMMAND_MESSAGE and a body, so
        // onMessage still runs and logs the id as null.
        assertTrue(logged("onMessage messageId = null"));
    }

    @Test
    public void pushAgentMessageReachesTheListener() throws Exception {
        // Each callback is recorded as one string, so a single comparison checks both content and
        // order.
        final List<String> got = new ArrayList<>();
        MessageRouteManager.setListener(new MessageRouteManager.MessageListener() {
            @Override
            public void onReceive(String fromid, String deviceID, String msgid, String appType, int cmd, String action, String dat) {
                // Fields are joined in parameter order as fromid|deviceID|msgid|appType|dat; cmd
                // and action are left out.
                got.add(fromid + "|" + deviceID + "|" + msgid + "|" + appType + "|" + dat);
            }

            @Override
            public void onServiceConnected() {
                got.add("connected");
            }

            @Override
            public void onServiceDisconnected() {
            }
        });
        Application app = RuntimeEnvironment.getApplication();
        // the push agent's receiver gets the server's payload and re-broadcasts it under the action it names
        AgentService agent = Robolectric.buildService(AgentService.class).get();
        // The serialised PushMessage becomes the "dat" value inside the JSON payload that the
        // agent receives as bytes.
        String msg = new PushMessage("monitor", 1, new SenderInfo("id7", "kp7", "dev7"), 1,
                "com.yunos.safehome.pushmessage", "hello").toString();
        // The receiver unpacks "dat" and re-broadcasts it under the message's action, which
        // MessageRouteManager's receiver hands to the listener.
        agent.new PushMsgReceiver().onReceive(app, new Intent("com.yunos.tvhelper")
                .putExtra("payload", new JSONObject().put("dat", msg).toString().getBytes()));
        // Robolectric queues broadcast delivery on the main looper, so the listener sees nothing
        // until the looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        // Trace: SenderInfo("id7", "kp7", "dev7") arrives as msgid id7, fromid kp7 and deviceID
        // dev7, while the first PushMessage argument, "monitor", becomes appType and "hello"
        // becomes the data.
        assertEquals("[kp7|dev7|id7|monitor|hello]", got.toString());

        // binding the agent tells the listener; with no listener a message is dropped
        MessageRouteManager.bindService(app);
        // The bind finishes on the main looper, and onServiceConnected then appends "connected" as
        // got's second entry.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("connected", got.get(got.size() - 1));
        MessageRouteManager.unbindService(app);
        MessageRouteManager.setListener(null);
        // With the listener cleared, this broadcast must add nothing, so got keeps its two
        // entries: the message and "connected".
        app.sendBroadcast(new Intent("com.yunos.safehome.pushmessage").putExtra("dat", "x"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, got.size());
        assertNull(MessageRouteManager.getListener());
    }
}
