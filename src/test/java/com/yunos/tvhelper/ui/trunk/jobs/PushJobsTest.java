/*
 * Drives the push path end to end under Robolectric. setUp starts a local MTOP stub server, points
 * the mtop.server.url property at it, and only then initializes the app, so the app's cloud calls
 * reach the stub. push() sends a message through the agoo intent service and then runs the app's
 * receiving service by hand on the recorded intent. Replies arrive asynchronously, so tests poll
 * with Screens.waitFor. mScreens tracks opened activities so tearDown can finish them.
 */
package com.yunos.tvhelper.ui.trunk.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.taobao.agoo.TaobaoBaseIntentService;
import com.yunos.lego.LegoApp;
import com.yunos.tvhelper.TaobaoIntentService;
import com.yunos.tvhelper.push.api.PushApiBu;
import com.yunos.tvhelper.push.biz.MtopPushMsgboxDatasResp;
import com.yunos.tvhelper.push.biz.PushMtopPullMessageListener;
import com.yunos.tvhelper.push.biz.activity.PushmsgHelperActivity;
import com.yunos.tvhelper.ui.trunk.R;
import com.yunos.tvhelper.ui.trunk.activitiy.MainpageActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PcenterActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.PushmsgActivity;
import com.yunos.tvhelper.ui.trunk.activitiy.WelcomeActivity;
import com.yunos.tvhelper.ui.trunk.titleelem.TitleElem_msg;

import mtopserver.MtopStubServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/**
 * A message pushed down the agoo channel reaches the app's receiver, is fetched from the cloud,
 * shows as a notification whose click opens it, and is listed on the push message screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PushJobsTest {
    private final Screens mScreens = new Screens();
    private MtopStubServer mServer;

    @Before
    public void setUp() throws Exception {
        // Port 0 lets the stub take a free port, and url() reports the port it chose.
        mServer = MtopStubServer.start(0);
        // The property is set before init2 so the app is initialized with the stub's address.
        System.setProperty("mtop.server.url", mServer.url());
        LegoApp.init2();
    }

    @After
    public void tearDown() {
        // Screens are finished before the server stops.
        mScreens.finish();
        mServer.stop();
    }

    /** Pushes a message and runs the app's receiving service on the intent the channel sent. */
    private void push(String id) {
        Context app = RuntimeEnvironment.getApplication();
        // Clearing first means getNextStartedService returns the intent from this send, not one
        // left from an earlier push.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        TaobaoBaseIntentService.sendMessage(app, TaobaoIntentService.class, id, "tvhelper", "{}");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(TaobaoIntentService.class.getName(), sent.getComponent().getClassName());
        // Robolectric runs no started service on its own. The intent service is built and
        // handleIntent is called directly, on this thread, with the intent the channel sent.
        Robolectric.buildIntentService(TaobaoIntentService.class, sent).create().handleIntent();
    }

    @Test
    public void aPushedMessageNotifiesAndItsClickOpensIt() {
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // a message without an id is dropped
        push("");
        // The condition is always false, so this simply waits the full 300 ms, giving a dropped
        // message time to show up as a notification before the count is checked.
        Screens.waitFor(() -> false, 300);
        assertEquals(0, shadowOf(nm).size());

        push("m3&&agoo");
        Screens.waitFor(() -> shadowOf(nm).size() > 0, 5000);
        Notification note = shadowOf(nm).getAllNotifications().get(0);
        assertEquals("Message 3", shadowOf(note).getContentTitle().toString());

        // clicked with no screen of the app open: the app starts and keeps the message to open
        Intent click = shadowOf(note.contentIntent).getSavedIntent();
        assertEquals(PushmsgHelperActivity.class.getName(), click.getComponent().getClassName());
        Activity helper = mScreens.open(PushmsgHelperActivity.class, click);
        // The helper screen finishes itself at once and starts the welcome screen.
        assertTrue(helper.isFinishing());
        Intent next = Screens.started(helper);
        assertNotNull(next);
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());
        // The pushed id "m3&&agoo" comes back as "m3": only the part before "&&" is kept as the
        // pending message id.
        assertEquals("m3", PushApiBu.api().mgr().takePendingMsgId());
    }

    @Test
    public void thePushMessageScreenListsTheMessagesAndOpensOne() {
        push("m1");
        // Waiting for a nonzero count ensures the list has content before the screen opens.
        Screens.waitFor(() -> PushApiBu.api().mgr().getMsgCnt() > 0, 5000);
        PcenterActivity pcenter = mScreens.open(PcenterActivity.class, new Intent());
        Screens.clickTitleElem(pcenter, TitleElem_msg.class);
        Activity screen = mScreens.follow(pcenter);
        assertTrue(screen instanceof PushmsgActivity);
        RecyclerView list = Screens.first(screen.findViewById(R.id.pushmsg_layers), RecyclerView.class);
        // The count is what the cloud's message box returns, so it exceeds the single message
        // pushed here.
        assertEquals(3, list.getAdapter().getItemCount());

        // a message clicked in the list is opened by its handler and marked read
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        list.getChildAt(0).performClick();
        assertEquals(MainpageActivity.class.getName(), Screens.started(screen).getComponent().getClassName());
        // the read state comes back from the cloud
        assertTrue(Screens.waitFor(() -> PushApiBu.api().mgr().getMsgAt(0).readFlag, 5000));

        // clearing asks the cloud to remove them all; the list empties once the cloud answers
        PushApiBu.api().mgr().removeAllMsgIf();
        assertTrue(Screens.waitFor(() -> PushApiBu.api().mgr().getMsgCnt() == 0, 5000));
    }

    @Test
    public void aPulledMessageWithQuotesInItsTextStaysReadable() throws Exception {
        // Builds a pull response by hand and feeds it straight to the listener, with no server
        // involved.
        MtopPushMsgboxDatasResp.MtopPushMsgboxDataModel.MtopPushMsgboxData data =
                new MtopPushMsgboxDatasResp.MtopPushMsgboxDataModel.MtopPushMsgboxData();
        data.messageId = "m7";
        data.msgAttr = "{}";
        // The embedded quotes and the newline in the content must be escaped when the listener
        // builds its JSON string.
        data.title = "The \"Top\" list";
        data.content = "Line one\nLine two";
        data.actionUrl = "http://example.com/a";
        MtopPushMsgboxDatasResp resp = new MtopPushMsgboxDatasResp();
        resp.model = new MtopPushMsgboxDatasResp.MtopPushMsgboxDataModel();
        resp.model.list = new ArrayList<>();
        resp.model.list.add(data);
        final String[] json = new String[1];
        new PushMtopPullMessageListener(new PushMtopPullMessageListener.IReceiveMessageBoxPushMessage() {
            @Override
            public void onReceiveMessageBoxPushMessage(String uniqueMsg, String jsonMsg, boolean isread) {
                json[0] = jsonMsg;
            }

            @Override
            public void onReceiveMessageBoxPushMessageComplete(boolean isSuccess) {
            }
        }).onMtopSucc(null, resp, null);

        // JSONObject throws on malformed text, so unescaped quotes would fail the test here before
        // any assert.
        JSONObject msg = new JSONObject(json[0]);
        assertEquals("The \"Top\" list", msg.getString("title"));
        assertEquals("Line one\nLine two", msg.getString("text"));
        assertEquals("http://example.com/a", msg.getString("url"));
    }
}
