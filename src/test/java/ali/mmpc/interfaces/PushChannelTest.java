/*
 * Each test feeds raw frames to the receiver that PushChannel.init registers on the stub channel.
 * It then checks what P2PSettings holds, what was sent through sendMsg and to whom, and which
 * events the listener collected. A frame is a serialized a_2.q header carrying the message type
 * and body size, followed by the serialized body.
 */
package ali.mmpc.interfaces;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import ali.a.a.a_2;
import ali.a.a.u;
import ali.a.a.w;
import ali.mmpc.session.CallerInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/**
 * The conference push channel: a setup-call request is answered (user online, ok) and becomes an
 * incoming call with the call's settings; a drop for the current call is a hang-up, a drop for
 * another call cancels that call's later request; malformed frames are ignored.
 */
public class PushChannelTest {
    private final List<byte[]> mSent = new ArrayList<>();
    private final List<String> mSentTo = new ArrayList<>();
    private final List<ConferenceEvent> mEvents = new ArrayList<>();
    private P2PMsgChannel.Receiver mReceiver;

    private final P2PMsgChannel mChannel = new P2PMsgChannel() {
        @Override
        public void sendMsg(byte[] bytes, String remoteUserId) {
            mSent.add(bytes);
            mSentTo.add(remoteUserId);
        }

        @Override
        public void registerReceiver(Receiver receiver) {
            mReceiver = receiver;
        }
    };

    private final ConferenceEventPublisher.Listener mListener = new ConferenceEventPublisher.Listener() {
        @Override
        public void onConferenceEvent(Object event) {
            mEvents.add((ConferenceEvent) event);
        }
    };

    @Before
    public void setUp() {
        // Each test gets a new PushChannel, but P2PSettings and the event publisher are shared, so
        // the call id is reset to null to keep a previous test's call from counting as current.
        new PushChannel().init(mChannel);
        ConferenceEventPublisher.getInstance().addListener(mListener);
        P2PSettings.getInstance().setCallId(null);
    }

    @After
    public void tearDown() {
        // Pairs with the addListener in setUp: after every test, the shared publisher it listened
        // on is stopped.
        ConferenceEventPublisher.stop();
    }

    private static byte[] frame(int type, byte[] body) {
        // The header's size field is the body length, so the receiver can tell where the body
        // should end.
        byte[] header = a_2.q.newBuilder().setMsgType(type).setMsgSize(body.length).build().toByteArray();
        byte[] data = new byte[header.length + body.length];
        System.arraycopy(header, 0, data, 0, header.length);
        System.arraycopy(body, 0, data, header.length, body.length);
        return data;
    }

    private static byte[] setupCall(String callId) {
        // Message type 1296 carries the call setup. The first test expects the caller "ph_u100"
        // and the callee "tm_kp1" to become peer "u100" of type PHONE and self "kp1".
        return frame(1296, u.f.newBuilder().setCallId(callId).setCallerId("ph_u100").setCalleeId("tm_kp1")
                .setRsAddr(new u.c("rs.local", 7000, u.c.d.DOMAIN)).setCsAddr(new u.c("cs.local", 7100, u.c.d.DOMAIN))
                .setCallToken("tok").build().toByteArray());
    }

    private static byte[] dropCall(String callId) {
        return frame(258, w.b_2.newBuilder().setCallId(callId).setSelfId("ph_u100").build().toByteArray());
    }

    @Test
    public void setupCallIsAnsweredAndBecomesAnIncomingCall() throws Exception {
        mReceiver.receiveMsg(setupCall("c1"));

        assertEquals("c1", P2PSettings.getInstance().getCallId());
        assertEquals("u100", P2PSettings.getInstance().getPeerId());
        assertEquals(ConferenceClientType.PHONE, P2PSettings.getInstance().getPeerConferenceClientType());
        assertEquals("kp1", P2PSettings.getInstance().getSelfId());
        assertFalse(P2PSettings.getInstance().isCaller());
        assertEquals("rs.local", P2PSettings.getInstance().getRsIp());
        assertEquals(7100, P2PSettings.getInstance().getCsPort());

        // Two frames go out; only the first, sent to the caller "u100", is checked to be the
        // setup-call response.
        assertEquals(2, mSent.size());
        assertEquals("u100", mSentTo.get(0));
        assertEquals(a_2.r.NOTIFY_SETUP_CALL_RESPONSE.getNumber(), a_2.q.parseFrom(mSent.get(0)).getMsgType());

        assertEquals(1, mEvents.size());
        assertEquals(ConferenceEvent.ConferenceEventType.INCOMING_CALL, mEvents.get(0).getType());
        assertEquals("u100", ((CallerInfo) mEvents.get(0).getData()).getId());
    }

    @Test
    public void dropOfTheCurrentCallIsAHangUp() throws Exception {
        mReceiver.receiveMsg(setupCall("c2"));
        mEvents.clear();
        // Set beforehand, so the hang-up can be seen clearing it.
        P2PSettings.getInstance().setCmnsMode(true);

        mReceiver.receiveMsg(dropCall("c2"));
        assertEquals(1, mEvents.size());
        assertEquals(ConferenceEvent.ConferenceEventType.PEER_HUNG_UP, mEvents.get(0).getType());
        assertFalse(P2PSettings.getInstance().isCmnsMode());
    }

    @Test
    public void dropBeforeTheRequestCancelsThatCall() throws Exception {
        // The drop arrives while no call is current, so it cancels the later setup for "c3":
        // nothing is sent and no event is raised.
        mReceiver.receiveMsg(dropCall("c3"));
        mReceiver.receiveMsg(setupCall("c3"));
        assertTrue(mEvents.isEmpty());
        assertTrue(mSent.isEmpty());
    }

    @Test
    public void shortOrOversizedFramesAreIgnored() throws Exception {
        mReceiver.receiveMsg(new byte[4]);
        byte[] truncated = setupCall("c4");
        // Cutting 5 bytes leaves a body shorter than the size the header declares; the 4-byte zero
        // array above is the too-short case.
        byte[] cut = new byte[truncated.length - 5];
        System.arraycopy(truncated, 0, cut, 0, cut.length);
        mReceiver.receiveMsg(cut);
        assertTrue(mEvents.isEmpty());
        assertTrue(mSent.isEmpty());
    }
}
