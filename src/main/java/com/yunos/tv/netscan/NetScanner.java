/*
 * Finds hosts on the local network by sending UDP probes to every address in the device's own
 * subnet, so the system ARP cache fills, and then reading the ARP table. startScan does all its
 * work on a ThreadPool thread. IPUtils splits the shuffled subnet into chunks, and a fixed pool
 * with one thread per core probes those chunks. When the pool finishes or times out, the ip-to-MAC
 * map goes to the callback, which therefore runs off the calling thread.
 */
package com.yunos.tv.netscan;

import android.util.Log;

import com.youku.tv.mws.provider.log.LogProviderProxy;
import com.yunos.tv.common.common.ThreadPool;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * 扫描局域网内存活ip 和对应的mac地址， 通过
 * 1 读取arp 缓存信息
 * 2 对局域网个ip 进行扫描
 */

public class NetScanner {
    private static NetScanner ourInstance = null;
    private String mIpMask = null;
    private String mPort = null;
    private final String TAG = "MyActivity";
    /**
     * Overwritten on each startScan, so only the latest callback receives the result.
     */
    Callback mCallback;
    HashMap<String, String> mResult;
    ThreadPoolExecutor mExecutor;

    private NetScanner() {
    }

    private void notiyScanResult(HashMap<String, String> map) {
        if (null != mCallback) {
            mCallback.onReadScanResult(map);
        }
    }

    public static NetScanner getInstance() {
        if (ourInstance == null) {
            synchronized (NetScanner.class) {
                if (ourInstance == null) {
                    ourInstance = new NetScanner();
                }
            }
        }
        return ourInstance;
    }

    class MyRunable implements Runnable {
        List<Integer> mRange;
        int mPort;

        MyRunable(List<Integer> range, int port) {
            mRange = range;
            mPort = port;
        }

        @Override
        public void run() {
            NetUtils.pingRangeNetwork(mRange, mPort);
        }
    }

    public void startScan(Callback cb) {
        mCallback = cb;
        ThreadPool.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    String validAddress = NetUtils.getValidCidrAddress();
                    int coreCount = Runtime.getRuntime().availableProcessors();
                    // The second argument is the chunk size, not the number of chunks: with 4
                    // cores, a /24 yields chunks of 8 addresses, 32 chunks in all.
                    IPUtils ipUtils = new IPUtils(validAddress, coreCount * 2);
                    List<List<Integer>> ipRangeList = ipUtils.getSubIpRange();
                    // A null list, e.g. when no eth0 or wlan0 address is found, skips probing, but
                    // the ARP table is still read and reported.
                    if (null != ipRangeList) {
                        mExecutor = new ThreadPoolExecutor(coreCount, coreCount, 60, TimeUnit.SECONDS,
                                new LinkedBlockingQueue<Runnable>());
                        for (int i = 0; i < ipRangeList.size(); i++) {
                            mExecutor.execute(new MyRunable(ipRangeList.get(i), 49747));
                        }
                        // shutdown lets the queued chunks finish; awaitTermination then waits at
                        // most 30 s, after which the ARP table is read even if probes are still
                        // running.
                        mExecutor.shutdown();
                        try {
                            mExecutor.awaitTermination(30, TimeUnit.SECONDS);
                        } catch (InterruptedException e) {
                        }
                    }
                    Log.i("MyActivity", " Netscanner end");
                    mResult = NetUtils.enumArpFromProc();
                    notiyScanResult(mResult);
                } catch (Throwable e) {
                    if (LogProviderProxy.isLoggable(Log.ERROR)) {
                        LogProviderProxy.e(TAG, "scan failed:" + e.getMessage());
                    }
                }

            }
        });

    }

    public void dumpIpMacs(HashMap<String, String> ipMacs) {
        if (null == ipMacs) {
            return;
        }

        Iterator iter = ipMacs.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            Log.i("MyActivity", "dumpIpMacs ip =" + entry.getKey() + " mac " + entry.getValue());
        }

    }

    public interface Callback {
        void onReadScanResult(HashMap<String, String> arpip);
    }
}
