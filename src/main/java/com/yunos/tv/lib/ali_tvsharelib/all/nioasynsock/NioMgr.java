/*
 * Runs one daemon thread with one selector for every asynchronous socket. Other threads add tasks
 * with post(), which also wakes the selector. Each loop round drains the tasks, asks every socket
 * in mSocks for its next deadline through onNioTick, and selects until the nearest deadline, or
 * indefinitely. It then calls onNioReady for each selected key. setInterest and forget are only
 * called from the NIO thread, so mSocks needs no lock.
 */
package com.yunos.tv.lib.ali_tvsharelib.all.nioasynsock;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.AssertEx;
import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.nio.channels.SelectableChannel;
import java.nio.channels.SelectionKey;
import java.nio.channels.Selector;
import java.util.HashSet;
import java.util.Iterator;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * The single NIO thread: one selector for all asynchronous sockets. Work for the thread is queued
 * with post(); the selector wakes for it, for ready channels and for the nearest op deadline.
 */
class NioMgr {
    private static NioMgr mInst;

    /**
     * Synchronized, so racing first calls create only one thread and one selector.
     */
    static synchronized NioMgr getInst() {
        if (null == mInst) {
            mInst = new NioMgr();
        }
        return mInst;
    }

    static synchronized void freeInstIf() {
        if (null != mInst) {
            // The static field is cleared before closing, so a getInst that follows builds a new
            // manager rather than the stopping one.
            NioMgr bak = mInst;
            mInst = null;
            bak.closeObj();
        }
    }

    private String tag() {
        return LogEx.tag(this);
    }

    private final Selector mSelector;
    private final Thread mThread;
    private final ConcurrentLinkedQueue<Runnable> mTasks = new ConcurrentLinkedQueue<>();
    private final HashSet<AsynSockBase> mSocks = new HashSet<>();
    /**
     * Volatile, because closeObj writes it from another thread and the loop reads it.
     */
    private volatile boolean mRunning = true;

    private NioMgr() {
        try {
            mSelector = Selector.open();
        } catch (IOException e) {
            throw new RuntimeException("open selector failed", e);
        }
        mThread = new Thread(new Runnable() {
            @Override
            public void run() {
                loop();
            }
        }, "nioasynsock");
        // A daemon thread does not keep the process alive.
        mThread.setDaemon(true);
        mThread.start();
        LogEx.i(tag(), "nio thread started");
    }

    private void closeObj() {
        mRunning = false;
        // Wakes a blocking select so that the loop sees mRunning false. join then waits up to 2
        // seconds for the thread to exit.
        mSelector.wakeup();
        try {
            mThread.join(2000);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    long getNioThreadId() {
        return mThread.getId();
    }

    void post(Runnable task) {
        mTasks.add(task);
        // wakeup makes a select already in progress return, so the task runs this round rather
        // than after the next event.
        mSelector.wakeup();
    }

    /** NIO thread only. Sets the interest ops of ch, registering it on first use. */
    void setInterest(SelectableChannel ch, AsynSockBase sock, int ops) throws IOException {
        AssertEx.logic(NioThreadUtil.isNioThread());
        SelectionKey key = ch.keyFor(mSelector);
        if (null == key) {
            // The socket is attached to the key, and the loop takes it back in onNioReady.
            ch.register(mSelector, ops, sock);
        } else if (key.isValid()) {
            key.interestOps(ops);
        }
        // It is a set, so adding the socket again on every interest change has no effect. From
        // here on it takes part in the per-round onNioTick.
        mSocks.add(sock);
    }

    /** NIO thread only. Forgets the socket and cancels its key. */
    void forget(SelectableChannel ch, AsynSockBase sock) {
        SelectionKey key = ch.keyFor(mSelector);
        if (null != key) {
            key.cancel();
        }
        mSocks.remove(sock);
    }

    private void loop() {
        while (mRunning) {
            Runnable task;
            // Tasks run before the deadline pass, so newly started operations already have their
            // deadlines counted.
            while (null != (task = mTasks.poll())) {
                runSafely(task);
            }

            long now = System.currentTimeMillis();
            long nearest = 0;
            // Iterates over a copy: onNioTick can complete operations, which calls setInterest and
            // so mSocks.add, and that would break direct iteration of the HashSet.
            for (AsynSockBase sock : mSocks.toArray(new AsynSockBase[0])) {
                long deadline = sock.onNioTick(now);
                if (deadline > 0 && (0 == nearest || deadline < nearest)) {
                    nearest = deadline;
                }
            }

            try {
                // A task posted during the tick pass must not wait out a full select, so only a
                // non-blocking poll is done.
                if (!mTasks.isEmpty()) {
                    mSelector.selectNow();
                } else if (nearest > 0) {
                    // select(0) would block with no time limit. A deadline already due gives a
                    // result of 0 or less, so it is raised to 1 ms.
                    mSelector.select(Math.max(1, nearest - System.currentTimeMillis()));
                } else {
                    mSelector.select();
                }
            } catch (IOException e) {
                LogEx.e(tag(), "select failed: " + e);
                continue;
            }

            Iterator<SelectionKey> iter = mSelector.selectedKeys().iterator();
            while (iter.hasNext()) {
                SelectionKey key = iter.next();
                // The selector never removes keys from the selected set itself. Without this, the
                // key would be handled again next round.
                iter.remove();
                // A key cancelled by forget is skipped.
                if (key.isValid()) {
                    final AsynSockBase sock = (AsynSockBase) key.attachment();
                    final int readyOps = key.readyOps();
                    // A RuntimeException from one socket is logged and does not end the NIO
                    // thread.
                    runSafely(new Runnable() {
                        @Override
                        public void run() {
                            sock.onNioReady(readyOps);
                        }
                    });
                }
            }
        }

        try {
            // The selector is closed on this thread once the loop ends.
            mSelector.close();
        } catch (IOException e) {
            LogEx.w(tag(), "close selector: " + e);
        }
        LogEx.i(tag(), "nio thread exit");
    }

    private void runSafely(Runnable r) {
        try {
            r.run();
        } catch (RuntimeException e) {
            LogEx.e(tag(), e);
        }
    }
}
