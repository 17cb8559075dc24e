/*
 * Stand-in for the TV dongle in compatible mode (stub, not the product): a plain Java program that
 * plays the dongle's setup port on this machine. The phone, joined to the dongle's hotspot, sends
 * the home Wi-Fi as one JSON line {"ssid", "password", "security", "hotelMode", "encode"} to port
 * 5556; the stand-in prints each line, checks it as a dongle does (a Wi-Fi name is given; a
 * password where the security needs one: WEP 1, WPA-PSK 2, EAP 3) and answers one line: RECEIVE_OK,
 * or RECEIVE_FAIL with the reason. Once it took a Wi-Fi it joins it, as a paired dongle does: from
 * then on it can be found and linked to as a TV (its TV side is the TV stand-in, named and
 * modelled by the dongle's own name, on this machine's TV ports).
 *
 * Run:   java -cp <classes dir> com.ali.ott.dongle.standin.DongleStandin [bind host] [dongle name]
 * Host:  default 127.0.0.1; name: default AliTV-Dongle-01 (its hotspot's name, which the phone finds
 * in its Wi-Fi scan). Point the app at it with the setting tvhelper.dongle.host (system property)
 * set to the same host, and discovery with tvhelper.idc.tvhost.
 */
package com.ali.ott.dongle.standin;

import com.yunos.tvhelper.tvstandin.TvStandin;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class DongleStandin {
    public static final int SETUP_PORT = 5556;
    public static final String RECEIVE_OK = "RECEIVE_OK";
    public static final String RECEIVE_FAIL = "RECEIVE_FAIL";

    private final String mBindHost;
    private final int mPort;
    private final String mName;
    private ServerSocket mServer;
    private Thread mAcceptThread;
    private volatile boolean mRunning;
    private final List<Socket> mClients = new CopyOnWriteArrayList<>();
    private final List<String> mReceived = new CopyOnWriteArrayList<>();
    /** the Wi-Fi the dongle joined, null before pairing */
    private volatile String mWifiSsid;
    private volatile String mWifiPassword;
    /** its side as a TV, once it joined a Wi-Fi */
    private TvStandin mTv;

    public DongleStandin(String bindHost, int port, String name) {
        mBindHost = bindHost;
        mPort = port;
        mName = name;
    }

    public static void main(String[] args) throws Exception {
        String host = args.length > 0 ? args[0] : "127.0.0.1";
        String name = args.length > 1 ? args[1] : "AliTV-Dongle-01";
        DongleStandin dongle = new DongleStandin(host, SETUP_PORT, name);
        dongle.start();
        System.out.println("[dongle] " + name + " waiting for its Wi-Fi on " + host + " port " + SETUP_PORT
                + ", Ctrl-C to stop");
        Thread.currentThread().join();
    }

    /** its hotspot's name, also the name it reports as a TV */
    public String name() {
        return mName;
    }

    public synchronized void start() throws IOException {
        mServer = new ServerSocket();
        mServer.setReuseAddress(true);
        mServer.bind(new InetSocketAddress(InetAddress.getByName(mBindHost), mPort));
        mRunning = true;
        mAcceptThread = new Thread(new Runnable() {
            @Override
            public void run() {
                while (mRunning) {
                    try {
                        final Socket s = mServer.accept();
                        synchronized (DongleStandin.this) {
                            if (!mRunning) {
                                close(s);
                                continue;
                            }
                            mClients.add(s);
                        }
                        Thread t = new Thread(new Runnable() {
                            @Override
                            public void run() {
                                serve(s);
                            }
                        }, "dongle-standin-client");
                        t.setDaemon(true);
                        t.start();
                    } catch (IOException e) {
                        if (mRunning) {
                            System.out.println("[dongle] accept failed: " + e);
                        }
                    }
                }
            }
        }, "dongle-standin");
        mAcceptThread.setDaemon(true);
        mAcceptThread.start();
    }

    /** Switches the dongle off: its port refuses connections and its TV side goes away. */
    public void stop() {
        TvStandin tv;
        synchronized (this) {
            mRunning = false;
            close(mServer);
            tv = mTv;
            mTv = null;
        }
        if (null != mAcceptThread) {
            try {
                mAcceptThread.join(2000);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
        for (Socket s : mClients) {
            close(s);
        }
        mClients.clear();
        if (null != tv) {
            tv.stop();
        }
    }

    /** every line received, in order */
    public List<String> received() {
        return new ArrayList<>(mReceived);
    }

    /** the Wi-Fi it joined, or null */
    public String wifiSsid() {
        return mWifiSsid;
    }

    public String wifiPassword() {
        return mWifiPassword;
    }

    private void serve(Socket s) {
        String peer = s.getRemoteSocketAddress().toString();
        System.out.println("[dongle] connection from " + peer);
        try {
            BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream(), StandardCharsets.UTF_8));
            OutputStream out = s.getOutputStream();
            String line;
            while (null != (line = in.readLine())) {
                mReceived.add(line);
                System.out.println("[dongle] received " + line);
                Map<String, String> msg = parseObject(line);
                String refusal = check(msg);
                String answer = null == refusal ? RECEIVE_OK : RECEIVE_FAIL + " " + refusal;
                System.out.println("[dongle] answered " + answer);
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (null == refusal) {
                    join(msg.get("ssid"), msg.containsKey("password") ? msg.get("password") : "",
                            "true".equals(msg.get("hotelMode")));
                }
            }
        } catch (IOException e) {
            System.out.println("[dongle] connection " + peer + " ended: " + e);
        } finally {
            mClients.remove(s);
            close(s);
        }
    }

    /** Checks one Wi-Fi line as the dongle does: null when it can join that Wi-Fi, else why not. */
    private static String check(Map<String, String> msg) {
        if (null == msg) {
            return "not a JSON object";
        }
        String ssid = msg.get("ssid");
        String password = msg.get("password");
        int security;
        try {
            security = Integer.parseInt(msg.containsKey("security") ? msg.get("security") : "0");
        } catch (NumberFormatException e) {
            return "bad security " + msg.get("security");
        }
        if (null == ssid || ssid.isEmpty()) {
            return "no Wi-Fi name";
        }
        if (security >= 1 && security <= 3 && (null == password || password.isEmpty())) {
            return "Wi-Fi \"" + ssid + "\" needs a password";
        }
        return null;
    }

    /** Joins the Wi-Fi: from now on it is on the network as a TV, named by its own name. */
    private synchronized void join(String ssid, String password, boolean hotelMode) {
        mWifiSsid = ssid;
        mWifiPassword = password;
        System.out.println("[dongle] joined Wi-Fi \"" + ssid + "\"" + (hotelMode ? " (hotel mode)" : ""));
        if (mRunning && null == mTv) {
            TvStandin tv = new TvStandin(mBindHost, TvStandin.COMM_PORT, TvStandin.DETECT_PORT);
            tv.setName(mName);
            tv.setModel(mName);
            try {
                tv.start();
            } catch (IOException e) {
                System.out.println("[dongle] can't be on the network as a TV: " + e);
                return;
            }
            mTv = tv;
            System.out.println("[dongle] on the network as TV \"" + mName + "\" at " + mBindHost);
        }
    }

    /** The members of a flat JSON object (strings, numbers, true/false/null as their text), or null. */
    static Map<String, String> parseObject(String text) {
        Map<String, String> out = new HashMap<>();
        int[] pos = {0};
        try {
            skipSpace(text, pos);
            if (text.charAt(pos[0]++) != '{') {
                return null;
            }
            skipSpace(text, pos);
            if (text.charAt(pos[0]) == '}') {
                return out;
            }
            while (true) {
                skipSpace(text, pos);
                String key = readString(text, pos);
                skipSpace(text, pos);
                if (text.charAt(pos[0]++) != ':') {
                    return null;
                }
                skipSpace(text, pos);
                String value;
                if (text.charAt(pos[0]) == '"') {
                    value = readString(text, pos);
                } else {
                    int start = pos[0];
                    while (text.charAt(pos[0]) != ',' && text.charAt(pos[0]) != '}') {
                        pos[0]++;
                    }
                    value = text.substring(start, pos[0]).trim();
                }
                out.put(key, value);
                skipSpace(text, pos);
                char c = text.charAt(pos[0]++);
                if (c == '}') {
                    return out;
                }
                if (c != ',') {
                    return null;
                }
            }
        } catch (RuntimeException e) {
            return null;
        }
    }

    private static void skipSpace(String text, int[] pos) {
        while (Character.isWhitespace(text.charAt(pos[0]))) {
            pos[0]++;
        }
    }

    private static String readString(String text, int[] pos) {
        if (text.charAt(pos[0]++) != '"') {
            throw new IllegalArgumentException("no string at " + (pos[0] - 1));
        }
        StringBuilder sb = new StringBuilder();
        while (true) {
            char c = text.charAt(pos[0]++);
            if (c == '"') {
                return sb.toString();
            }
            if (c != '\\') {
                sb.append(c);
                continue;
            }
            char e = text.charAt(pos[0]++);
            switch (e) {
                case 'b': sb.append('\b'); break;
                case 'f': sb.append('\f'); break;
                case 'n': sb.append('\n'); break;
                case 'r': sb.append('\r'); break;
                case 't': sb.append('\t'); break;
                case 'u':
                    sb.append((char) Integer.parseInt(text.substring(pos[0], pos[0] + 4), 16));
                    pos[0] += 4;
                    break;
                default: sb.append(e);
            }
        }
    }

    private static void close(java.io.Closeable c) {
        if (null != c) {
            try {
                c.close();
            } catch (IOException ignored) {
                // closing anyway
            }
        }
    }
}
