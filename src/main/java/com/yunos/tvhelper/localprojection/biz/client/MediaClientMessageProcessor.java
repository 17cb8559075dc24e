/*
 * Reads messages arriving from the peer through the streams handed to the superclass, turns them
 * into Android Handler messages for the main handler, and answers event POSTs with a simple OK.
 * The first message of any kind marks the connection ready: it wakes a thread blocked in
 * waitForReady and posts SERVER_READY. State events are posted with arg1 0 and server or playback
 * info with arg1 2. When no main handler is set, which is the case after disconnect, a server info
 * message closes the streams instead of being delivered.
 */
package com.yunos.tvhelper.localprojection.biz.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tvhelper.localprojection.biz.core.MediaConstants.MediaReverseEventState;
import com.yunos.tvhelper.localprojection.biz.core.MediaConstants.MediaServerInfo;
import com.yunos.tvhelper.localprojection.biz.core.MediaMessage;
import com.yunos.tvhelper.localprojection.biz.core.MediaMessageProcessor;
import com.yunos.tvhelper.localprojection.biz.core.RequestMessage.HttpMethod;
import com.yunos.tvhelper.localprojection.biz.core.Utility;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONObject;

public class MediaClientMessageProcessor extends MediaMessageProcessor {

    private static final String LOG_MID = "mediaprojection";

    /**
     * Guards the handoff of isEverGetResponse between processMessage and waitForReady through
     * connectCondition.
     */
    final Lock readyLock = new ReentrantLock();
    /**
     * Built once and reused for every event acknowledgement.
     */
    private MediaMessage okMediaMessage = this.messageFactory.createSimpleOKResponseMessage();

    private volatile Handler mainHandler = null;
    /**
     * Only ever goes from false to true; volatile because waitForReady reads it after releasing
     * the lock.
     */
    private volatile boolean isEverGetResponse = false;

    // Signalled when the first response arrives; waitForReady waits on it
    private Condition connectCondition = this.readyLock.newCondition();

    public MediaClientMessageProcessor(InputStream inputStream, OutputStream outputStream) {
        super(inputStream, outputStream);
    }

    /**
     * Blocks for up to timeout milliseconds, and exceptions such as an interrupt are swallowed.
     * The result is only the flag, so it is true even if the first response came before the wait
     * began and the full timeout had to pass.
     */
    public boolean waitForReady(int timeout) {
        this.readyLock.lock();
        try {
            Log.d(LOG_MID, "start wait for message processor ready.");
            this.connectCondition.await(timeout, TimeUnit.MILLISECONDS);
        } catch (Exception e) {
            // do nothing
        } finally {
            this.readyLock.unlock();
            Log.d(LOG_MID, "end wait for message processor ready, is ready: " + this.isEverGetResponse);
        }

        return this.isEverGetResponse;
    }

    void setMainHandler(Handler handler) {
        this.mainHandler = handler;
    }

    /**
     * With the handler cleared, any later server info message closes the streams instead of being
     * posted.
     */
    public void disconnect() {
        super.disconnect();
        this.mainHandler = null;
    }

    public void sendStateMessage(MediaReverseEventState stateMessage) {
        if(this.mainHandler != null) {
            // arg1 tells the receiver what kind of object obj holds: 0 means a reverse event
            // state.
            Message message = new Message();
            message.obj = stateMessage;
            message.arg1 = 0;
            this.mainHandler.sendMessage(message);
        }
    }

    public void sendServerInfoMessage(MediaServerInfo serverInfoMessage) {
        if(this.mainHandler != null) {
            Message message = new Message();
            message.obj = serverInfoMessage;
            message.arg1 = 2;
            this.mainHandler.sendMessage(message);
        } else {
            try {
                // Nobody is left to notify, so the streams are closed, which ends the session.
                Utility.safeClose(this.inputStream);
                Utility.safeClose(this.outputStream);
                Utility.safeClose(this.wrappedInputStream);
            } catch (Exception e) {
                // do nothing
            }
        }
    }

    @Override
    protected void processMessage(String request, HttpMethod method, Map<String, String> fields, Map<String, String> params) {
        if(request == null) {
            return;
        }

        if (!this.isEverGetResponse) {
            this.readyLock.lock();
            try {
                this.isEverGetResponse = true;
                this.connectCondition.signal();
                Log.d(LOG_MID, "get first response: " + request);
            } catch (Exception e) {
            } finally {
                this.readyLock.unlock();
            }

            // Posted after the lock is released, so the Handler call does not run while the lock
            // is held.
            this.sendServerInfoMessage(MediaServerInfo.SERVER_READY);
        }

        try {
            // Taken from the first message that carries it and never replaced afterwards.
            if(this.sessionID == null && fields.containsKey("YunOS-Session-ID")) {
                this.sessionID = fields.get("YunOS-Session-ID");
            }

            int length = 0;
            byte[] buffer = null;
            boolean needResponse = false;
            // On a reverse session the body is not read, so length stays 0 and the 200 branch
            // below is skipped.
            if(!this.isReverseSession && fields.containsKey("content-length")) {
                length = Integer.parseInt(fields.get("content-length"));
                if(length > 0) {
                    // For example, a length of 20000 is read as 8192, 8192 and then 3616 bytes. An
                    // early end of stream stops the loop and leaves a shorter buffer.
                    int chunkSize = Math.min(length, 8192);
                    ByteArrayOutputStream body = new ByteArrayOutputStream(chunkSize);
                    byte[] chunk = new byte[chunkSize];
                    int remaining = length;
                    while(remaining > 0) {
                        int count = this.wrappedInputStream.read(chunk, 0, Math.min(chunk.length, remaining));
                        if(count < 0) {
                            break;
                        }
                        body.write(chunk, 0, count);
                        remaining -= count;
                    }
                    buffer = body.toByteArray();
                }
            }

            if(method == HttpMethod.POST) {
                // 判断为事件逆向请求
                if(request.startsWith("/event")) {
                    // Only recognised states are forwarded, but the request is acknowledged either
                    // way.
                    String state = params.get("state");
                    MediaReverseEventState eventState = MediaReverseEventState.lookup(state);
                    if(eventState != null) {
                        this.sendStateMessage(eventState);
                    }

                    needResponse = true;
                }
            } else if(request.equals("200") && length > 0 && buffer != null) {
                // 判断为服务信息
                String type = null;
                if(fields.containsKey("yunos-request")) {
                    type = fields.get("yunos-request");
                }

                if(type != null) {
                    // Decoded with the platform default charset.
                    String jsonStr = new String(buffer);
                    JSONObject json = new JSONObject(jsonStr);
                    if(type.equals("server-info")) {
                        Map<String, String> keyValues = Utility.toMap(json);
                        // Stored in the shared enum constant, so the receiver reads the map from
                        // the constant and a later message overwrites it.
                        MediaServerInfo.SERVER_INFO.serverInfoMap = keyValues;
                        this.sendServerInfoMessage(MediaServerInfo.SERVER_INFO);
                        Log.d(LOG_MID, "server info: " + json);
                    } else if(type.equals("playback-info")) {
                        // Keys missing from the JSON keep their previous values in this shared
                        // constant.
                        MediaServerInfo mediaPlaybackInfo = MediaServerInfo.PLAYBACK_INFO;
                        if(json.has("name")) {
                            mediaPlaybackInfo.mediaName = json.getString("name");
                        }
                        if(json.has("duration")) {
                            // Numbers arrive as JSON strings. A non-numeric value throws, which is
                            // caught below, so nothing is posted for that message.
                            mediaPlaybackInfo.duration = Integer.valueOf(json.getString("duration"));
                        }
                        if(json.has("position")) {
                            mediaPlaybackInfo.position = Integer.valueOf(json.getString("position"));
                        }
                        if(json.has("volume")) {
                            mediaPlaybackInfo.volume = Integer.valueOf(json.getString("volume"));
                        }
                        if(json.has("rate")) {
                            mediaPlaybackInfo.rate = Integer.valueOf(json.getString("rate"));
                        }
                        this.sendServerInfoMessage(MediaServerInfo.PLAYBACK_INFO);
                    }
                }
            }

            // Only event POSTs are acknowledged; responses arriving with status 200 get no reply.
            if(needResponse) {
                this.sendMessage(okMediaMessage);
            }
        } catch (IOException e) {
            // Errors are only printed, and the message is dropped without any notice to the
            // handler.
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
