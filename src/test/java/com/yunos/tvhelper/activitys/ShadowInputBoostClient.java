/*
 * Test stand-in for the native transport of InputBoostClient (library input_boost, a device-side
 * transport that the tree doesn't hold): its native methods do nothing, no connection is made and
 * no native callback ever arrives, so the client stays disconnected. What the pads hand the
 * transport is kept in {@link #SENT} ("type:payload"), the clients whose native loop was destroyed are
 * counted in {@link #DESTROYED}.
 */
package com.yunos.tvhelper.activitys;

import com.yunos.tvhelper.inputboost.InputBoostClient;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicInteger;

@Implements(InputBoostClient.class)
public class ShadowInputBoostClient {
    /** what was handed to the transport, oldest first */
    public static final List<String> SENT = new CopyOnWriteArrayList<>();
    /** how many clients had their native loop destroyed */
    public static final AtomicInteger DESTROYED = new AtomicInteger();

    /** No transport: the connection attempt fails at once. */
    @Implementation
    protected int connect(String ip, int port) {
        return -1;
    }

    @Implementation
    protected int close() {
        return 0;
    }

    @Implementation
    protected int destroy() {
        DESTROYED.incrementAndGet();
        return 0;
    }

    /** Nothing is sent; nothing is connected. */
    @Implementation
    protected int sendData(int type, byte[] data) {
        SENT.add(type + ":" + new String(data, StandardCharsets.UTF_8));
        return -1;
    }

    /** The native loop has no socket to serve and returns at once. */
    @Implementation
    protected void threadLoop() {
    }
}
