/*
 * Checks that a message arriving on the ACCS push channel becomes an event on EventKit's
 * process-wide bus. setUp subscribes one collector to the invite, uninvite and room-destroy types,
 * and tearDown removes it so later tests don't feed a stale list. deliver creates an
 * AccsReceiveService, hands it the JSON as UTF-8 bytes through onData, then idles the main looper,
 * where the event arrives. The last test calls ACCSJob.handleMessage directly to see which
 * messages it accepts.
 */
package com.youku.phonevideochat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;
import android.os.Looper;

import com.youku.raptor.foundation.eventBus.interfaces.Event;
import com.youku.raptor.foundation.eventBus.interfaces.ISubscriber;
import com.youku.raptor.framework.event.EventKit;
import com.youku.videochatsdk.accs.ACCSEventType;
import com.youku.videochatsdk.accs.ACCSJob;
import com.youku.videochatsdk.accs.AccsReceiveService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * The video chat's push channel: a message the ACCS service receives becomes the call event
 * the screens subscribe to, with the message's fields in its Bundle.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class VideoChatPushTest {
    /**
     * Filled by mSubscriber in arrival order. JUnit makes a new instance for each test, so every
     * test starts from an empty list.
     */
    private final List<Event> mEvents = new ArrayList<>();
    private final ISubscriber mSubscriber = new ISubscriber() {
        @Override
        public void onEvent(Event event) {
            mEvents.add(event);
        }
    };

    @Before
    public void setUp() {
        // Only these three types are collected, so other events posted to the global bus during a
        // test don't affect the sizes asserted.
        EventKit.getGlobalInstance().subscribe(mSubscriber, new String[]{
                ACCSEventType.ACCS_INVITE.getEvent(), ACCSEventType.ACCS_UNINVITE.getEvent(),
                ACCSEventType.ACCS_ROOM_DESTROY.getEvent()}, 1, true, 5);
    }

    @After
    public void tearDown() {
        EventKit.getGlobalInstance().unsubscribeAll(mSubscriber);
    }

    private void deliver(String json) {
        AccsReceiveService service = Robolectric.buildService(AccsReceiveService.class).create().get();
        // onData takes the message as bytes, so the JSON is encoded as UTF-8 first.
        service.onData("tvvideocall", "u1", "d1", json.getBytes(StandardCharsets.UTF_8), null);
        // The event is posted to the main looper, so it is not in mEvents until the looper is
        // idled.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void inviteReachesTheCallScreensWithItsFields() {
        // fromUser is renamed to vc_from in the Bundle. notifyMsgType, which only chooses the
        // event type, is not copied, so reading it gives null.
        deliver("{\"notifyMsgType\":\"invite\",\"roomId\":\"r1\",\"fromUser\":\"u9\",\"phone\":\"13800000002\",\"fromName\":\"Grandma\"}");
        assertEquals(1, mEvents.size());
        assertEquals(ACCSEventType.ACCS_INVITE.getEvent(), mEvents.get(0).eventType);
        Bundle b = (Bundle) mEvents.get(0).param;
        assertEquals("r1", b.getString("roomId"));
        assertEquals("u9", b.getString("vc_from"));
        assertEquals("13800000002", b.getString("phone"));
        assertNull(b.getString("notifyMsgType"));
    }

    @Test
    public void timeoutUninviteIsAnUninvite() {
        // timeout_uninvite maps to the same ACCS_UNINVITE event as a plain uninvite, and a vc_from
        // key is passed through unchanged.
        deliver("{\"notifyMsgType\":\"timeout_uninvite\",\"roomId\":\"r2\",\"vc_from\":\"u8\"}");
        assertEquals(1, mEvents.size());
        assertEquals(ACCSEventType.ACCS_UNINVITE.getEvent(), mEvents.get(0).eventType);
        assertEquals("u8", ((Bundle) mEvents.get(0).param).getString("vc_from"));
    }

    @Test
    public void unknownTypeOrBadMessageIsDropped() {
        // handleMessage returns false and posts nothing for an unknown type, for text that isn't
        // JSON and for JSON without notifyMsgType. Only room_destroy is accepted, so exactly one
        // event arrives after the idle.
        assertFalse(ACCSJob.getInstance().handleMessage("{\"notifyMsgType\":\"hello\",\"roomId\":\"r3\"}"));
        assertFalse(ACCSJob.getInstance().handleMessage("not json"));
        assertFalse(ACCSJob.getInstance().handleMessage("{\"roomId\":\"r3\"}"));
        assertTrue(ACCSJob.getInstance().handleMessage("{\"notifyMsgType\":\"room_destroy\",\"roomId\":\"r3\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, mEvents.size());
    }
}
