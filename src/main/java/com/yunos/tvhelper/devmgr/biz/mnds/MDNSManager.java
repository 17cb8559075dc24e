/*
 * Discovers devices on the local network over multicast DNS and reports each usable reply to a
 * registered IDevListener. getInstance() builds a singleton whose init() joins the multicast group
 * with one MulticastSocket bound to port 5353, which both sends queries and receives replies.
 * startDiscover() starts a SearchThread that multicasts a query, and also a ReceiveThread if none
 * is running; the ReceiveThread parses incoming packets into DnsDevInfo. stopDiscover() raises the
 * stop flag, closes the socket and clears state, and a later startDiscover() reopens it. Register
 * the listener before discovery, because replies that arrive while no listener is set are logged
 * and then dropped.
 */
package com.yunos.tvhelper.devmgr.biz.mnds;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.InetAddress;
import java.net.MulticastSocket;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MDNSManager {
    /**
     * IPs of devices already reported to the listener; an IP is added only when a listener is set,
     * and deInit() clears the list.
     */
    private List<String> deviceFounded;
    private InetAddress group;
    private IDevListener nsdDevListener;
    /**
     * Null when no receiver has been started since the last stop; startDiscover() uses this to
     * avoid starting a second receive loop.
     */
    private MDNSManager.ReceiveThread receiveThread;
    private MulticastSocket recvSocket;
    /**
     * After init() this is the same object as recvSocket, so closing recvSocket closes it too;
     * SearchThread checks isClosed() before each send.
     */
    private MulticastSocket searchSocket;
    /**
     * Both worker threads read this at the top of each loop pass; deInit() sets it to true and
     * startDiscover() sets it back to false.
     */
    private Boolean stopReceiveMdns;

    private static MDNSManager instance = null;

    private String tag() {
        return LogEx.tag(this);
    }

    /**
     * Only drops the reference and does not call deInit(), so an open socket and running threads
     * stay with the old object, and the next getInstance() binds a new socket.
     */
    public static void freeInst() {
        instance = null;
    }

    private MDNSManager() {
        this.stopReceiveMdns = Boolean.valueOf(false);
        this.receiveThread = null;
        this.deviceFounded = new ArrayList();
    }

    /**
     * init() runs inside the lock right after construction. startDiscover() calls init() again
     * after stopDiscover() has closed the socket. After freeInst() the next call builds a new
     * instance and calls init() again.
     */
    public static MDNSManager getInstance() {
        if (instance == null) {
            synchronized (MDNSManager.class) {
                if (instance == null) {
                    instance = new MDNSManager();
                    if (instance != null) {
                        instance.init();
                    }
                }
            }
        }
        return instance;
    }

    private void init() {
        try {
            this.group = InetAddress.getByName(MDNSConstants.MULTICAST_ADDRESS);
            // Port 5353 is the mDNS port, and binding to it lets this socket receive replies sent
            // to the group; because the socket is reused for sending, queries also leave from
            // 5353.
            this.recvSocket = new MulticastSocket(5353);
            this.searchSocket = this.recvSocket;
            LogEx.i("MDNSManager", "init searchSocket is close=" + this.searchSocket.isClosed());
            this.recvSocket.joinGroup(this.group);
            this.recvSocket.setReuseAddress(true);

            LogEx.i("MDNSManager", "init searchSocket is close=" + this.searchSocket.isClosed());
        } catch (Exception e) {
            LogEx.e("MDNSManager", "init fail: " + e.toString());
        }
    }

    private void deInit() {
        this.stopReceiveMdns = Boolean.valueOf(true);
        if (this.recvSocket != null) {
            try {
                this.recvSocket.leaveGroup(this.group); // 离开组播, 必须
                // Closing the socket makes a ReceiveThread that is blocked in receive() throw; its
                // outer catch logs this and the thread ends.
                this.recvSocket.close();
                this.recvSocket = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.deviceFounded.clear();
        }
        // Dropping the reference lets the next startDiscover() start a fresh receiver.
        this.receiveThread = null;
    }

    public void registerMdnsListener(IDevListener devListener) {
        nsdDevListener = devListener;
    }

    public void unregisterMdnsListener() {
        nsdDevListener = null;
    }

    public void startDiscover() {
        // Clearing the flag before the threads start matters: after a stopDiscover() it is still
        // true, and both loops would otherwise exit at once.
        this.stopReceiveMdns = Boolean.valueOf(false);
        if (this.recvSocket == null) {
            init();
        }

        LogEx.i("MDNSManager", "startDiscover");
        // A new sender starts on every call, even while an earlier one is still sleeping; only the
        // receiver is reused.
        SearchThread sendTh = new SearchThread();
        sendTh.setName("MDNS Send Thread");
        sendTh.start();
        if (this.receiveThread == null) {
            receiveThread = new ReceiveThread();
            receiveThread.setName("MDNS Receive Thread");
            receiveThread.start();
        }
    }

    public void stopDiscover() {
        deInit();
    }

    class SearchThread extends Thread {
        SearchThread() {
        }

        public void run() {
            LogEx.i("MDNSManager", "SearchThread start");
            // The query is serialized once, and the same packet is resent on each round.
            DNSMessage sendReq = new DNSMessage(MDNSConstants.SERVICE_NAME);
            byte[] request = sendReq.serialize();

            DatagramPacket sendDgPacket;
            try {
                sendDgPacket =  new DatagramPacket(request, request.length, InetAddress.getByName(MDNSConstants.MULTICAST_ADDRESS), 5353);
            } catch (UnknownHostException e1) {
                LogEx.e("MDNSManager", "UnknownHostException");
                e1.printStackTrace();
                sendDgPacket = null;
            }

            if (sendDgPacket == null) {
                return;
            }

            LogEx.i("MDNSManager", "before send request");
            try {
                byte n = 0;
                LogEx.i("MDNSManager", "before while");
                // With MDNS_SEARCH_COUNT at 1 only one query is sent. The following 5 s sleep only delays the end
                // of the thread.
                while (!MDNSManager.this.stopReceiveMdns && n < MDNSConstants.MDNS_SEARCH_COUNT) {
                    if (searchSocket != null && !searchSocket.isClosed()) {
                        LogEx.i("MDNSManager", "searchSocket.send(request)");
                        MDNSManager.this.searchSocket.send(sendDgPacket);
                    }

                    SearchThread.sleep(MDNSConstants.MDNS_SEARCH_INTERVAL);
                    n += 1;
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        } // run
    } // class SearchThread

    class ReceiveThread extends Thread {
        ReceiveThread() {
        }

        public void run() {
            LogEx.i("MDNSManager", "ReceiveThread run");
            try {
                byte[] recvBuff = new byte[2048];
                DatagramPacket dp = new DatagramPacket(recvBuff, recvBuff.length);
                // new DatagramPacket(byte[] buf, int length)
                // 构造了可接收 length长度的 缓存. 作为 如果buf的长度 < 接收到的数据长度, 剩余数据将会被丢弃

                while ((!stopReceiveMdns) && (!recvSocket.isClosed())) {
                    Arrays.fill(recvBuff, (byte)0);
                    // Blocks until a datagram arrives or deInit() closes the socket.
                    recvSocket.receive(dp); // 接收数据
                    try {
                        String socketAddr = dp.getSocketAddress().toString();
                        // Returns null for any sender that is not on port 5353, so such packets
                        // are skipped.
                        String ip = getIpFromSocketAddr(socketAddr);

                        // Accepts 180 to 2047 bytes. A 2048-byte packet fills the buffer and may
                        // be a truncated datagram, so it is ignored.
                        if ((ip != null) && (dp.getLength() >= 180) && (dp.getLength() < 2048)) {
                            DNSMessage nsdMsg = new DNSMessage(dp.getData(), dp.getOffset(), dp.getLength(), ip);
                            DnsDevInfo nsdDevInfo = nsdMsg.getNsdDevInfo();
                            if (nsdDevInfo != null) {
                                if ((!checkNull(nsdDevInfo.getIp())) && (!checkNull(nsdDevInfo.getName()))) {
                                    LogEx.i("MDNSManager", "dev name:" + nsdDevInfo.getName() + " dev ip:" + nsdDevInfo.getIp());
                                    if (nsdDevListener != null) {
                                        // The listener receives a fresh DnsDevInfo copy and is
                                        // called on the receive thread.
                                        nsdDevListener.onDevAdded(new DnsDevInfo(nsdDevInfo.getName(), nsdDevInfo.getIp(), nsdDevInfo.getMac(), nsdDevInfo.getPort(), nsdDevInfo.getProjectionPort()));
                                        deviceFounded.add(nsdDevInfo.getIp());
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } catch (Exception e) {
                LogEx.w(MDNSManager.this.tag(), "receive broadcast exception. get data failed.");
            }
        } // run
    } // class ReceiveThread

    private Boolean checkNull(String s) {
        if ((s == null) || (s.length() <= 0)) {
            return true;
        }
        return false;
    }

    private String getIpFromSocketAddr(String socketAddr) {
        if (checkNull(socketAddr)) {
            return null;
        }
        if ((socketAddr.startsWith("/")) && (socketAddr.endsWith(":5353"))) {
            return socketAddr.substring(1, socketAddr.length()-6+1);
        } else {
            return null;
        }
    }

    private Boolean checkDevExist(String ip) {
        int idx;
        for (idx = 0; idx < deviceFounded.size(); idx += 1) {
            if (deviceFounded.get(idx).equals(ip)) {
                return true;
            }
        }
        return false;
    }
}
