/*
 * Turns incoming protocol messages on the client side into Android Handler messages for the
 * handler set by setMainHandler. The first message of any kind marks the processor ready, wakes a
 * thread blocked in waitForReady and posts SERVER_READY. Later POST /event messages post state
 * changes, and "200" messages with a JSON body post server or playback info. After disconnect the
 * handler is null, so state posts are dropped and server-info posts close the streams.
 */
package com.yunos.tv.mediaprojection.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tv.mediaprojection.core.MediaConstants;
import com.yunos.tv.mediaprojection.core.MediaMessage;
import com.yunos.tv.mediaprojection.core.MediaMessageProcessor;
import com.yunos.tv.mediaprojection.core.RequestMessage;
import com.yunos.tv.mediaprojection.core.Utility;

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

public class MediaClientMessageProcessor extends MediaMessageProcessor{

	 /**
	  * connectCondition comes from this lock, so both waitForReady and processMessage must hold it
	  * around await and signal.
	  */
	 final Lock readyLock =new ReentrantLock();
	 private MediaMessage okMediaMessage = messageFactory.createSimpleOKResponseMessage();
	 private volatile Handler mainHandler = null;
	 private volatile boolean isEverGetResponse = false;
	 
	 private Condition connectCondition = readyLock.newCondition();
	 
	public MediaClientMessageProcessor(InputStream inputStream, OutputStream outputStream) {
		super(inputStream, outputStream);
		
	}

	public boolean waitForReady(int timeOut){
		readyLock.lock();
		try{
			Log.d("mediaprojection", "start wait for message processor ready.");
			// Returns on a signal or after timeOut milliseconds and swallows interrupts. If the
			// first message arrived before this call, the full timeout elapses, but the flag still
			// reads true.
			connectCondition.await(timeOut,TimeUnit.MILLISECONDS);
		}catch (Exception e) {
		}finally{
			readyLock.unlock();
			Log.d("mediaprojection", "end wait for message processor ready, is ready: " + isEverGetResponse);
		}
	
		return isEverGetResponse;
	}
	
	void setMainHandler(Handler handler){
		mainHandler = handler;
	}

	/**
	 * Reads up to length bytes in 8192-byte chunks. If the stream ends first, a shorter array
	 * comes back; for example, length 20000 with only 5000 bytes left yields 5000 bytes.
	 */
	private byte[] readBody(int length) throws IOException {
		byte[] buffer = new byte[8192];
		ByteArrayOutputStream body = new ByteArrayOutputStream(Math.min(length, buffer.length));
		int remaining = length;
		while(remaining > 0){
			int read = wrappedInputStream.read(buffer, 0, Math.min(buffer.length, remaining));
			if(read < 0){
				break;
			}
			body.write(buffer, 0, read);
			remaining -= read;
		}
		return body.toByteArray();
	}

	@Override
	public void disconnect() {
		super.disconnect();
		
		mainHandler = null;
	}

	/**
	 * arg1 0 lets the handler tell a state apart from server info, which uses arg1 2. Nothing is
	 * sent without a handler.
	 */
	public void sendStateMessage(MediaConstants.MediaReverseEventState mediaState){
		if(mainHandler!= null){
			Message msg = new Message();
			msg.obj = mediaState;
			msg.arg1 = 0;	//state
			mainHandler.sendMessage(msg);
		}
	}
	
	public void sendServerInfoMessage(MediaConstants.MediaServerInfo info){
		if(mainHandler!= null){
			Message msg = new Message();
			msg.obj = info;
			msg.arg1 = 2;	//server info
			mainHandler.sendMessage(msg);
		}else{
			// With no handler to receive the info, all three streams are closed and any close
			// failures are ignored.
			try{
				Utility.safeClose(inputStream);
				Utility.safeClose(outputStream);
				Utility.safeClose(wrappedInputStream);
			}catch (Exception e) {
			}
		}
	}
	
	@Override
	protected void processMessage(String uri, RequestMessage.HttpMethod method,
			Map<String, String> headers, Map<String, String> parms) {
		if(uri!= null){
			int content_lenth = 0;
			byte[] bodyData = null;
			boolean isNeedResponseOK = false;
			
			// Only the first message reaches this block. Setting the flag and signalling under
			// readyLock wakes a waiter, and SERVER_READY is posted once.
			if(!isEverGetResponse){
				readyLock.lock();
				try{
					isEverGetResponse = true;
					connectCondition.signal();
					Log.d("mediaprojection", "get first response: " + uri);
				}catch (Exception e) {
				} finally{
					readyLock.unlock();
				}
				
				isEverGetResponse = true;
				
				sendServerInfoMessage(MediaConstants.MediaServerInfo.SERVER_READY);
			}
			
			try{
			
				// Only the first session ID header is kept.
				if(sessionID == null && headers.containsKey("YunOS-Session-ID")){
					sessionID = headers.get("YunOS-Session-ID");
				}
				
				// The body is consumed only outside a reverse session. A non-numeric
				// content-length throws and is caught below, which skips the message.
				if(!isReverseSession){
					if(headers.containsKey("content-length")){
						content_lenth = Integer.parseInt(headers.get("content-length"));
						if(content_lenth > 0){
							bodyData = readBody(content_lenth);
						}
					}
				}
				
				if(method == RequestMessage.HttpMethod.POST){
					// An unmatched state name posts nothing, but the OK response is still sent.
					if(uri.startsWith("/event")){
						String newStateStr = parms.get("state");
						MediaConstants.MediaReverseEventState newState = MediaConstants.MediaReverseEventState.lookup(newStateStr);
						if(newState != null){
							sendStateMessage(newState);
						}
						isNeedResponseOK = true;
					}
					
				}else if(uri.equals("200") && content_lenth > 0 && bodyData != null){
					// The yunos-request header says which JSON payload the body holds. The body is
					// decoded with the platform default charset.
					String requestType = null;
					if(headers.containsKey("yunos-request")){
						requestType = headers.get("yunos-request");
					}
					if(requestType!= null){
						String strJson = new String(bodyData);
						JSONObject jsonObj = new JSONObject(strJson);
						if(jsonObj != null){
							if(requestType.equals("server-info")){
								Map<String,String> serverInfoMap = Utility.toMap(jsonObj);
								// Stored on the shared SERVER_INFO constant, so each reply
								// replaces the previous map.
								MediaConstants.MediaServerInfo.SERVER_INFO.serverInfoMap = serverInfoMap;
								sendServerInfoMessage(MediaConstants.MediaServerInfo.SERVER_INFO);
								Log.d("mediaprojection", "server info: " + jsonObj);
								isNeedResponseOK = false;
							}else if(requestType.equals("playback-info")){
								// Fields are set only when present, so missing ones keep earlier
								// values. A non-numeric value throws after earlier fields were
								// written, and nothing is posted.
								if(jsonObj.has("name")){
									MediaConstants.MediaServerInfo.PLAYBACK_INFO.mediaName = jsonObj.getString("name");
								}
								if(jsonObj.has("duration")){
									MediaConstants.MediaServerInfo.PLAYBACK_INFO.duration = Integer.valueOf(jsonObj.getString("duration")) ;
								}
								if(jsonObj.has("position")){
									MediaConstants.MediaServerInfo.PLAYBACK_INFO.position = Integer.valueOf(jsonObj.getString("position"));
								}
								if(jsonObj.has("volume")){
									MediaConstants.MediaServerInfo.PLAYBACK_INFO.volume = Integer.valueOf(jsonObj.getString("volume"));
								}
								if(jsonObj.has("rate")){
									MediaConstants.MediaServerInfo.PLAYBACK_INFO.rate = Integer.valueOf(jsonObj.getString("rate"));
								}
								
								sendServerInfoMessage(MediaConstants.MediaServerInfo.PLAYBACK_INFO);
								isNeedResponseOK = false;
							}
						}
					}
					
					
				}
				
				// Only /event requests are acknowledged.
				if(isNeedResponseOK){
					sendMessage(okMediaMessage);
				}
			}catch (IOException e) {
				e.printStackTrace();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
