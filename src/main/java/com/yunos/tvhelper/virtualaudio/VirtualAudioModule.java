/*
 * Streams audio captured by an AudioRecorder to a server over an AsyncConnection and reports
 * progress to registered IVirtualAudioListener objects. startConnection opens the link; on connect
 * a PacketEmpty is sent, and the first PacketEmpty reply assigns the connection key, after which a
 * positive key starts a six-second keep-alive loop and a JSON request to begin recording. Server
 * PacketCmd JSON commands then start or stop the recorder, report results and refresh a 20-second
 * watchdog. Recorder callbacks are posted to mDataHandler, which wraps audio bytes in PacketAudio;
 * connect failure, connection errors, watchdog timeout, recorder errors and a failed start all
 * call stopConnection before notifying listeners with status 0.
 */
package com.yunos.tvhelper.virtualaudio;

import android.os.Handler;
import android.os.Message;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class VirtualAudioModule {

    public static final int CMD_TRY_START_TRACKING = 1;
    public static final int CMD_TRY_STOP_TRACKING = 2;
    public static final int CMD_TRACKING_RESULT = 3;
    public static final int CMD_TRY_START_RECORDING = 4;
    public static final int CMD_TRY_STOP_RECORDING = 5;
    public static final int CMD_RECORDING_RESULT = 6;
    public static final int CMD_DISCONNECT = 7;
    public static final int CMD_START_RECORD = 8;
    public static final int CMD_TOP_RECORD = 9;
    public static final int CMD_KEEP_ALIVE = 10;

    public static int CMD_FIND_RECORDING = 11;
    public static int CMD_NOTIFY_RECORDING = 12;

    public static final int MSG_SENDDATA = 1;
    public static final int MSG_START_RECORD = 2;
    public static final int MSG_STOP_RECORD = 3;
    public static final int MSG_UPDATEVOLUME = 4;
    public static final int MSG_RECORD_ERROR = 5;

    private static final int CFG_HEARTBEAT_INTERVAL = 6; // in seconds

    public static int RESULT_OK = 1;
    public static int RESULT_FAIL = 2;
    public static int RESULT_UNKNOWN = 3;
    public static int RESULT_USED_BY_OTHER = 4;
    public static int RESULT_USER_CLOSE = 5;

    public static int RESULT_NETWORK_ERROR = 6;
    public static int RESULT_FRAMEWORK_ERROR = 7;

    public static int RESULT_ALREADY_STOPPED = 8;
    public static int RESULT_NO_APP_RECORDING = 9;

    public static int CLIENT_RESULT_RECORD_ERROR = 10;
    public static int CLIENT_RESULT_CONNECT_ERROR = 11;

    private static VirtualAudioModule mInst = null;

    private int mFeature = -1;
    private int mPort = -1;
    private int mVersion = -1;
    private boolean mOpened = false;
    private boolean bAutoOpen = false;

    private AsyncConnection.IOnConnect mOnConnect = new AsyncConnection.IOnConnect() {

        @Override
        public void onConnect(AsyncConnection conn, boolean bOpSucc) {
            LogEx.i(tag(), "connect result: " + bOpSucc);
            if (bOpSucc) {
                mConnection.startRecvPacket();
                mConnection.registerConnectionListener(mPacketListener);

                requestSession();
            } else {
                stopConnection();

                LogEx.i(tag(), " CLIENT_RESULT_CONNECT_ERROR");
                // Listeners are iterated over a toArray copy so a callback may register or
                // unregister without a ConcurrentModificationException on the HashSet.
                for (Object iter : mCallBackList.toArray()) {
                    ((IVirtualAudioListener) iter).updateStatus(0, CLIENT_RESULT_CONNECT_ERROR,bAutoOpen);
                }


            }
        }
    };

    private AudioRecorder.IAudioRecorderListener mAudioRecordListener = new AudioRecorder.IAudioRecorderListener() {

        @Override
        public void onData(byte[] bytes) {
            // Recorder callbacks may arrive on another thread; posting to mDataHandler moves
            // sending and listener calls onto the handler's looper thread.
            mDataHandler.obtainMessage(MSG_SENDDATA, bytes).sendToTarget();
        }

        @Override
        public void onError() {
            mDataHandler.obtainMessage(MSG_RECORD_ERROR).sendToTarget();
        }

        @Override
        public void updateVolume(int vol) {
            Message msg = new Message();
            msg.what = MSG_UPDATEVOLUME;
            msg.arg1 = vol;

            mDataHandler.sendMessage(msg);
        }
    };
    private AsyncConnection.IConnectionListener mPacketListener = new AsyncConnection.IConnectionListener() {

        @Override
        public void onRecvPacket(AsyncConnection conn, BasePacket packet) {
            final int id = packet.getPacketID();
            if (PacketEmpty.ID == id) {
                PacketEmpty in = (PacketEmpty) packet;
                // Only the first PacketEmpty reply sets the key; later ones are ignored, so the
                // heartbeat and recording request start once per connection.
                if (mConnection.getConnectionKey() == AsyncConnection.UNASSIGNED_KEY) {
                    mConnection.assignConnectionKey(packet.getKey());
                    if (in.getKey() > 0) {
                        startHeartBeat();
                    }
                }
            } else if (PacketCmd.ID == id){
                PacketCmd in = (PacketCmd) packet;
                processServerData(in.mCmdStr);
            } else {
                // Any packet id other than empty or command is treated as a protocol error and
                // fails the connection.
                mConnection.triggerConnError();
            }
        }

        @Override
        public void onError(AsyncConnection conn) {
            LogEx.i(tag(), "hit, IConnectionListener");
            // The listener detaches itself first so the teardown that follows does not feed
            // further packets or errors back into it.
            mConnection.unregisterConnectionListenerIf(this);
            mHandler.removeCallbacks(mHeartBeatRunnable);

            stopConnection();

            for (Object iter : mCallBackList.toArray()) {
                ((IVirtualAudioListener) iter).updateStatus(0, RESULT_NETWORK_ERROR, bAutoOpen);
            }
        }
    };
    /**
     * Command template; for example String.format(mCmd, 10) gives the text {"cmd":10} with a
     * newline after the opening brace and before the closing one.
     */
    String mCmd = "{\n\"cmd\":%d\n}";
    private Runnable mHeartBeatRunnable = new Runnable() {
        @Override
        public void run() {
            sendHeartBeat();
        }
    };
    /**
     * Watchdog: message 0 is queued 20 seconds ahead on each server keep-alive, so it only fires
     * when no keep-alive arrived in that window, and it is then reported as a network error.
     */
    private Handler mHeatBeatHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            stopConnection();
            for (Object iter : mCallBackList.toArray()) {
                ((IVirtualAudioListener) iter).updateStatus(0, RESULT_NETWORK_ERROR, bAutoOpen);
            }
        }
    };
    /**
     * Created with the no-argument constructor, so it runs on the looper of the thread that
     * constructs the module.
     */
    Handler mDataHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_SENDDATA:
                    if (mConnection != null) {
                        PacketAudio packet = new PacketAudio();

                        byte[] data = (byte[]) msg.obj;
                        packet.mAudioData = data;

                        if (mConnection != null) {
                            mConnection.sendPacket(packet);
                        }
                    }
                    break;
                case MSG_UPDATEVOLUME:
                    int vol = msg.arg1;
                    for (Object iter : mCallBackList.toArray()) {
                        ((IVirtualAudioListener) iter).updateVolume(vol);
                    }
                    break;
                case MSG_RECORD_ERROR:
                    stopConnection();
                    for (Object iter : mCallBackList.toArray()) {
                        ((IVirtualAudioListener) iter).updateStatus(0, CLIENT_RESULT_RECORD_ERROR,bAutoOpen);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    private AsyncConnection mConnection = null;
    /**
     * One command packet is reused for every keep-alive; only its command text is rewritten before
     * each send.
     */
    private PacketCmd mHeartBeatPacket = new PacketCmd();
    private Handler mHandler = new Handler();
    private final int HEARTBEAT_VALID_TIME = 20; // in seconds
    private AudioRecorder mRecorder;
    private HashSet<IVirtualAudioListener> mCallBackList;

    public VirtualAudioModule() {
        mRecorder = new AudioRecorder(mAudioRecordListener);

        mCallBackList = new HashSet<IVirtualAudioListener>();
    }

    private String tag() {
        return LogEx.tag(this);
    }

    public static VirtualAudioModule getInstance() {
        if (null == mInst) {
            mInst = new VirtualAudioModule();
        }
        return mInst;
    }

    public static void freeInstIf() {
    }

    public void setModuleInfo(int feature, int port, int version) {
        mFeature = feature;
        setmPort(port);
        mVersion = version;
    }

    public boolean isOpened() {
        synchronized (this) {
            return mOpened;
        }
    }

    private void setOpened(boolean opened) {
        synchronized (this) {
            mOpened = opened;
        }
    }

    public boolean startConnection(String ip, int port, boolean autoOpen) {

        // A port of -1 selects the default 9751.
        int usePort = port;
        if (port == -1) {
            usePort = 9751;
        }

        if (usePort < 0 && usePort > 255) {
            return false;
        }

        try {
            // Any earlier connection is torn down first, so at most one AsyncConnection is held at
            // a time.
            stopConnection();

            LogEx.i(tag(), "new  AsyncConnection");
            mConnection = new AsyncConnection();

            SocketAddress srvAddr = new InetSocketAddress(ip, usePort);

            mConnection.connect(srvAddr, mOnConnect);
            // The auto-open flag is stored so that every later updateStatus call can pass it back
            // to listeners.
            bAutoOpen = autoOpen;

            // The module counts as opened as soon as connecting begins, before the handshake
            // completes.
            setOpened(true);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return true;
    }

    public void stopConnection() {

        if (null != mConnection) {
            LogEx.i(tag(), "stopConnection");

            // Recording, the keep-alive watchdog and the periodic heartbeat are all cancelled
            // before the socket closes, so no queued callback sends on a connection that is about
            // to be nulled.
            mRecorder.stopAudioRecording();
            mHeatBeatHandler.removeMessages(0);
            mHandler.removeCallbacks(mHeartBeatRunnable);

            mConnection.unregisterConnectionListenerIf(mPacketListener);
            mConnection.closeObj();
            mConnection = null;
        }
        // The opened flag is cleared even when there was no connection.
        setOpened(false);
    }

    void requestSession() {

        if (null != mConnection) {
            PacketEmpty packet = new PacketEmpty();
            mConnection.sendPacket(packet);
        }
    }

    private void tryStartRecording() {

        PacketCmd cmd = new PacketCmd();
        String strCmd = String.format(mCmd, CMD_TRY_START_RECORDING);
        cmd.mCmdStr = strCmd;

        mConnection.sendPacket(cmd);

        LogEx.i(tag(), "tryStartRecording");
    }

    private void startHeartBeat() {
        // The first keep-alive goes out before the recording request; sendHeartBeat then
        // reschedules itself.
        sendHeartBeat();
        tryStartRecording();
    }

    private void sendHeartBeat() {
        String heartCmd = String.format(mCmd, CMD_KEEP_ALIVE);
        mHeartBeatPacket.mCmdStr = heartCmd;
        mConnection.sendPacket(mHeartBeatPacket);

        // Reposts itself every 6 * 1000 = 6000 ms until stopConnection removes the callback.
        mHandler.postDelayed(mHeartBeatRunnable, CFG_HEARTBEAT_INTERVAL * 1000);
    }

    public static interface IVirtualAudioListener {
        void updateStatus(int status, int result, boolean auto);

        void updateVolume(int vol);
    }

    void processServerData(String msg) {

        try {
            JSONObject jsonObj = new JSONObject(msg);

            int cmd = jsonObj.getInt("cmd");
            LogEx.i(tag(), "cmd" + cmd);

            // Commands not listed here are ignored; malformed JSON is caught below and dropped
            // without notifying listeners.
            switch (cmd) {
                case CMD_START_RECORD:
                    // Status 1 with RESULT_OK is reported only when the recorder actually started;
                    // otherwise the whole connection is dropped and RESULT_FAIL is sent with
                    // status 0.
                    boolean res = mRecorder.startAudioRecording();
                    if (!res) {
                        stopConnection();
                        for (Object iter : mCallBackList.toArray()) {
                            ((IVirtualAudioListener) iter).updateStatus(0, RESULT_FAIL, bAutoOpen);
                        }
                    } else {
                        for (Object iter : mCallBackList.toArray()) {
                            ((IVirtualAudioListener) iter).updateStatus(1, RESULT_OK, bAutoOpen);
                        }
                    }


                    break;
                case CMD_RECORDING_RESULT:
                    // The server's numeric result is forwarded unchanged to listeners; the
                    // connection is only torn down for RESULT_USED_BY_OTHER (4).
                    JSONObject data = jsonObj.getJSONObject("data");

                    int result = -1;
                    if (null != data) {
                        result = data.getInt("result");
                    }

                    LogEx.i(tag(), "result " + result);

                    if (result == RESULT_USED_BY_OTHER) {
                        stopConnection();
                    }

                    for (Object iter : mCallBackList.toArray()) {
                        ((IVirtualAudioListener) iter).updateStatus(0, result, bAutoOpen);
                    }

                    break;
                case CMD_TOP_RECORD:
                    // Only the recorder stops here; the connection and heartbeat stay alive.
                    mRecorder.stopAudioRecording();
                    break;
                case CMD_KEEP_ALIVE:
                    // Each server keep-alive pushes the 20 * 1000 = 20000 ms watchdog forward; the
                    // watchdog is first armed by the first keep-alive received, not at connect
                    // time.
                    mHeatBeatHandler.removeMessages(0);
                    mHeatBeatHandler.sendEmptyMessageDelayed(0, HEARTBEAT_VALID_TIME * 1000); // reset

                    break;

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public int getmPort() {
        return mPort;
    }

    public void setmPort(int mPort) {
        this.mPort = mPort;
    }

    /**
     * Duplicates are ignored, so each listener is notified once per event.
     */
    public void registerListener(IVirtualAudioListener listener) {

        if (!mCallBackList.contains(listener)) {
            mCallBackList.add(listener);
        }
    }

    public void unRegisterListener(IVirtualAudioListener listener) {
        if (mCallBackList.contains(listener)) {
            mCallBackList.remove(listener);
        }
    }
}
