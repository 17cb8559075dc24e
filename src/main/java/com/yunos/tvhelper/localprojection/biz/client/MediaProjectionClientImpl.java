/*
 * Projects media to a remote server over a TCP socket and reports playback and server events to
 * one registered listener. Commands are sent through an open session's message processor; with no
 * session, setMedia or requestServerInfo queues a runnable on the async runner that connects,
 * hands a task carrying the new processor to mainHandler, then loops processor.execute until asked
 * to stop or the socket closes. The mainHandler callback dispatches messages on arg1, adopts
 * processors from tasks, and calls listener methods. SetMediaTask arms a 10-second connect timer
 * that SERVER_READY cancels; if it fires, the session ends with CONNECT_TIMEOUT.
 */
package com.yunos.tvhelper.localprojection.biz.client;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.yunos.tvhelper.localprojection.api.LprojPublic;
import com.yunos.tvhelper.localprojection.biz.core.MediaConstants;
import com.yunos.tvhelper.localprojection.biz.core.MediaMessage;
import com.yunos.tvhelper.localprojection.biz.core.MediaMessageFactory;
import com.yunos.tvhelper.localprojection.biz.core.Utility;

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
   * Set by setServerInfo and read by the connection runnable when it opens the socket.
   */
  private String serverHost;

  private int serverPort;

  /**
   * Volatile because the connection runnable writes it and nulls it after the loop, while other
   * methods may run elsewhere.
   */
  private volatile Socket mainSocket;

  /**
   * Starts true, so a runnable does nothing until setMedia or requestServerInfo clears it; stop
   * sets it again so a runnable still waiting for the lock skips connecting.
   */
  private volatile boolean isStopped = true;

  /**
   * True only after handInnerTask adopts a non-null processor; every command method checks it
   * before using mainMessageProcessor.
   */
  private boolean isMainWorking = false;

  private LprojPublic.IStateListener stateDelegate;

  /**
   * arg1 codes that mainHandler dispatches on; codes 0 and 2 are never posted here, and the
   * processor receives mainHandler through setMainHandler.
   */
  private final int PLAYER_STATE_MESSAGE = 0;
  private final int ERROR_TYPE_MESSAGE = 1;
  private final int SERVER_INFO_MESSAGE = 2;
  private final int INNER_TASK_MESSAGE = 3;

  private final int CONNECT_TIMEOUT = 10 * 1000;

  private MediaClientMessageProcessor mainMessageProcessor;

  private String sessionID;

  private MediaMessageFactory messageFactory;

  /**
   * new String() gives a distinct object, so synchronizing on it lets only one connection loop run
   * at a time.
   */
  private String mainWorklock = new String();

  private Utility.AsyncRunner asyncRunner;

  private Handler mainHandler;

  public MediaProjectionClientImpl() {

    // One random session id per client instance, given to the factory for the messages it builds.
    this.sessionID = UUID.randomUUID().toString();
    this.messageFactory = new MediaMessageFactory(sessionID);
    asyncRunner = new Utility.HandlerAsyncRunner();

    // The no-argument Handler binds to the constructing thread's Looper, so that thread needs one,
    // and all listener callbacks and task adoption run on it.
    this.mainHandler = new Handler(){

      @Override
      public void handleMessage(Message msg) {

        if (msg.arg1 == PLAYER_STATE_MESSAGE) {

          handlePlayerStateMsg(msg);
        } else if (msg.arg1 == ERROR_TYPE_MESSAGE) {
          handleErrorMsg(msg);
        } else if (msg.arg1 == SERVER_INFO_MESSAGE) {

          handServerMsg(msg);
        } else if (msg.arg1 == INNER_TASK_MESSAGE) {
          handInnerTask(msg);
        }
      }
    };

  }

  private void handlePlayerStateMsg(Message msg ) {
    // Only STOPPED does more than notify: it also calls stop, which sends a stop command and tears
    // down the session.
    MediaConstants.MediaReverseEventState eventState = (MediaConstants.MediaReverseEventState) msg.obj;
    Log.d("mediaprojection", "receive event: " + eventState.getName());
    switch (eventState) {
      case PREPARED:
        if (stateDelegate != null) {
          stateDelegate.onPrepared();
        }
        break;
      case PLAYING:

        if (stateDelegate != null) {
          stateDelegate.onPlaying();
        }
        break;
      case PAUSED:
        if (stateDelegate != null) {
          stateDelegate.onPaused();
        }
        break;
      case LOADING:
        if (stateDelegate != null) {
          stateDelegate.onLoading();
        }
        break;
      case STOPPED:
        if (stateDelegate != null) {
          stateDelegate.onStopped();
          stop();
        }
        break;
      case COMPLETED:

        if (stateDelegate != null) {
          stateDelegate.onCompleted();
        }
        break;
      case OCCUPIED:

        if (stateDelegate != null) {
          stateDelegate.onOccupied();
        }
        break;
      case ERROR:

        if (stateDelegate != null) {
          stateDelegate.onError(LprojPublic.ErrorType.PLAYER_ERROR);
        }
        break;
      default :
    }
  }

  private void handServerMsg (Message msg) {
    MediaConstants.MediaServerInfo serverInfo = (MediaConstants.MediaServerInfo) msg.obj;
    switch (serverInfo) {
      case SERVER_INFO:
        if (stateDelegate != null) {
          stateDelegate.onServerInfo(serverInfo.serverInfoMap);
          Log.d("mediaprojection", "server info: " + serverInfo.serverInfoMap);
        }
        break;
      case PLAYBACK_INFO:
        if (stateDelegate != null) {
          stateDelegate.onPlaybackInfo(serverInfo.mediaName, serverInfo.duration, serverInfo.position,
              serverInfo.rate);
        }
        break;
      // Reaching SERVER_READY within CONNECT_TIMEOUT cancels the timer, so no CONNECT_TIMEOUT
      // error is raised.
      case SERVER_READY:
        stopConnectTimer();
        break;
      default :
    }
  }

  private void handleErrorMsg (Message msg) {
    LprojPublic.ErrorType errorType = (LprojPublic.ErrorType) msg.obj;
    if (stateDelegate != null) {
      stateDelegate.onError(errorType);
    }
  }

  /**
   * Runs on the handler thread, so isMainWorking and mainMessageProcessor change on the same
   * thread as the checks in the command methods; a NOTIFY_FINISHED_TASK carries a null processor,
   * which sets isMainWorking to false and makes doTask a no-op.
   */
  private void handInnerTask (Message msg) {
    BaseTask task = (BaseTask) msg.obj;
    this.mainMessageProcessor = task.getMessageProcessor();
    this.isMainWorking = this.mainMessageProcessor != null;
    task.doTask();
  }

  /**
   * set server info container ip address and port
   * 
   * @param serverHost
   * @param serverPort
   */
  public void setServerInfo(String serverHost, int serverPort) {

    // 配置新的服务后，旧的服务在本次交互后停止
    if (this.serverHost == null || serverHost == null || !this.serverHost.equals(serverHost)) {

      // A null or different host ends the current session; the same host with a new port keeps it,
      // and the new port is used only on the next connection.
      stopProjection();
      this.isMainWorking = false;
    }
    this.serverHost = serverHost;
    this.serverPort = serverPort;
  }

  /**
   * register state callback
   * 
   * @param stateCallback
   */
  public void setProjectionStateListener(LprojPublic.IStateListener stateCallback) {

    this.stateDelegate = stateCallback;
  }

  /**
   * set media data
   *
   * @param contentType, native video, network video, images
   * @param mediaUrl
   * @param mediaName
   * @param thumbnail
   */
  public void setMedia(LprojPublic.MediaContentType contentType, String mediaUrl, String mediaName,
                       String thumbnail) {

    // Cleared before any branch so a queued connection runnable goes ahead.
    this.isStopped = false;
    Log.d("mediaprojection", "setMedia, mediaUrl:" + mediaUrl + ", name: "
        + mediaName);

    // With a live session the media is sent directly; otherwise any half-open session and timer
    // are cleared and a new connection is queued that sends the media once connected.
    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createSetMediaMediaAction(contentType, mediaUrl,
          mediaName, thumbnail);
      this.mainMessageProcessor.sendMessage(message);
    } else {

      stopProjection();
      MediaItemInfo mediaInfo = new MediaItemInfo(contentType, mediaUrl, mediaName,
          thumbnail);
      SetMediaTask task = new SetMediaTask(InnerTaskType.SET_MEDIA_TASK, mediaInfo);
      this.asyncRunner.exec(new MediaProjectionTask(task));
    }
  }

  private void sendError(LprojPublic.ErrorType errorType) {

    // Called from the timer thread and the connection runnable; posting through mainHandler
    // delivers onError on the handler thread.
    Message msg = new Message();
    msg.obj = errorType;
    msg.arg1 = ERROR_TYPE_MESSAGE;
    this.mainHandler.sendMessage(msg);
  }

  private void sendTaskMessage(BaseTask task) {

    Message msg = new Message();
    msg.obj = task;
    msg.arg1 = INNER_TASK_MESSAGE;
    this.mainHandler.sendMessage(msg);
  }

  /**
   * pause media
   */
  public void pause() {
    // Like play, seek, setVolume, setRate, requestPlaybackInfo, preload and zoom, this is silently
    // dropped when no session is active.
    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaPauseActionMessage();
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * play media
   */
  public void play() {
    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaPlayActionMessage();
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * stop media
   */
  public void stop() {

    // Set even with no session, so a connection queued by setMedia but not yet started is
    // abandoned.
    this.isStopped = true;
    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaStopActionMessage();
      this.mainMessageProcessor.sendMessage(message);
      // The stop command is queued on the processor before disconnecting; isMainWorking stays true
      // until the loop's NOTIFY_FINISHED_TASK arrives.
      stopProjection();
    }
  }

  /**
   * seek to position
   * 
   * @param position
   */
  public void seek(int position) {

    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaSeekActionMessage(position);
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * set volume
   * @param volume
   */
  public void setVolume(int volume) {

    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaVolumeActionMessage(volume);
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * set rate
   *
   * @param rate
   */
  public void setRate(int rate) {

    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createMediaRateActionMessage(rate);
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * 获取播放状态信息
   */
  public void requestPlaybackInfo() {
    if (this.isMainWorking) {
      MediaMessage message =  this.messageFactory.createMediaGetPlaybackInfoActionMessage();
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * 获取服务信息
   */
  public void requestServerInfo() {

    if (this.isMainWorking) {

      MediaMessage message = this.messageFactory.createServerInfoRequestMessage();
      this.mainMessageProcessor.sendMessage(message);

    } else {

      // Unlike setMedia, this connection path starts no connect timer.
      this.isStopped = false;
      stopProjection();
      RequestServerInfoTask task = new RequestServerInfoTask(InnerTaskType.REQUEST_SERVER_INFO_TASK);
      this.asyncRunner.exec(new MediaProjectionTask(task));
    }
  }

  /**
   * preload media
   *
   * @param type
   * @param url
   */
  public void preload(LprojPublic.MediaContentType type, String url) {

    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createPreloadMediaAction(type, url);
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  /**
   * zoom
   *
   * @param multiple
   * @param cx
   * @param cy
   */
  public void zoom(float multiple, float cx, float cy) {
    if (this.isMainWorking) {
      MediaMessage message = this.messageFactory.createZoomRequestMessage(multiple, cx, cy);
      this.mainMessageProcessor.sendMessage(message);
    }
  }

  public void stopProjection() {

    if (this.isMainWorking) {
      // Marking the processor before disconnecting lets the loop treat the resulting
      // SocketException as intentional, so no CONNECT_BREAK error is sent.
      this.mainMessageProcessor.setNeedStop();
      this.mainMessageProcessor.disconnect();
    }
    stopConnectTimer();
  }

  private void startConnectTimer () {

    // Cancels any earlier timer so at most one timeout is pending.
    stopConnectTimer();
    this.connectTimer = new Timer();
    TimerTask timerTask = new TimerTask() {
      @Override
      public void run() {

        // Runs on the Timer's own thread; the error reaches the listener through mainHandler.
        stopProjection();
        sendError(LprojPublic.ErrorType.CONNECT_TIMEOUT);
      }
    };
    this.connectTimer.schedule(timerTask, this.CONNECT_TIMEOUT);
  }

  private void stopConnectTimer() {

    if (this.connectTimer != null) {
      this.connectTimer.cancel();
    }
    // A cancelled Timer cannot be scheduled again, so the reference is dropped and
    // startConnectTimer creates a new one.
    this.connectTimer = null;
  }

  private Timer connectTimer;

  private class MediaProjectionTask implements Runnable {

    private BaseTask initTask;

    public MediaProjectionTask(BaseTask initTask) {
      this.initTask = initTask;
    }

    @Override
    public void run() {

      Log.d("mediaprojection", "start main work loop serverHost:" + serverHost +
          " serverPort:" + serverPort);
      // A second runnable blocks here until the previous loop's cleanup has finished, then
      // re-checks isStopped.
      synchronized (mainWorklock) {

        if (!isStopped) {

          OutputStream output = null;
          InputStream input = null;
          MediaClientMessageProcessor processor = null;
          boolean result = false;
          try {

            mainSocket = new Socket(serverHost, serverPort);
            input = mainSocket.getInputStream();
            output = mainSocket.getOutputStream();
            processor = new MediaClientMessageProcessor(input, output);
            // The processor is attached before the task is posted, so handInnerTask finds it and
            // runs doTask on the handler thread.
            initTask.setMessageProcessor(processor);
            sendTaskMessage(initTask);
            result = true;
          } catch (UnknownHostException e) {
            e.printStackTrace();
          } catch (IOException e) {
            e.printStackTrace();
          } finally {
            // Logs true whenever a processor was created.
            Log.d("mediaprojection", "finish main socket connect result: " + (processor != null
                ? true : result));
          }

          if (processor != null) {

            try {

              // Keeps calling execute until the processor is marked to stop or the socket is
              // closed.
              while (true) {

                if (!mainSocket.isClosed()) {

                  processor.execute();
                  if (processor.isNeedStop()) {
                    break;
                  }
                } else {
                  break;
                }
              }
            } catch (SocketException e) {
              // A SocketException without the stop mark means the connection broke unexpectedly,
              // so CONNECT_BREAK is reported.
              if (!processor.isNeedStop()) {
                sendError(LprojPublic.ErrorType.CONNECT_BREAK);
                Log.i("mediaprojection", "main socket is closed.");
              }
            } catch (IOException e) {
              e.printStackTrace();
            } finally {
              // the work loop always ends by disconnecting and notifying the main thread
              stopProjection();
              // This task has no processor, so handInnerTask clears isMainWorking on the handler
              // thread.
              sendTaskMessage(new BaseTask(InnerTaskType.NOTIFY_FINISHED_TASK));
              Utility.safeClose(output);
              Utility.safeClose(input);
              Utility.safeClose(mainSocket);
              mainSocket = null;
            }
          } else {
            // Reached when the socket or its streams could not be opened.
            sendError(LprojPublic.ErrorType.CONNECT_FAILED);
          }
        }
      }
      Log.d("mediaprojection", "end main work loop.");
    }
  }

  private enum InnerTaskType {
    NULL("null"),
    SET_MEDIA_TASK("SET_MEDIA"),
    REQUEST_SERVER_INFO_TASK("request_server_info"),
    NOTIFY_FINISHED_TASK("notify_finished"),
    ;

    private final String name;

    InnerTaskType(String slotDisplayName) {
      this.name = slotDisplayName;
    }

    public String getName() {
      return name;
    }
  }

  /**
   * A unit of work passed from the connecting runnable to the handler thread; the default doTask
   * does nothing, which is what NOTIFY_FINISHED_TASK relies on.
   */
  public class BaseTask {

    private final InnerTaskType type;

    protected MediaClientMessageProcessor messageProcessor = null;

    public BaseTask(InnerTaskType type) {
      this.type = type;
    }

    InnerTaskType getType() {
      return this.type;
    }

    /**
     * 当消息处理对象创建之后
     * 
     * @param processor
     */
    public void setMessageProcessor(MediaClientMessageProcessor processor) {

      this.messageProcessor = processor;
    }

    public MediaClientMessageProcessor getMessageProcessor() {

      return this.messageProcessor;
    }

    public void doTask() {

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
      // The server must send SERVER_READY within 10000 ms after this, or the session is stopped
      // with CONNECT_TIMEOUT.
      startConnectTimer();
      MediaItemInfo mediaItemInfo = this.mediaInfo;
      // Handing mainHandler to the processor before sending lets replies for this session reach
      // the handler.
      this.messageProcessor.setMainHandler(mainHandler);
      MediaMessage message = messageFactory.createSetMediaMediaAction(
          mediaItemInfo.contentType, mediaItemInfo.mediaUrl, mediaItemInfo.mediaName,
          mediaItemInfo.thumbnailUrl);
      this.messageProcessor.sendMessage(message);
      Log.d("mediaprojection", "do setMedia, mediaUrl:" + mediaItemInfo.mediaUrl + ", name: " +
          mediaItemInfo.mediaName);
    }
  }

  private class RequestServerInfoTask extends BaseTask {

    public RequestServerInfoTask(InnerTaskType type) {
      super(type);
    }

    @Override
    public void doTask() {
      MediaMessage message = messageFactory.createServerInfoRequestMessage();
      this.messageProcessor.setMainHandler(mainHandler);
      this.messageProcessor.sendMessage(message);
      Log.d("mediaprojection", "do request server info");
    }
  }

  /**
   * Holds the setMedia arguments until the connection exists and SetMediaTask can send them.
   */
  private class MediaItemInfo {

    public LprojPublic.MediaContentType contentType;
    public String mediaUrl;
    public String mediaName;
    public String thumbnailUrl;

    public MediaItemInfo(LprojPublic.MediaContentType contentType, String url, String name, String thumbnail) {

      this.contentType = contentType;
      this.mediaUrl = url;
      this.mediaName = name;
      this.thumbnailUrl = thumbnail;
    }
  }
}
