/*
 * Answers and ends peer-to-peer calls over a P2PMsgChannel. init wraps the channel in a
 * PushMsgSender and registers an inner receiver, so init must run before any message is sent or
 * received. Each incoming message is a 10-byte header holding type and body size, followed by a
 * body. A setup-call request fills the shared P2PSettings singleton with this side as callee,
 * replies USER_ONLINE then OK, and publishes INCOMING_CALL. A drop-call request either ends the
 * current call or records the call id as cancelled. Outgoing replies and drop requests go through
 * PushMsgSender, with the first three characters of the peer id removed.
 */
package ali.mmpc.interfaces;

import ali.a.a.a_2;
import ali.a.a.u;
import ali.a.a.w;
import ali.a.a.y;
import ali.mmpc.avengine.camera.CameraStatus;
import ali.mmpc.session.CallerInfo;
import ali.mmpc.util.LoggerUtil;

import org.a.b.l;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class PushChannel {
    static final l logger = LoggerUtil.getLogger("mmpj_session");

    /**
     * Null until init; every outgoing reply and drop request goes through it.
     */
    private PushMsgSender pushMsgSender = null;

    /**
     * Parses each message pushed through the channel and keeps its own cancel list, so a drop-call
     * that arrives before its setup-call is remembered and the late setup request is ignored.
     */
    private P2PMsgChannel.Receiver receiver = new P2PMsgChannel.Receiver() {

        /**
         Call ids that were dropped before their setup call request arrived, with the time they were cached.
         A later setup call request for one of them is ignored. Entries older than 30 seconds are purged
         whenever a new call id is added.
         */
        private Map cancelledCallIdList = new HashMap();

        // Records a call id as cancelled at the current time after purging entries older than 30
        // s. For example, at 31000 ms an entry cached at 0 is purged (0 < 1000) while one cached
        // at 5000 stays. A null id is ignored, and a repeated id just gets a fresh time.
        private synchronized void add2CancelList(String hangUpCallId) {
            if (hangUpCallId == null) {
                return;
            }

            long currTime = System.currentTimeMillis();

            // clean up the timeout items
            List clearCallIdLsit = new ArrayList();
            // Expired keys are collected first and removed in a second loop, because removing from
            // the HashMap while iterating its entrySet would make the iterator throw
            // ConcurrentModificationException.
            for (Iterator it = cancelledCallIdList.entrySet().iterator(); it.hasNext();) {
                Map.Entry item = (Map.Entry) it.next();
                long cacheTime = (Long) item.getValue();
                if (cacheTime < (currTime - 30000L)) {
                    clearCallIdLsit.add(item.getKey());
                }
            }

            for (Iterator it = clearCallIdLsit.iterator(); it.hasNext();) {
                cancelledCallIdList.remove(it.next());
            }

            // add the new cancelled call id
            long time = System.currentTimeMillis();
            cancelledCallIdList.put(hangUpCallId, time);
        }

        // Only ids added by add2CancelList count. Nothing is purged here, so an id stays cancelled
        // until a later add runs more than 30 s after it was cached.
        private synchronized boolean isInCancelList(String callId) {
            // a null call id is treated as cancelled
            return (callId == null) ? true : ((cancelledCallIdList.get(callId) == null) ? false : true);
        }

        // Cuts the raw bytes into header and body, then dispatches on the header's message type.
        // Types other than the setup and drop codes are parsed but otherwise ignored, and
        // parseFrom errors propagate to the channel as exceptions.
        @Override
        public void receiveMsg(byte[] data) throws Exception {
            logger.debug("from cmns msg");

            // 10-byte header followed by the message body
            byte[] msgHeaderBs = new byte[10];
            if (data.length < msgHeaderBs.length) {
                logger.warn("msg is shorter than its header, ignore it");
                return;
            }
            System.arraycopy(data, 0, msgHeaderBs, 0, msgHeaderBs.length);
            a_2.q header = a_2.q.parseFrom(msgHeaderBs);

            int msgCode = header.getMsgType();
            int msgSize = header.getMsgSize();
            // Rejects a negative size or one larger than the bytes after the header. With 50
            // bytes, for example, sizes 0 to 40 pass and 41 is dropped; bytes past the declared
            // body are ignored.
            if (msgSize < 0 || msgSize > data.length - msgHeaderBs.length) {
                logger.warn("msg size " + msgSize + " does not match msg length " + data.length + ", ignore it");
                return;
            }
            byte[] msgBody = new byte[msgSize];
            System.arraycopy(data, msgHeaderBs.length, msgBody, 0, msgBody.length);

            // Setup-call request: this device becomes the callee.
            if (msgCode == 1296) { // 0x510
                logger.debug("from cmns setup call request");
                u.f setupCallReq = u.f.parseFrom(msgBody);

                // A null call id only logs here; isInCancelList treats null as cancelled, so the
                // request is then ignored.
                if (setupCallReq.getCallId() == null) logger.warn("req callId is null, ignore it");

                if (isInCancelList(setupCallReq.getCallId())) {
                    logger.warn("The call has been cancelled, ignore the request");
                } else {
                    // The P2PSettings singleton is filled completely before any reply or event
                    // goes out, so by the time INCOMING_CALL is published the settings describe
                    // this call.
                    P2PSettings.getInstance().setCallId(setupCallReq.getCallId());
                    P2PSettings.getInstance().setPeerId(ConferenceClientType.removeAppTypeStrFromWholeID(setupCallReq.getCallerId()));

                    ConferenceClientType peerClientType = ConferenceClientType.getTypeFromStr(setupCallReq.getCallerId());
                    P2PSettings.getInstance().setPeerConferenceClientType(peerClientType);

                    // Caller false marks this device as the callee. Its own id comes from the
                    // request's callee id with the app-type part removed.
                    P2PSettings.getInstance().setCaller(false);
                    P2PSettings.getInstance().setSelfId(ConferenceClientType.removeAppTypeStrFromWholeID(setupCallReq.getCalleeId()));
                    P2PSettings.getInstance().setRsIp(setupCallReq.getRsAddr().getHost());
                    P2PSettings.getInstance().setRsPort(setupCallReq.getRsAddr().getPort());
                    P2PSettings.getInstance().setRsIpType(setupCallReq.getRsAddr().getType().ordinal());
                    P2PSettings.getInstance().setCsIp(setupCallReq.getCsAddr().getHost());
                    P2PSettings.getInstance().setCsPort(setupCallReq.getCsAddr().getPort());
                    P2PSettings.getInstance().setCsIpType(setupCallReq.getCsAddr().getType().ordinal());
                    P2PSettings.getInstance().setCallToken(setupCallReq.getCallToken());

                    logger.debug("from cmns setup call request, " + P2PSettings.getInstance());

                    // USER_ONLINE is sent before OK, and only the OK reply carries the local
                    // camera status.
                    sendNotifySetupCallUserOnlineResponse(setupCallReq.getCallId(), setupCallReq.getCallerId());

                    sendNotifySetupCallOkResponse(setupCallReq.getCallId(), setupCallReq.getCallerId());

                    // publish the incoming call event
                    CallerInfo callerInfo = new CallerInfo();
                    callerInfo.setId(ConferenceClientType.removeAppTypeStrFromWholeID(setupCallReq.getCallerId()));
                    callerInfo.setType(ConferenceClientType.getTypeFromStr(setupCallReq.getCallerId()));

                    ConferenceEvent ev = new ConferenceEvent(ConferenceEvent.ConferenceEventType.INCOMING_CALL, "Incoming call");
                    ev.setData(callerInfo);
                    ConferenceEventPublisher.getInstance().publishEvent(ev);
                    
                    // The caller's camera status may add a REMOTE_NO_CAMERA or
                    // REMOTE_CAMERA_OPENFAILED event after INCOMING_CALL.
                    checkRemoteCameraStatus(setupCallReq.getCameraStatus());
                }
            } else if (msgCode == 258) { // 0x102
                // Drop-call request; 258 is also the type sendDropCallRequest puts in its header.
                logger.debug("from cmns drop call request");
                w.b_2 dropCallNotify = w.b_2.parseFrom(msgBody);

                String conflictingCallId = dropCallNotify.getCallId();
                String currentCallId = P2PSettings.getInstance().getCallId();
                if (conflictingCallId == null) {
                    logger.warn("The dropCallId is null");
                } else if (currentCallId != null && currentCallId.equals(conflictingCallId)) {
                    // Only a drop for the call id stored in P2PSettings ends the call:
                    // PEER_HUNG_UP is published and cmns mode is switched off.
                    ConferenceEvent ev = new ConferenceEvent(ConferenceEvent.ConferenceEventType.PEER_HUNG_UP,
                            "received DROP_CALL_REQUEST_VALUE from Peer Client, Peer hung up");
                    ConferenceEventPublisher.getInstance().publishEvent(ev);
                    P2PSettings.getInstance().setCmnsMode(false);
                } else {
                    // A drop for any other call id is cached, so a later setup request for it is
                    // ignored until the entry is purged.
                    add2CancelList(conflictingCallId);
                    logger.warn("The DROP_CALL_REQUEST is not for the current call: " + conflictingCallId);
                }
            }
        }
    };

    /**
     * Compares the peer's raw int with CameraStatus ordinals, so both sides must share the enum
     * order. Any value other than NO_CAMERA or OPEN_FAILED publishes nothing.
     */
    static void checkRemoteCameraStatus(int remoteCameraStatus) {
        if (remoteCameraStatus == CameraStatus.NO_CAMERA.ordinal()) {
            ConferenceEventPublisher.getInstance().publishEvent(
                    new ConferenceEvent(ConferenceEvent.ConferenceEventType.REMOTE_NO_CAMERA, "remote no camera"));
        } else if (remoteCameraStatus == CameraStatus.OPEN_FAILED.ordinal()) {
            ConferenceEventPublisher.getInstance().publishEvent(
                    new ConferenceEvent(ConferenceEvent.ConferenceEventType.REMOTE_CAMERA_OPENFAILED,
                            "remote camera open failed"));
        }
    }

    /**
     * Drops the first three characters, so "abcUser1" becomes "User1". An id shorter than three
     * characters makes substring throw.
     */
    private String removeUserIdPrefix(String remoteUserId) {
        return remoteUserId.substring(3, remoteUserId.length());
    }

    /**
     * Answers a setup request with OK and this device's camera status. It needs init first, since
     * pushMsgSender starts as null.
     */
    final void sendNotifySetupCallOkResponse(String sessionId, String notifierUserId) {
        u.g notifySetupCallOkResp = u.g.newBuilder().setCallId(sessionId).setCode(y.a_2.OK)
                .setCameraStatus(CameraStatus.getLocalStatus()).build();
        pushMsgSender.sendReq(a_2.r.NOTIFY_SETUP_CALL_RESPONSE, notifySetupCallOkResp,
                removeUserIdPrefix(notifierUserId));
    }

    /**
     * Answers with USER_ONLINE and no camera status; it is sent just before the OK reply.
     */
    final void sendNotifySetupCallUserOnlineResponse(String sessionId, String notifierUserId) {
        u.g notifySetupCallUserOnlineResp = u.g.newBuilder().setCallId(sessionId)
                .setCode(y.a_2.USER_ONLINE).build();
        pushMsgSender.sendReq(a_2.r.NOTIFY_SETUP_CALL_RESPONSE, notifySetupCallUserOnlineResp,
                removeUserIdPrefix(notifierUserId));
    }

    /**
     * The sender is created before the receiver is registered, so replies sent from receiveMsg
     * find pushMsgSender already set.
     */
    public void init(P2PMsgChannel p2pMsgChannel) {
        logger.debug("create push channel");

        pushMsgSender = new PushMsgSender(p2pMsgChannel);

        /* register msg receiver */
        p2pMsgChannel.registerReceiver(receiver);
    }

    /**
     * Tells the peer that this side ended the call, with reason NORMAL and the caller's own id.
     * Any failure, including a remote id too short for removeUserIdPrefix, is rethrown as
     * ConferenceException with SessionError.
     */
    public void sendDropCallRequest(String sessionId, String selfUserId, String remoteUserId)
            throws ConferenceException {
        try {
            w.b_2.a_2 builder = w.b_2.newBuilder();
            builder.setCallId(sessionId);

            builder.setReason(a_2.p.NORMAL);
            builder.setSelfId(selfUserId);
            w.b_2 msgBody = builder.build();
            byte[] bodyBs = msgBody.toByteArray();

            a_2.q.a_3 headerBuilder = a_2.q.newBuilder();
            headerBuilder.setMsgSize(bodyBs.length);
            headerBuilder.setMsgType(258);
            a_2.q msgHeader = headerBuilder.build();
            byte[] headerBs = msgHeader.toByteArray();

            byte[] msgData = new byte[bodyBs.length + 10];
            System.arraycopy(headerBs, 0, msgData, 0, 10);
            System.arraycopy(bodyBs, 0, msgData, 10, bodyBs.length);

            // Before init, nothing is sent and no error is raised.
            if (pushMsgSender != null) {
                String peerUserId = removeUserIdPrefix(remoteUserId);
                pushMsgSender.sendReq(a_2.r.DROP_CALL_REQUEST, msgBody, peerUserId);
            }
        } catch (Exception e) {
            throw new ConferenceException(ConferenceErrorCode.SessionError, e);
        }
    }
}
