/*
 * Runs the client side of a media projection session. Each public control call either sends a
 * message through the active message processor or, when none is active, starts a background worker
 * that opens a TCP socket to the configured host and port. The worker wraps the new processor in
 * its first task and posts that task to the main Handler. The Handler installs the processor,
 * marks the session as working and runs the task's first request. The worker then loops over
 * processor.execute() until the socket closes or a stop is flagged, and on exit posts a finishing
 * task whose null processor clears the working state. Player states, errors and server info all
 * reach the delegate through the same Handler.
 */
package com.yunos.tv.mediaprojection.client;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.yunos.tv.mediaprojection.client.ProjectionStateNotifyDelegate.ErrorType;
import com.yunos.tv.mediaprojection.core.MediaConstants.MediaContentType;
import com.yunos.tv.mediaprojection.core.MediaConstants.MediaReverseEventState;
import com.yunos.tv.mediaprojection.core.MediaConstants.MediaServerInfo;
import com.yunos.tv.mediaprojection.core.MediaMessage;
import com.yunos.tv.mediaprojection.core.MediaMessageFactory;
import com.yunos.tv.mediaprojection.core.Utility;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class MediaProjectionClientImpl {

	/**
	 * Created with the no-argument constructor, so it runs on the Looper of the thread that built
	 * this object. Every delegate callback runs on that thread, and so does every change to
	 * mainMessageProcessor and isMainWorking.
	 */
	private Handler mainHandler;
	private volatile Socket mainSocket;
	private String serverHost;
	private int serverPort;
	private ProjectionStateNotifyDelegate stateDelegate;
	
	/**
	 * Values stored in Message.arg1 to tell the kinds of Handler message apart; the payload for
	 * each kind travels in Message.obj.
	 */
	private final int PLAYER_STATE_MESSAGE = 0;
	private final int ERROR_TYPE_MESSAGE = 1;
	private final int SERVER_INFO_MESSAGE = 2;
	private final int INNER_TASK_MESSAGE = 3;
	
	/**
	 * 10 * 1000 = 10000 ms, the time the connect timer waits before it reports CONNECT_TIMEOUT.
	 */
	private final int CONNECT_TIMEOUT = 10 * 1000; //connect timeout time, unit millisecond;
	/**
	 * A separate String instance used only as a monitor, so that only one worker at a time can own
	 * a socket; a newly queued worker waits until the previous loop exits.
	 */
	private String mainWorklock = new String();
	private Utility.AsyncRunner asyncRunner;
	/**
	 * Starts as true, so no worker connects until setMedia or requestServerInfo clears it. stop()
	 * sets it again, so a worker that is queued but not yet running skips the connection.
	 */
	private volatile boolean isStopped = true;
	private MediaClientMessageProcessor mainMessageProcessor;
	/**
	 * True only while the Handler holds a non-null processor. Public calls use it to choose
	 * between sending directly and starting a new worker.
	 */
	private boolean isMainWorking = false;
	private MediaMessageFactory messageFactory;
	private String sessionID;
	private Timer connectTimer;


	public MediaProjectionClientImpl() {
		// A fresh random ID for each client instance, given to the factory that builds every
		// outgoing message.
		sessionID = UUID.randomUUID().toString();
		messageFactory = new MediaMessageFactory(sessionID);
		asyncRunner = new Utility.HandlerAsyncRunner();
		mainHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The Handler branches on arg1 first and then switches on the payload's enum
				// value.
				if (msg.arg1 == PLAYER_STATE_MESSAGE) {
					MediaReverseEventState newState = (MediaReverseEventState)msg.obj;
					Log.d("mediaprojection", "receive event: " + newState.getName());
					switch (newState) {
					case PREPARED:
						if (stateDelegate != null)
							stateDelegate.onPrepared();
						break;
					case PLAYING:
						if (stateDelegate != null)
							stateDelegate.onPlaying();
						break;
					case PAUSED:
						if (stateDelegate != null)
							stateDelegate.onPaused();
						break;
					case LOADING:
						if (stateDelegate != null)
							stateDelegate.onLoading();
						break;
					// After onStopped, stop() marks the client stopped. If a session is working,
					// it also sends a stop action and disconnects, which ends the worker loop.
					case STOPPED:
						if (stateDelegate != null)
						{
							stateDelegate.onStopped();
							MediaProjectionClientImpl.this.stop();
						}
						break;
					case COMPLETED:
						if (stateDelegate != null)
							stateDelegate.onCompleted();
						break;
					case OCCUPIED:
						if (stateDelegate != null)
							stateDelegate.onOccupied();
						break;
					case ERROR:
						if (stateDelegate != null)
							stateDelegate.onError(ErrorType.PLAYER_ERROR);
						break;
					}
				} else if (msg.arg1 == ERROR_TYPE_MESSAGE) {
					ErrorType newError = (ErrorType)msg.obj;
					if (stateDelegate != null)
						stateDelegate.onError(newError);
					
					Log.d("mediaprojection", "receive error: " + newError.getName());
				} else if (msg.arg1 == SERVER_INFO_MESSAGE) {
					MediaServerInfo newInfo = (MediaServerInfo)msg.obj;
					switch(newInfo) {
					case SERVER_INFO:
						if (stateDelegate != null) 
						{
							stateDelegate.onServerInfo(newInfo.serverInfoMap);
							Log.d("mediaprojection", "server info: " + newInfo.serverInfoMap);
						}
						break;
					case PLAYBACK_INFO:
						if (stateDelegate != null)
							stateDelegate.onPlaybackInfo(newInfo.mediaName, newInfo.duration, newInfo.position, newInfo.rate);
						break;
					// The server's ready notice only cancels the pending connect timeout and is
					// not passed to the delegate.
					case SERVER_READY:
						stopConnectTimer();
					break;
					}
				} else if (msg.arg1 == INNER_TASK_MESSAGE){
					// The worker's first task carries the newly connected processor, so
					// isMainWorking becomes true before doTask sends anything. The finishing task
					// posted when the worker exits carries null, so it clears the working state,
					// and its empty doTask does nothing.
					BaseTask task = (BaseTask)msg.obj;
					mainMessageProcessor = task.getMessageProcessor();
					if (null != mainMessageProcessor) {
						isMainWorking = true;
					} else {
						isMainWorking = false;
					}
					task.doTask();
				}
			}
		};
	}
	
	public void setServerInfo(String serverHost, int port) {
		// TextUtils.equals treats two nulls as equal. A change of host tears down the current
		// session, while a change of port alone keeps it, and the new port is used only by the
		// next connection.
		if (!TextUtils.equals(this.serverHost, serverHost)) {
			stopProjection();
			this.isMainWorking = false;
		}
		
		this.serverHost = serverHost;
		this.serverPort = port;
	}

	public void setStateNofityDelegate(ProjectionStateNotifyDelegate delegate) {
		this.stateDelegate = delegate;
	}
	
	public void setMedia(MediaContentType contentType, String mediaUrl, String mediaName, String thumbnailUrl) {
		// Cleared first so that a worker started below is allowed to connect.
		isStopped = false;
		Log.d("mediaprojection", "setMedia, mediaUrl:" + mediaUrl + ", name: " + mediaName);
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createSetMediaMediaAction(contentType, mediaUrl, mediaName, thumbnailUrl);
			mainMessageProcessor.sendMessage(reqMessage);
		} else {
			// The old session is torn down so its worker releases mainWorklock. The set-media
			// request then goes out over a new connection once the worker posts SetMediaTask back
			// to the Handler.
			stopProjection();
			MediaItemInfo mediaInfo = new MediaItemInfo(contentType, mediaUrl, mediaName, thumbnailUrl);
			SetMediaTask task = new SetMediaTask(InnerTaskType.SET_MEDIA_TASK, mediaInfo);
			asyncRunner.exec(new MediaProjectionTask(task));
		}
	}
	
	/**
	 * Posts the error to the Handler, so the delegate hears about it on the Handler's thread even
	 * when the call comes from the worker or the timer thread.
	 */
	private void sendError(ErrorType type) {
		Message msg = new Message();
		msg.obj = type;
		msg.arg1 = ERROR_TYPE_MESSAGE;
		mainHandler.sendMessage(msg);
	}
	
	private void sendTaskMessage(BaseTask task) {
		Message msg = new Message();
		msg.obj = task;
		msg.arg1 = INNER_TASK_MESSAGE;
		mainHandler.sendMessage(msg);
	}
	
	/**
	 * control interface
	 */
	public void pause() {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaPauseActionMessage();
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}

	public void play() {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaPlayActionMessage();
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}

	/**
	 * The stop flag is set even when no session is working, so that a worker already queued will
	 * not connect. The stop action is sent before the disconnect, while the processor can still
	 * write.
	 */
	public void stop() { 
		this.isStopped = true;
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaStopActionMessage();
			mainMessageProcessor.sendMessage(reqMessage);
			stopProjection();
		}
	}
	
	public void seek(int newPos) {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaSeekActionMessage(newPos);
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	public void setVolume(int newVolume) {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaVolumeActionMessage(newVolume);
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	public void setRate(int newRate) {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaRateActionMessage(newRate);
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	public void requestPlaybackInfo() {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createMediaGetPlaybackInfoActionMessage();
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	public void requestServerInfo() {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createServerInfoRequestMessage();
			mainMessageProcessor.sendMessage(reqMessage);
		} else {
			// The worker connects only if isStopped is false, so it is cleared here as in setMedia.
			isStopped = false;
			stopProjection();
			RequestServerInfoTask task = new RequestServerInfoTask(InnerTaskType.REQUEST_SERVER_INFO_TASK);
			asyncRunner.exec(new MediaProjectionTask(task));
		}
	}
	
	public void preload(MediaContentType contentType, String mediaUrl) {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createPreloadMediaAction(contentType, mediaUrl);
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	public void zoom(float scale, float dx, float dy) {
		if (isMainWorking) {
			MediaMessage reqMessage = messageFactory.createZoomRequestMessage(scale, dx, dy);
			mainMessageProcessor.sendMessage(reqMessage);
		}
	}
	
	/**
	 * stop the projection, this interface will finish all work for this projection. 
	 */
	public void stopProjection() {
		// setNeedStop comes before disconnect. When the worker's loop then hits a SocketException,
		// it sees the flag and treats the break as requested, so no CONNECT_BREAK is reported. The
		// connect timer is cancelled whether or not a session was working.
		if (isMainWorking) {
			mainMessageProcessor.setNeedStop();
			mainMessageProcessor.disconnect();
		}
		
		stopConnectTimer();
	}
	
	private void startConnectTimer() {
		// Any earlier timer is cancelled first, so at most one timeout is pending. The TimerTask
		// runs on the Timer's own thread, and its error still reaches the delegate through the
		// Handler.
		stopConnectTimer();
		connectTimer = new Timer();
		TimerTask tTask = new TimerTask() {
			@Override
			public void run() {
				stopProjection();
				sendError(ErrorType.CONNECT_TIMEOUT);
			}
		};
		connectTimer.schedule(tTask, CONNECT_TIMEOUT);
	}
	
	private void stopConnectTimer() {
		if(connectTimer != null) {
			// Cancelling and clearing the field makes repeated calls harmless.
			connectTimer.cancel();
		}
		connectTimer = null;
	}
	
	/**
	 * this class is basic for inner task. 
	 */
	public class BaseTask {
		private final InnerTaskType type;
		/**
		 * Set by the worker before the task is posted. It stays null for the finishing task.
		 */
		protected MediaClientMessageProcessor messageProcessor = null;
		
		public BaseTask(InnerTaskType type) {
			this.type = type;
		}
		
		InnerTaskType getType() {
			return type;
		}
		
		public void setMessageProcessor(MediaClientMessageProcessor processor) {
			this.messageProcessor = processor;
		}
		
		public MediaClientMessageProcessor getMessageProcessor() {
			return messageProcessor;
		}
		
		public void doTask() {
			//overwrite by sub class.
		}
	}

	
	
	private enum InnerTaskType {
		NULL("null"), SET_MEDIA_TASK("SET_MEDIA"), REQUEST_SERVER_INFO_TASK("request_server_info"), NOTIFY_FINISHED_TASK("notify_finished");

		private final String name;

		private InnerTaskType(String name) {
			this.name = name;
		}

		public String getName() {
			return name;
		}
	}
	
	private class SetMediaTask extends BaseTask {
		
		public MediaItemInfo mediaInfo;
	
		public SetMediaTask(InnerTaskType type, MediaItemInfo mediaInfo) {
			super(type);
			this.mediaInfo = mediaInfo;
		}
		
		@Override
		public void doTask() {
			// The timeout starts counting when the first request goes out over the new connection,
			// not when the socket opened.
			startConnectTimer();
			MediaItemInfo info = mediaInfo;
			messageProcessor.setMainHandler(mainHandler);
			MediaMessage reqMessage = messageFactory.createSetMediaMediaAction(info.contentType, info.mediaUrl, info.mediaName, info.thumbnailUrl);
			messageProcessor.sendMessage(reqMessage); 
			Log.d("mediaprojection", "do setMedia, mediaUrl:" + info.mediaUrl + ", name: " + info.mediaName);
		}
	}

	private class RequestServerInfoTask extends BaseTask {
		public RequestServerInfoTask(InnerTaskType type) {
			super(type);
		}
		
		@Override
		public void doTask() {
			MediaMessage reqMessage = messageFactory.createServerInfoRequestMessage();
			messageProcessor.setMainHandler(mainHandler);
			messageProcessor.sendMessage(reqMessage); 
			Log.d("mediaprojection", "do request server info");
		}
	}
	
	/**
	 * the new media item contains many parameters, such url, name, and so on.
	 */
	private class MediaItemInfo {
		public MediaItemInfo(MediaContentType contentType, String mediaUrl, String mediaName, String thumbnailUrl) {
			this.contentType = contentType;
			this.mediaUrl = mediaUrl;
			this.mediaName = mediaName;
			this.thumbnailUrl = thumbnailUrl;
		}
		
		public MediaContentType contentType;
		public String mediaUrl;
		public String mediaName;
		public String thumbnailUrl;
	}
	
	/**
	 * use MediaProjectionTask  to do the processor socket.
	 */
	private class MediaProjectionTask implements Runnable {
		
		private BaseTask initTask;
		public MediaProjectionTask(BaseTask task) {
			this.initTask = task;
		}

		public void run() {
			Log.d("mediaprojection", "start main work loop.");
			// Holds the lock for the whole connect-and-read cycle, so a second worker blocks here
			// until this one has closed its socket.
			synchronized (mainWorklock) {
				// Re-checked under the lock because stop() may have run while this worker was
				// queued.
				if (!isStopped) {
					MediaClientMessageProcessor processor = null;
					OutputStream out = null;
					InputStream input = null;
					try {
						// This Socket constructor connects at once, and connect failures land in
						// the catch blocks below.
						mainSocket = new Socket(serverHost, serverPort);
						input = mainSocket.getInputStream();
						out = mainSocket.getOutputStream();
						processor = new MediaClientMessageProcessor(input, out);
						initTask.setMessageProcessor(processor);
						// Hands the task and its processor to the Handler thread, which installs
						// the processor and then runs the first request.
						sendTaskMessage(initTask);
					} catch (UnknownHostException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} finally {
						Log.d("mediaprojection", "finish main socket connect result: " + ((processor != null) ? true : false));
					}
					
					// The processor is non-null only if the socket and both streams opened without
					// an exception.
					if (processor != null) {
						try {
							while (!mainSocket.isClosed()) {
								processor.execute();
								if (processor.isNeedStop()) {
									break;
								}
							}
						} catch (SocketException e) {
							// A SocketException with the stop flag set comes from a requested
							// disconnect. Without the flag it means the connection dropped, and
							// CONNECT_BREAK is reported.
							if (!processor.isNeedStop()) { // if set the need stop bit, that mean, the user required to stop projection;
								MediaProjectionClientImpl.this.sendError(ErrorType.CONNECT_BREAK);
								Log.i("mediaprojection", "main socket is closed.");
							}
						} catch (IOException e) {
							e.printStackTrace();
						} finally {
							// The finishing task is posted before the streams close, so the
							// Handler clears the working state on every exit path: a normal end, a
							// break or an IOException.
							sendTaskMessage(new BaseTask(InnerTaskType.NOTIFY_FINISHED_TASK));
							Utility.safeClose(out);
							Utility.safeClose(input);
							Utility.safeClose(mainSocket);
							mainSocket = null;
						}
					} else {
						// Reached when the connect or stream setup threw, so the delegate gets
						// CONNECT_FAILED and no processor is ever installed.
						MediaProjectionClientImpl.this.sendError(ErrorType.CONNECT_FAILED);
					}
				}
			}
			Log.d("mediaprojection", "end main work loop.");
		}
	}
}
