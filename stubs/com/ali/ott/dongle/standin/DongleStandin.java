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
import java.util.List;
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
                String refusal = check(line);
                String answer = null == refusal ? RECEIVE_OK : RECEIVE_FAIL + " " + refusal;
                System.out.println("[dongle] answered " + answer);
                out.write((answer + "\n").getBytes(StandardCharsets.UTF_8));
                out.flush();
                if (null == refusal) {
                    join(TvStandin.jsonStr(line, "ssid"), TvStandin.jsonStr(line, "password"),
                            "true".equals(TvStandin.jsonRaw(line, "hotelMode")));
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
    private static String check(String line) {
        String ssid = TvStandin.jsonStr(line, "ssid");
        String password = TvStandin.jsonStr(line, "password");
        String given = TvStandin.jsonRaw(line, "security");
        int security;
        try {
            security = null == given ? 0 : Integer.parseInt(given);
        } catch (NumberFormatException e) {
            return "bad security " + given;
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
