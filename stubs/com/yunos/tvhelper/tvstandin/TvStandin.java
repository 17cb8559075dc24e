/*
 * Stand-in for the TV box (stub, not the product): a plain Java program that plays the TV's side
 * of the link on this machine, so the app can find, connect to and command a "TV" here. It
 * answers detection on the detect port and the login handshake, heartbeats and command requests
 * on the connection port, answers its app store module (an install is reported step by step
 * until installed), starts the players installed on it (its own video player among them) when
 * their service is launched (its immersive service tells the phone which player is up and
 * whether the danmaku is on, which a phone's danmaku toggle switches; each
 * player then takes the media a phone sets and reports the video it plays, every second while it
 * plays), plays media projected to it on
 * the projection port (13520), and prints every packet it receives. It uses only the JDK and
 * writes the wire format (header, strings, JSON bodies) itself, as a separate device would.
 *
 * Run:   java -cp <classes dir> com.yunos.tvhelper.tvstandin.TvStandin [bind host]
 * Host:  the first argument, else system property tvhelper.tvstandin.bind, else 127.0.0.1.
 * Point the app at it with the setting IDC_TV_HOST (system property tvhelper.idc.tvhost, or the
 * Appcfgs key IDC_TV_HOST) set to the same host.
 */
package com.yunos.tvhelper.tvstandin;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.MemoryCacheImageOutputStream;

public class TvStandin {
    public static final int COMM_PORT = 13510;
    public static final int DETECT_PORT = 13511;
    /** media projection port, as announced at login ("mediaprojection" param) */
    public static final int PROJ_PORT = 13520;

    // packet ids of the link
    static final int LOGIN_REQ = 10000, LOGIN_RESP = 10100, HEARTBEAT = 10200;
    static final int CMD_LAUNCH = 30000, CMD_PKG_REQ = 30100, CMD_PKG_RESP = 30101;
    static final int CMD_PATH_REQ = 30200, CMD_PATH_RESP = 30201;
    static final int CMD_PROP_REQ = 30300, CMD_PROP_RESP = 30301;
    static final int CMD_SHOT_REQ = 30400, CMD_SHOT_RESP = 30401;
    static final int HEADER_LEN = 16, MAGIC = 0x49444331, NO_KEY = -130324;
    // remote control: keys, input method, remote modules (input boost, voice, dongle setting)
    static final int OPCMD_KEY = 10300, IME_START = 10600, IME_FINISH = 10700, IME_TEXT = 10800, IME_ACTION = 10900;
    static final int MODULE_AVAIL = 20000, VCONN_DATA = 20100, VCONN_SYN = 20200, VCONN_FIN = 20300;
    /**
     * Remote modules the TV offers after login (module id = index + 1). The voice module
     * "com.yunos.tv.asr:etao" needs the recognizer on the phone, so it is offered only on request
     * (offerModule).
     */
    private final List<String> mModules = new CopyOnWriteArrayList<>(java.util.Arrays.asList(
            "com.yunos.tv.inputboost", "com.ali.ott.dongle.setting", "com.yunos.idc.appstore"));

    public void offerModule(String name) {
        if (!mModules.contains(name)) {
            mModules.add(name);
        }
    }
    /** version of the link service the stand-in reports at login */
    public static final int SERVICE_VER = 2100200800;

    private final String mBindHost;
    private final int mCommPort;
    private final int mDetectPort;
    private ServerSocket mCommServer;
    private ServerSocket mDetectServer;
    private ServerSocket mProjServer;
    private final List<String> mProjLog = new CopyOnWriteArrayList<>();
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();
    private final List<Thread> mAcceptThreads = new CopyOnWriteArrayList<>();
    private final List<String> mReceived = new CopyOnWriteArrayList<>();
    private final List<String> mReceivedText = new CopyOnWriteArrayList<>();
    /** logged-in phones: their connection's stream and key */
    private final Map<OutputStream, Integer> mPhones = new java.util.concurrent.ConcurrentHashMap<>();
    private final AtomicInteger mNextKey = new AtomicInteger(1000);
    private volatile boolean mRunning;

    // what the TV has and knows
    private volatile String mName = "TV stand-in";
    /** the box's model; a dongle's starts with "AliTV-Dongle" */
    private volatile String mModel = "standin";

    public void setModel(String model) {
        mModel = model;
    }

    /** the name the box reports (a dongle reports its own, its hotspot's name) */
    public void setName(String name) {
        mName = name;
    }
    /** number the TV shows in its QR code; a QR code login must carry it */
    private final int mMagic = 1000 + new java.util.Random().nextInt(9000);
    private final Map<String, Integer> mPackages = Collections.synchronizedMap(new HashMap<String, Integer>());
    private final Set<String> mPaths = Collections.synchronizedSet(new HashSet<String>());
    private final Map<String, String> mProps = Collections.synchronizedMap(new HashMap<String, String>());
    private final Set<Integer> mIgnored = Collections.synchronizedSet(new HashSet<Integer>());
    /** players: the service action that starts each, its package, and the id of its module */
    private final Map<String, String> mPlayers = Collections.synchronizedMap(new HashMap<String, String>());
    private final Map<Integer, String> mPlayerModules = new java.util.concurrent.ConcurrentHashMap<>();
    /** per phone connection: the player modules it was told are online */
    private final Map<OutputStream, Set<Integer>> mPlayersOnline = new java.util.concurrent.ConcurrentHashMap<>();
    /** the dongle's setting module: its firmware, the output resolutions its screen takes and the one in use */
    static final String DONGLE_SETTING = "com.ali.ott.dongle.setting";
    private final String mFirmware = "1.0.0";
    private final List<String> mResolutions = java.util.Arrays.asList("1920x1080 60Hz", "1280x720 60Hz", "720x576 50Hz");
    private volatile int mResolution;

    public TvStandin(String bindHost, int commPort, int detectPort) {
        mBindHost = bindHost;
        mCommPort = commPort;
        mDetectPort = detectPort;
        mPackages.put("com.yunos.tv.appstore", 100);
        installPlayer(VIDEO_PLAYER_PKG, 2100305001, VIDEO_PLAYER_SERVICE);
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : System.getProperty("tvhelper.tvstandin.bind", "127.0.0.1");
        TvStandin tv = new TvStandin(host, COMM_PORT, DETECT_PORT);
        tv.start();
        System.out.println("[tv] stand-in running on " + host + " ports " + COMM_PORT + "/" + DETECT_PORT + ", Ctrl-C to stop");
        System.out.println("[tv] diagnosis qr code: " + tv.diagQrcode());
        Thread.currentThread().join();
    }

    public synchronized void start() throws IOException {
        InetAddress addr = InetAddress.getByName(mBindHost);
        mCommServer = new ServerSocket();
        mCommServer.setReuseAddress(true);
        mCommServer.bind(new InetSocketAddress(addr, mCommPort));
        mDetectServer = new ServerSocket();
        mDetectServer.setReuseAddress(true);
        mDetectServer.bind(new InetSocketAddress(addr, mDetectPort));
        mRunning = true;
        acceptLoop(mCommServer, "comm");
        acceptLoop(mDetectServer, "detect");
        try {
            mProjServer = new ServerSocket();
            mProjServer.setReuseAddress(true);
            mProjServer.bind(new InetSocketAddress(addr, PROJ_PORT));
            acceptLoop(mProjServer, "proj");
        } catch (IOException e) {
            System.out.println("[tv] projection port " + PROJ_PORT + " not available: " + e);
        }
    }

    public void stop() {
        synchronized (this) {
            mRunning = false;
            closeQuietly(mCommServer);
            closeQuietly(mDetectServer);
            closeQuietly(mProjServer);
        }
        // a closed server socket still takes connections until its accept thread has left accept()
        for (Thread t : mAcceptThreads) {
            try {
                t.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        mAcceptThreads.clear();
        dropConnections();
    }

    /** Cuts every open connection, as a TV that goes away would. */
    public void dropConnections() {
        for (Socket s : mClients) {
            closeQuietly(s);
        }
        mClients.clear();
    }

    /** Command requests with this packet id get no answer from now on. */
    public void ignore(int packetId) {
        mIgnored.add(packetId);
    }

    /** A system property the TV reports when asked for it. */
    public void setProp(String key, String val) {
        mProps.put(key, val);
    }

    /** A file the TV's system holds (a screen service's program and library, say): path queries find it. */
    public void putFile(String path) {
        mPaths.add(path);
    }

    public void installPackage(String pkg, int versionCode) {
        mPackages.put(pkg, versionCode);
    }

    /**
     * Installs a video player started by a service action. Once started, the player offers its
     * module (category "immersive", named by its package), takes the media a phone sets there,
     * answers each setMedia with its request id and reports the video it then plays (videoInfo).
     */
    public void installPlayer(String pkg, int versionCode, String serviceAction) {
        installPackage(pkg, versionCode);
        offerPlayer(pkg, serviceAction);
    }

    /** A video player the TV's app store holds but the TV hasn't installed: it starts once installed. */
    public void offerPlayer(String pkg, String serviceAction) {
        mPlayers.put(serviceAction, pkg);
    }

    /**
     * What the TV's diagnosis QR code holds: its wired interface (ConnectivityType ETHERNET,
     * ordinal 1) with the detect port, and the login magic number.
     */
    public String diagQrcode() {
        return "{\"ssid\":\"\",\"bssid\":\"\",\"wifiAp\":{\"enabled\":false,\"ssid\":\"\"},\"conn\":1,"
                + "\"props\":[null,{\"ip\":" + quote(mBindHost) + ",\"mac\":\"02:00:00:00:00:01\",\"gwIp\":\"\",\"gwMac\":\"\","
                + "\"port\":" + mDetectPort + "}],\"magic\":" + mMagic + "}";
    }

    public int magic() {
        return mMagic;
    }

    /** what each packet received said (as printed), in order. */
    public List<String> receivedText() {
        return new ArrayList<>(mReceivedText);
    }

    /** id of each packet received, in order. */
    public List<String> received() {
        return new ArrayList<>(mReceived);
    }

    private void acceptLoop(final ServerSocket server, final String what) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    try {
                        final Socket s = server.accept();
                        synchronized (TvStandin.this) {
                            // accepted while stop() ran: the stopped TV takes no connection
                            if (!mRunning) {
                                closeQuietly(s);
                                continue;
                            }
                            mClients.add(s);
                        }
                        Thread ct = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                if ("proj".equals(what)) {
                                    serveProjection(s);
                                } else {
                                    serve(s, what);
                                }
                            }
                        }, "tvstandin-" + what + "-client");
                        ct.setDaemon(true);
                        ct.start();
                    } catch (IOException e) {
                        if (mRunning) {
                            System.out.println("[tv] accept failed: " + e);
                        }
                    }
                }
            }
        }, "tvstandin-" + what);
        t.setDaemon(true);
        mAcceptThreads.add(t);
        t.start();
    }

    private void serve(Socket s, String what) {
        String peer = s.getRemoteSocketAddress().toString();
        System.out.println("[tv] " + what + " connection from " + peer);
        int key = NO_KEY;
        try {
            DataInputStream in = new DataInputStream(s.getInputStream());
            OutputStream out = s.getOutputStream();
            while (true) {
                byte[] header = new byte[HEADER_LEN];
                in.readFully(header);
                ByteBuffer hb = ByteBuffer.wrap(header);
                int magic = hb.getInt(), len = hb.getInt(), id = hb.getInt(), pktKey = hb.getInt();
                if (MAGIC != magic || len < HEADER_LEN) {
                    System.out.println("[tv] bad header from " + peer + ", closing");
                    break;
                }
                byte[] body = new byte[len - HEADER_LEN];
                in.readFully(body);
                ByteBuffer bb = ByteBuffer.wrap(body);
                key = handle(id, pktKey, bb, out, key, what);
                mPhones.put(out, key);
            }
        } catch (IOException e) {
            System.out.println("[tv] " + what + " connection " + peer + " ended: " + e);
        } finally {
            mClients.remove(s);
            try {
                mPlayersOnline.remove(s.getOutputStream());
                mPhones.remove(s.getOutputStream());
            } catch (IOException ignored) {
                // not connected any more
            }
            closeQuietly(s);
        }
    }

    /** Answers one packet; returns the connection key. */
    private int handle(int id, int pktKey, ByteBuffer body, OutputStream out, int key, String what) throws IOException {
        switch (id) {
            case LOGIN_REQ: {
                String json = readString(body);
                log(id, pktKey, "login req " + json);
                if ("QRCODE".equals(jsonStr(json, "login_type")) && !String.valueOf(mMagic).equals(jsonRaw(json, "magic"))) {
                    System.out.println("[tv] wrong magic number, login refused");
                    send(out, LOGIN_RESP, NO_KEY, loginResp(0));
                    return key;
                }
                int newKey = mNextKey.incrementAndGet();
                send(out, LOGIN_RESP, newKey, loginResp(newKey));
                for (int i = 0; i < mModules.size(); ++i) {
                    send(out, MODULE_AVAIL, newKey, jsonBody("{\"m_category\":\"default\",\"m_name\":" + quote(mModules.get(i))
                            + ",\"m_ver\":" + SERVICE_VER + ",\"m_id\":" + (i + 1) + ",\"isOnline\":true}"));
                }
                offerImmersive(out, newKey);
                return newKey;
            }
            case HEARTBEAT: {
                int seq = body.getInt();
                log(id, pktKey, "heartbeat seq " + seq);
                send(out, HEARTBEAT, key, ByteBuffer.allocate(4).putInt(seq).array());
                return key;
            }
            case CMD_LAUNCH:
            case CMD_PKG_REQ:
            case CMD_PATH_REQ:
            case CMD_PROP_REQ:
            case CMD_SHOT_REQ: {
                int reqId = body.getInt();
                String json = readString(body);
                log(id, pktKey, "cmd req " + reqId + " " + json);
                if (CMD_LAUNCH == id) {
                    System.out.println("[tv] launch " + jsonStr(json, "type") + " " + jsonStr(json, "action"));
                    startPlayerIf(jsonStr(json, "type"), jsonStr(json, "action"), out, key);
                } else if (mIgnored.contains(id)) {
                    System.out.println("[tv] not answering packet " + id);
                } else {
                    answerCmd(id, reqId, json, out, key);
                }
                return key;
            }
            case OPCMD_KEY: {
                int op = body.getInt();
                log(id, pktKey, "key " + (0 == op ? "down" : 1 == op ? "up" : "click") + ", key code " + body.getInt());
                return key;
            }
            case IME_TEXT: {
                int cursor = body.getInt();
                log(id, pktKey, "input text \"" + readString(body) + "\", cursor " + cursor);
                return key;
            }
            case IME_ACTION: {
                log(id, pktKey, "input action " + body.getInt());
                return key;
            }
            case VCONN_SYN:
            case VCONN_FIN: {
                log(id, pktKey, (VCONN_SYN == id ? "open" : "close") + " module " + readString(body));
                return key;
            }
            case VCONN_DATA: {
                String head = readString(body);
                byte[] data = new byte[body.remaining()];
                body.get(data);
                log(id, pktKey, "module data " + head + ": " + new String(data, StandardCharsets.UTF_8));
                String mid = jsonRaw(head, "mid");
                String player = null != mid && mid.matches("\\d+") ? mPlayerModules.get(Integer.valueOf(mid)) : null;
                if (null != player) {
                    answerPlayer(player, head, data, out, key);
                } else if (null != mid && mid.matches("\\d+") && DONGLE_SETTING.equals(moduleName(Integer.parseInt(mid)))) {
                    answerDongleSetting(head, data, out, key);
                } else if (String.valueOf(IMMERSIVE_MID).equals(mid)) {
                    answerImmersive(head, data, out, key);
                } else {
                    answerAppstore(head, data, out, key);
                }
                return key;
            }
            default: {
                log(id, pktKey, "packet, body " + body.remaining() + " bytes");
                return key;
            }
        }
    }

    private void answerCmd(int id, int reqId, String json, OutputStream out, int key) throws IOException {
        String respJson;
        byte[] data = null;
        int respId;
        if (CMD_PKG_REQ == id) {
            String pkg = jsonStr(json, "pkg");
            Integer ver = mPackages.get(pkg);
            respId = CMD_PKG_RESP;
            respJson = "{\"pkg\":" + quote(pkg) + ",\"existed\":" + (null != ver) + ",\"ver_code\":" + (null != ver ? ver : 0) + "}";
        } else if (CMD_PATH_REQ == id) {
            String path = jsonStr(json, "path");
            respId = CMD_PATH_RESP;
            respJson = "{\"path\":" + quote(path) + ",\"exists\":" + mPaths.contains(path) + "}";
        } else if (CMD_PROP_REQ == id) {
            String propKey = jsonStr(json, "key");
            if (!"true".equals(jsonRaw(json, "get"))) {
                mProps.put(propKey, jsonStr(json, "val"));
            }
            String val = mProps.get(propKey);
            respId = CMD_PROP_RESP;
            respJson = "{\"key\":" + quote(propKey) + ",\"val\":" + quote(null != val ? val : "") + "}";
        } else {
            respId = CMD_SHOT_RESP;
            respJson = "{}";
            data = screenshot(Integer.parseInt(jsonRaw(json, "w")), Integer.parseInt(jsonRaw(json, "h")),
                    Integer.parseInt(jsonRaw(json, "quality")));
        }
        byte[] js = respJson.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(4 + 4 + js.length + 4 + (null != data ? data.length : 0));
        b.putInt(reqId).putInt(js.length).put(js);
        if (null != data) {
            b.putInt(data.length).put(data);
        } else {
            b.putInt(-1);
        }
        send(out, respId, key, b.array());
    }

    private static byte[] jsonBody(String json) {
        byte[] js = json.getBytes(StandardCharsets.UTF_8);
        return ByteBuffer.allocate(4 + js.length).putInt(js.length).put(js).array();
    }

    /** The TV's input box takes focus: asks every connected phone to type into it. */
    public void startRemoteInput(String hint, String existedText) throws IOException {
        byte[] label = "Done".getBytes(StandardCharsets.UTF_8);
        byte[] h = hint.getBytes(StandardCharsets.UTF_8);
        byte[] t = existedText.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(12 + 12 + label.length + h.length + t.length);
        b.putInt(1).putInt(0).putInt(6).putInt(label.length).put(label).putInt(h.length).put(h).putInt(t.length).put(t);
        for (Map.Entry<OutputStream, Integer> phone : mPhones.entrySet()) {
            if (NO_KEY != phone.getValue()) {
                send(phone.getKey(), IME_START, phone.getValue(), b.array());
            }
        }
    }

    private byte[] loginResp(int key) {
        String ddh = "{\"features\":1,\"projectionport\":13520}";
        byte[] ddhBytes = ddh.getBytes(StandardCharsets.UTF_8);
        String json = "{\"dev_name\":" + quote(mName) + ",\"dev_model\":" + quote(mModel) + ",\"dev_uuid\":\"tvstandin-0001\","
                + "\"dev_ddhparamkeys\":[\"mediaprojection\"]}";
        byte[] js = json.getBytes(StandardCharsets.UTF_8);
        ByteBuffer b = ByteBuffer.allocate(12 + 4 + js.length + 4 + ddhBytes.length);
        b.putInt(SERVICE_VER).putInt(key).putInt(0);
        b.putInt(js.length).put(js);
        b.putInt(ddhBytes.length).put(ddhBytes);
        return b.array();
    }

    private static byte[] screenshot(int w, int h, int quality) throws IOException {
        // The picture is one solid colour at the asked size (each side at least 1 pixel), coded as
        // JPEG with the asked quality held to 1..100. A TV's screenshot would show what its screen
        // displays instead.
        BufferedImage img = new BufferedImage(Math.max(1, w), Math.max(1, h), BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(0x20, 0x40, 0x80));
        g.fillRect(0, 0, img.getWidth(), img.getHeight());
        g.dispose();
        ImageWriter writer = ImageIO.getImageWritersByFormatName("jpg").next();
        ImageWriteParam param = writer.getDefaultWriteParam();
        param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
        param.setCompressionQuality(Math.min(100, Math.max(1, quality)) / 100f);
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        MemoryCacheImageOutputStream ios = new MemoryCacheImageOutputStream(bos);
        writer.setOutput(ios);
        writer.write(null, new IIOImage(img, null, null), param);
        ios.close();
        writer.dispose();
        return bos.toByteArray();
    }

    /** A service launch that starts an installed player brings its module online for that phone. */
    private void startPlayerIf(String type, String action, OutputStream out, int key) throws IOException {
        String pkg = "service".equals(type) ? mPlayers.get(action) : null;
        if (null == pkg || !mPackages.containsKey(pkg)) {
            return;
        }
        int mid = 0;
        synchronized (mPlayerModules) {
            for (Map.Entry<Integer, String> e : mPlayerModules.entrySet()) {
                if (pkg.equals(e.getValue())) {
                    mid = e.getKey();
                }
            }
            if (0 == mid) {
                mid = 100 + mPlayerModules.size() + 1;
                mPlayerModules.put(mid, pkg);
            }
        }
        Set<Integer> online = mPlayersOnline.get(out);
        if (null == online) {
            online = Collections.synchronizedSet(new HashSet<Integer>());
            mPlayersOnline.put(out, online);
        }
        if (online.add(mid)) {
            System.out.println("[tv] player " + pkg + " started, module " + mid);
            send(out, MODULE_AVAIL, key, jsonBody("{\"m_category\":\"immersive\",\"m_name\":" + quote(pkg)
                    + ",\"m_ver\":" + mPackages.get(pkg) + ",\"m_id\":" + mid + ",\"isOnline\":true}"));
            reportAppState(pkg, out, key);
        }
    }

    /**
     * A player module's data: a setMedia message is answered with its request id and result; the
     * player then plays the media's first video and reports it (videoInfo, fullscreen) with the
     * program, title, sequence, file (also its video id), type and position the media gave.
     */
    private void answerPlayer(String pkg, String head, byte[] data, OutputStream out, int key) throws IOException {
        String json = new String(data, StandardCharsets.UTF_8);
        if (!"setMedia".equals(jsonStr(json, "messageType"))) {
            return;
        }
        String media = jsonStr(json, "mediaData");
        System.out.println("[tv] player " + pkg + " plays " + media);
        String msg = "{\"category\":\"immersive\",\"appPackageName\":" + quote(pkg) + ",\"messageType\":";
        String programId = null != media ? jsonStr(media, "programId") : null;
        String reqId = jsonRaw(json, "requestId");
        sendModuleData(head, (msg + "\"setMedia\",\"requestId\":" + reqId + ",\"resultData\":" + quote(setMediaResult(reqId, media))
                + "}").getBytes(StandardCharsets.UTF_8), out, key);
        if (null == programId) {
            return;
        }
        String type = jsonRaw(media, "videoType");
        String position = jsonStr(media, "position");
        reportPlaying(head, msg + "\"videoInfo\",\"playMode\":0,\"programId\":" + quote(programId) + ",\"videoTitle\":"
                + quote(jsonStr(media, "title")) + ",\"sequenceId\":" + quote(jsonStr(media, "sequenceId")) + ",\"fileId\":"
                + quote(jsonStr(media, "fileId")) + ",\"youkuVid\":" + quote(jsonStr(media, "fileId")) + ",\"videoType\":"
                + (null != type && type.matches("\\d+") ? type : 0) + ",\"from\":0,\"videoDetail\":1",
                null != position && position.matches("\\d+") ? Integer.parseInt(position) : 0, out, key);
    }

    /**
     * A player's answer to a setMedia: the request id, result 1 (playing) and what it plays
     * (program, file and sequence of the media's first video).
     */
    private static String setMediaResult(String reqId, String media) {
        String programId = null != media ? jsonStr(media, "programId") : null;
        return "{\"requestId\":" + reqId + ",\"result\":" + (null != programId ? 1 : 0) + ",\"programId\":" + quote(programId)
                + ",\"fileId\":" + quote(null != media ? jsonStr(media, "fileId") : null) + ",\"sequenceId\":"
                + quote(null != media ? jsonStr(media, "sequenceId") : null) + "}";
    }

    // the TV's immersive service (module "immersive" of category "default"): which player is up

    /** module id of the immersive service */
    static final int IMMERSIVE_MID = 99;
    /** the TV's own video player: its package and the service action that starts it */
    public static final String VIDEO_PLAYER_PKG = "com.yunos.tv.yingshi.boutique";
    public static final String VIDEO_PLAYER_SERVICE = "com.yunos.tv.immersive.yingshi";
    /** per phone: the player's module head, its video report without state and position, the position (ms), the key */
    private final Map<OutputStream, Object[]> mPlaying = new java.util.concurrent.ConcurrentHashMap<>();
    /** whether the TV shows danmaku over the video, and the player that is up */
    private volatile boolean mDanmakuOn;
    private volatile String mPlayerUp;
    private Thread mPlayerClock;

    private void offerImmersive(OutputStream out, int key) throws IOException {
        send(out, MODULE_AVAIL, key, jsonBody("{\"m_category\":\"default\",\"m_name\":\"immersive\",\"m_ver\":" + SERVICE_VER
                + ",\"m_id\":" + IMMERSIVE_MID + ",\"isOnline\":true}"));
    }

    /** The immersive service tells the phone a player is up (appState 1) and whether its danmaku is on. */
    private void reportAppState(String pkg, OutputStream out, int key) throws IOException {
        sendModuleData("{\"mid\":" + IMMERSIVE_MID + "}", ("{\"category\":\"immersive\",\"appPackageName\":" + quote(pkg)
                + ",\"messageType\":\"appState\",\"appState\":1}").getBytes(StandardCharsets.UTF_8), out, key);
        mPlayerUp = pkg;
        reportDanmaku("{\"mid\":" + IMMERSIVE_MID + "}", out, key);
    }

    /**
     * The immersive service's data: a phone's danmakuToggle turns the TV's danmaku on or off, and
     * the service reports the state it is in then. Other commands are only printed.
     */
    private void answerImmersive(String head, byte[] data, OutputStream out, int key) throws IOException {
        String json = new String(data, StandardCharsets.UTF_8);
        if (!"danmakuToggle".equals(jsonStr(json, "messageType"))) {
            return;
        }
        mDanmakuOn = "true".equals(jsonRaw(json, "isOpen"));
        System.out.println("[tv] danmaku " + (mDanmakuOn ? "on" : "off"));
        reportDanmaku(head, out, key);
    }

    /** The immersive service reports whether the player that is up shows danmaku (danmakuToggle, isOpen). */
    private void reportDanmaku(String head, OutputStream out, int key) throws IOException {
        sendModuleData(head, ("{\"category\":\"immersive\",\"appPackageName\":" + quote(mPlayerUp)
                + ",\"messageType\":\"danmakuToggle\",\"isOpen\":" + mDanmakuOn + "}").getBytes(StandardCharsets.UTF_8), out, key);
    }

    /**
     * The player reports the video it takes (play state 1: preparing), then every second that it
     * plays it (play state 3) and its position (ms).
     */
    private void reportPlaying(String head, String report, int position, OutputStream out, int key) throws IOException {
        mPlaying.put(out, new Object[] {head, report, position, key});
        sendModuleData(head, (report + ",\"playState\":1,\"position\":" + position + "}").getBytes(StandardCharsets.UTF_8),
                out, key);
        synchronized (this) {
            if (null != mPlayerClock) {
                return;
            }
            mPlayerClock = new Thread(new Runnable() {
                @Override
                public void run() {
                    while (true) {
                        synchronized (TvStandin.this) {
                            if (!mRunning || mPlaying.isEmpty()) {
                                mPlayerClock = null;
                                return;
                            }
                        }
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            synchronized (TvStandin.this) {
                                mPlayerClock = null;
                            }
                            return;
                        }
                        for (Map.Entry<OutputStream, Object[]> e : mPlaying.entrySet()) {
                            Object[] p = e.getValue();
                            // Position grows by 1000 ms on every tick for as long as the phone
                            // stays connected, with no duration and no end of video. A TV's player
                            // would stop reporting play state 3 once its video ran out.
                            p[2] = (Integer) p[2] + 1000;
                            try {
                                sendModuleData((String) p[0], (p[1] + ",\"playState\":3,\"position\":" + p[2] + "}")
                                        .getBytes(StandardCharsets.UTF_8), e.getKey(), (Integer) p[3]);
                            } catch (IOException ex) {
                                mPlaying.remove(e.getKey()); // the phone is gone
                            }
                        }
                    }
                }
            }, "tvstandin-player-clock");
            mPlayerClock.setDaemon(true);
            mPlayerClock.start();
        }
    }

    /** Sends data on a module's virtual connection (the head names it). */
    private void sendModuleData(String head, byte[] data, OutputStream out, int key) throws IOException {
        byte[] h = head.getBytes(StandardCharsets.UTF_8);
        send(out, VCONN_DATA, key, ByteBuffer.allocate(4 + h.length + data.length).putInt(h.length).put(h).put(data).array());
    }

    /**
     * The TV's app store module (vconn data of "com.yunos.idc.appstore"): each packet is an 8-byte
     * header (packet id, request id) and a JSON body. App info tells whether the TV has a
     * package; install puts the package among the TV's packages (in the version asked for; one
     * the TV holds in an older version is updated) and then reports the install's status until
     * "installed", uninstall removes it and reports it uninstalled, open succeeds only for an
     * installed one; the answer goes back on the same virtual connection.
     */
    private void answerAppstore(String head, byte[] data, OutputStream out, int key) throws IOException {
        if (data.length < 8) {
            return;
        }
        ByteBuffer in = ByteBuffer.wrap(data);
        int pid = in.getInt();
        int reqId = in.getInt();
        String json = new String(data, 8, data.length - 8, StandardCharsets.UTF_8);
        String pkg = jsonStr(json, "packageName");
        String resp;
        int respId;
        String installed = null;
        String uninstalled = null;
        switch (pid) {
            case 4: { // get list
                StringBuilder apps = new StringBuilder();
                synchronized (mPackages) {
                    for (Map.Entry<String, Integer> e : mPackages.entrySet()) {
                        apps.append(apps.length() > 0 ? "," : "").append("{\"packageName\":").append(quote(e.getKey()))
                                .append(",\"appName\":").append(quote(e.getKey())).append(",\"versionCode\":").append(e.getValue())
                                .append(",\"versionName\":\"1.0\",\"size\":\"1 MB\",\"canRemove\":true,\"canShow\":true,\"status\":18}");
                    }
                }
                respId = 5;
                resp = "{\"isFinished\":true,\"isInterrupt\":false,\"apps\":[" + apps + "]}";
                break;
            }
            case 2: { // one app's info
                Integer ver = null != pkg ? mPackages.get(pkg) : null;
                respId = 3;
                resp = "{\"appIsExist\":" + (null != ver) + ",\"packageName\":" + quote(pkg) + (null != ver
                        ? ",\"appName\":" + quote(pkg) + ",\"versionCode\":" + ver + ",\"versionName\":\"1.0\",\"size\":\"1 MB\","
                        + "\"canRemove\":true,\"canShow\":true,\"status\":18" : "") + "}";
                break;
            }
            case 7: { // install
                if (null == pkg) {
                    respId = 8;
                    resp = "{\"packageName\":null,\"result\":3}";
                    break;
                }
                String need = jsonRaw(json, "versionNeeded");
                int version = null != need && need.matches("[1-9]\\d*") ? Integer.valueOf(need) : 1;
                // had: the TV holds it in that version or a newer one; an older one is updated
                Integer held = mPackages.get(pkg);
                boolean had = null != held && held >= version;
                if (!had) {
                    mPackages.put(pkg, version);
                    installed = pkg;
                }
                respId = 8;
                resp = "{\"packageName\":" + quote(pkg) + ",\"result\":" + (had ? 5 : 2) + "}";
                break;
            }
            case 11: { // uninstall
                boolean had = null != pkg && null != mPackages.remove(pkg);
                uninstalled = had ? pkg : null;
                respId = 12;
                resp = "{\"packageName\":" + quote(pkg) + ",\"result\":" + (had ? 1 : 0) + "}";
                break;
            }
            case 14: { // open
                boolean have = null != pkg && mPackages.containsKey(pkg);
                respId = 15;
                resp = "{\"packageName\":" + quote(pkg) + ",\"result\":" + (have ? 1 : 3) + "}";
                break;
            }
            case 20: { // update
                boolean have = null != pkg && mPackages.containsKey(pkg);
                respId = 21;
                resp = "{\"packageName\":" + quote(pkg) + ",\"result\":" + (have ? 0 : 1) + "}";
                break;
            }
            case 40: { // system info
                respId = 41;
                resp = "{\"uuid\":\"TVSTANDIN0001\",\"model\":\"stand-in\",\"productId\":\"5\",\"productVer\":\"100\","
                        + "\"productVerName\":\"1.0.0\",\"sysVer\":\"1\",\"OSInfo\":\"stand-in\",\"frameVer\":\"1\",\"lang\":\"en\"}";
                break;
            }
            default:
                // Any other app store packet gets no answer at all, so a phone waiting on its
                // request id hears nothing back.
                return;
        }
        sendAppstore(head, respId, reqId, resp, out, key);
        if (null != uninstalled) {
            // the store then reports the app's status: uninstalled (22)
            sendAppstore(head, 9, 0, "{\"packageName\":" + quote(uninstalled) + ",\"progress\":0,\"appStatus\":22,\"errorCode\":0,"
                    + "\"appInfo\":{\"packageName\":" + quote(uninstalled) + ",\"appName\":" + quote(uninstalled) + ",\"status\":22}}", out, key);
        }
        if (null == installed) {
            return;
        }
        // the store then reports the install's course (packet 9): download start, progress,
        // download done, installing, installed; each status with the app's info in that status
        String apkUrl = jsonStr(json, "apkUrl");
        String name = jsonStr(json, "appName");
        // All five statuses go out at once, straight after the install answer, and apkUrl is only
        // echoed back, never downloaded. A TV's store would fetch the package first and report
        // these steps as they happen.
        for (int status : new int[] {8, 10, 4, 2, 18}) {
            int progress = 8 == status ? 0 : 100;
            String info = "{\"packageName\":" + quote(installed) + ",\"appName\":" + quote(null != name ? name : installed)
                    + ",\"versionCode\":" + mPackages.get(installed) + ",\"versionName\":\"1.0\",\"size\":\"1 MB\",\"canRemove\":true,"
                    + "\"canShow\":true,\"status\":" + status + ",\"progress\":" + progress
                    + (null != apkUrl ? ",\"apkUrl\":" + quote(apkUrl) : "") + "}";
            sendAppstore(head, 9, 0, "{\"packageName\":" + quote(installed) + ",\"progress\":" + progress + ",\"appStatus\":"
                    + status + ",\"errorCode\":0,\"appInfo\":" + info + "}", out, key);
        }
    }

    /** Name of the module the TV offered under this id, or null. */
    private String moduleName(int mid) {
        return mid >= 1 && mid <= mModules.size() ? mModules.get(mid - 1) : null;
    }

    /**
     * The dongle's setting module (vconn data of "com.ali.ott.dongle.setting"): JSON messages named
     * by messageType. getSysInfo is answered with a sysInfo message (serial, uuid, addresses,
     * firmware, the resolution in use and those the screen takes, listed by index);
     * adjustResolution switches to the one at the index asked for. Other commands are only printed.
     */
    private void answerDongleSetting(String head, byte[] data, OutputStream out, int key) throws IOException {
        String json = new String(data, StandardCharsets.UTF_8);
        String type = jsonStr(json, "messageType");
        if ("adjustResolution".equals(type)) {
            String res = jsonRaw(json, "resolution");
            if (null != res && res.matches("\\d+") && Integer.parseInt(res) < mResolutions.size()) {
                mResolution = Integer.parseInt(res);
                System.out.println("[tv] dongle resolution now " + mResolutions.get(mResolution));
            }
            return;
        }
        if (!"getSysInfo".equals(type)) {
            return;
        }
        StringBuilder list = new StringBuilder();
        for (String r : mResolutions) {
            list.append(list.length() > 0 ? "," : "").append(quote(r));
        }
        String reqId = jsonRaw(json, "requestId");
        sendModuleData(head, ("{\"category\":\"immersive\",\"appPackageName\":" + quote(DONGLE_SETTING) + ",\"messageType\":\"sysInfo\","
                + "\"requestId\":" + (null != reqId && reqId.matches("-?\\d+") ? reqId : -1) + ",\"sn\":\"TVSTANDIN0001\",\"uuid\":\"tvstandin-0001\","
                + "\"mac\":\"02:00:00:00:00:01\",\"ip\":" + quote(mBindHost) + ",\"firmware\":" + quote(mFirmware) + ",\"current\":"
                + quote(mResolutions.get(mResolution)) + ",\"resolution\":[" + list + "]}").getBytes(StandardCharsets.UTF_8), out, key);
    }

    /** One app store packet: packet id, request id, JSON body. */
    private void sendAppstore(String head, int id, int reqId, String json, OutputStream out, int key) throws IOException {
        byte[] body = json.getBytes(StandardCharsets.UTF_8);
        sendModuleData(head, ByteBuffer.allocate(8 + body.length).putInt(id).putInt(reqId).put(body).array(), out, key);
    }

    private void send(OutputStream out, int id, int key, byte[] body) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(HEADER_LEN + body.length);
        b.putInt(MAGIC).putInt(HEADER_LEN + body.length).putInt(id).putInt(key).put(body);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }

    private void log(int id, int key, String desc) {
        mReceived.add(id + "");
        mReceivedText.add(desc);
        System.out.println("[tv] recv id " + id + ", key " + key + ": " + desc);
    }

    /**
     * What the projection player was asked, in order: "<method> <path>" per request, plus
     * "fetched <url> <bytes>" or "fetch failed <url>" once a set media has been loaded.
     */
    public List<String> projectionLog() {
        return new ArrayList<>(mProjLog);
    }

    /**
     * The TV's media player on the projection port: HTTP-style requests (first line, headers,
     * Content-Length body) each answered "200 OK"; state changes go back as POST /event requests
     * on the same connection. A set media loads the content_url over HTTP before it reports
     * prepared and playing (or error).
     */
    private void serveProjection(final Socket s) {
        String peer = s.getRemoteSocketAddress().toString();
        System.out.println("[tv] projection connection from " + peer);
        try {
            final java.io.BufferedInputStream in = new java.io.BufferedInputStream(s.getInputStream());
            final OutputStream out = s.getOutputStream();
            int duration = 0;
            int position = 0;
            int volume = 50;
            String state = "stopped";
            while (true) {
                String first = readLine(in);
                if (null == first) {
                    break;
                }
                if (first.isEmpty()) {
                    continue;
                }
                Map<String, String> headers = new HashMap<>();
                String line;
                while (null != (line = readLine(in)) && !line.isEmpty()) {
                    int c = line.indexOf(':');
                    if (c > 0) {
                        headers.put(line.substring(0, c).trim().toLowerCase(), line.substring(c + 1).trim());
                    }
                }
                int len = headers.containsKey("content-length") ? Integer.parseInt(headers.get("content-length")) : 0;
                byte[] body = new byte[len];
                new DataInputStream(in).readFully(body);
                if (first.startsWith("HTTP/")) {
                    continue; // the app's answer to one of our events
                }
                String[] parts = first.split(" ");
                String uri = parts.length > 1 ? parts[1] : "/";
                String path = uri.contains("?") ? uri.substring(0, uri.indexOf('?')) : uri;
                String query = uri.contains("?") ? uri.substring(uri.indexOf('?') + 1) : "";
                mProjLog.add(parts[0] + " " + path);
                System.out.println("[tv] projection " + first);
                String json = null;
                String reqType = null;
                if ("/server-info".equals(path)) {
                    reqType = "server-info";
                    json = "{\"features\":\"127\",\"protocol_vers\":\"1.0\",\"server_vers\":\"1.0\","
                            + "\"server_code\":\"1\",\"display_name\":" + quote(mName) + "}";
                } else if ("/playback-info".equals(path)) {
                    reqType = "playback-info";
                    // Duration is always 0 here. Position is only what the last /seek set and
                    // never advances while "playing". A TV's player would report the media's
                    // length and a moving position.
                    json = "{\"name\":\"" + state + "\",\"duration\":\"" + duration + "\",\"position\":\""
                            + position + "\",\"volume\":\"" + volume + "\",\"rate\":\"1\"}";
                }
                byte[] js = null != json ? json.getBytes(StandardCharsets.UTF_8) : new byte[0];
                String resp = "HTTP/1.1 200 OK\r\n" + (null != reqType ? "yunos-request: " + reqType + "\r\n" : "")
                        + "Content-Length: " + js.length + "\r\n\r\n";
                synchronized (out) {
                    out.write(resp.getBytes(StandardCharsets.UTF_8));
                    out.write(js);
                    out.flush();
                }
                if ("/setmedia".equals(path)) {
                    final String url = jsonStr(new String(body, StandardCharsets.UTF_8), "content_url");
                    final String host = s.getInetAddress().getHostAddress();
                    Thread t = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // The media is only read through and its bytes counted; nothing is
                            // decoded or shown. prepared and playing are sent together as soon as
                            // the read ends, where a TV would play the media and report playing
                            // only once it starts.
                            long n = fetch(url, host);
                            try {
                                if (n >= 0) {
                                    projEvent(out, "prepared");
                                    projEvent(out, "playing");
                                } else {
                                    projEvent(out, "error");
                                }
                            } catch (IOException e) {
                                System.out.println("[tv] projection event failed: " + e);
                            }
                        }
                    }, "tvstandin-proj-fetch");
                    t.setDaemon(true);
                    t.start();
                    state = "playing";
                } else if ("/play".equals(path)) {
                    state = "playing";
                    // play, pause and stop only change the reported state and echo it as an event.
                    // No media is started or held, unlike on a TV's player.
                    projEvent(out, state);
                } else if ("/pause".equals(path)) {
                    state = "paused";
                    projEvent(out, state);
                } else if ("/stop".equals(path)) {
                    state = "stopped";
                    projEvent(out, state);
                } else if ("/seek".equals(path) && query.startsWith("value=")) {
                    // A seek only stores the number for playback-info and sends no event back. A
                    // non-numeric value throws, which ends this projection connection.
                    position = Integer.parseInt(query.substring(6));
                } else if ("/volume".equals(path) && query.startsWith("value=")) {
                    volume = Integer.parseInt(query.substring(6));
                }
            }
        } catch (IOException | RuntimeException e) {
            System.out.println("[tv] projection connection " + peer + " ended: " + e);
        } finally {
            closeQuietly(s);
        }
    }

    private void projEvent(OutputStream out, String state) throws IOException {
        String req = "POST /event?state=" + state + " HTTP/1.1\r\nContent-Length: 0\r\n\r\n";
        synchronized (out) {
            out.write(req.getBytes(StandardCharsets.UTF_8));
            out.flush();
        }
    }

    /**
     * Loads the media as a TV would; a URL with no host (the phone had no Wi-Fi address) is taken
     * from the phone's own address. Returns the bytes read, or -1.
     */
    private long fetch(String url, String phoneHost) {
        if (null == url) {
            mProjLog.add("fetch failed null");
            return -1;
        }
        String u = url.startsWith("http://:") ? "http://" + phoneHost + url.substring("http://".length()) : url;
        try {
            java.net.HttpURLConnection conn = (java.net.HttpURLConnection) new java.net.URL(u).openConnection();
            conn.setConnectTimeout(5000);
            conn.setReadTimeout(5000);
            long n = 0;
            try (java.io.InputStream is = conn.getInputStream()) {
                byte[] buf = new byte[8192];
                int r;
                while ((r = is.read(buf)) > 0) {
                    n += r;
                }
            }
            mProjLog.add("fetched " + url + " " + n);
            System.out.println("[tv] projection fetched " + n + " bytes of " + u);
            return n;
        } catch (IOException e) {
            mProjLog.add("fetch failed " + url);
            System.out.println("[tv] projection fetch of " + u + " failed: " + e);
            return -1;
        }
    }

    private static String readLine(java.io.InputStream in) throws IOException {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        int c;
        while ((c = in.read()) != -1 && c != '\n') {
            if (c != '\r') {
                b.write(c);
            }
        }
        if (c == -1 && b.size() == 0) {
            return null;
        }
        return new String(b.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readString(ByteBuffer b) {
        int len = b.getInt();
        if (len < 0) {
            return null;
        }
        byte[] bytes = new byte[len];
        b.get(bytes);
        return new String(bytes, StandardCharsets.UTF_8);
    }

    /** The raw value text of a flat JSON key: a number, true/false, or a quoted string. */
    public static String jsonRaw(String json, String key) {
        Matcher m = Pattern.compile("\"" + Pattern.quote(key) + "\"\\s*:\\s*(\"(?:[^\"\\\\]|\\\\.)*\"|[^,}\\s]+)").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    public static String jsonStr(String json, String key) {
        String raw = jsonRaw(json, key);
        if (null == raw || !raw.startsWith("\"")) {
            return raw;
        }
        String s = raw.substring(1, raw.length() - 1);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if ('\\' == c && i + 1 < s.length()) {
                char n = s.charAt(++i);
                if ('u' == n && i + 4 < s.length()) {
                    sb.append((char) Integer.parseInt(s.substring(i + 1, i + 5), 16));
                    i += 4;
                } else {
                    sb.append('n' == n ? '\n' : 't' == n ? '\t' : n);
                }
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : (null != s ? s : "").toCharArray()) {
            if ('"' == c || '\\' == c) {
                sb.append('\\');
            }
            sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static void closeQuietly(java.io.Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
