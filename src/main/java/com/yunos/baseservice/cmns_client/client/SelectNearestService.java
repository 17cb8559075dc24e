/*
 * Tries a TCP connect to each entry and keeps the one that connected in the shortest time. Entries
 * are probed one after another, each limited to TIMEOUT_MS, so a list of n unreachable servers can
 * take about n seconds.
 */
package com.yunos.baseservice.cmns_client.client;

import org.json.JSONArray;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Picks, from the server list ("host:port" entries), the one that accepts a TCP connection
 * fastest; the first entry when none answers.
 */
public class SelectNearestService {
    private static final int TIMEOUT_MS = 1000;
    private final JSONArray mServers;

    public SelectNearestService(JSONArray servers) {
        mServers = servers == null ? new JSONArray() : servers;
    }

    public String getNearestIp() {
        String best = null;
        long bestTime = Long.MAX_VALUE;
        for (int i = 0; i < mServers.length(); i++) {
            String entry = mServers.optString(i, "");
            // An entry that does not split into exactly a host and a port, such as one with
            // several colons, is skipped and never chosen.
            String[] parts = entry.split(":");
            if (parts.length != 2) {
                continue;
            }
            // The first well-formed entry is the fallback even if it never answers; e.g.
            // ["a:1","b:2"] with neither reachable gives "a:1".
            if (best == null) {
                best = entry;
            }
            long start = System.nanoTime();
            Socket socket = new Socket();
            try {
                socket.connect(new InetSocketAddress(parts[0], Integer.parseInt(parts[1])), TIMEOUT_MS);
                long t = System.nanoTime() - start;
                if (t < bestTime) {
                    bestTime = t;
                    best = entry;
                }
            } catch (IOException | IllegalArgumentException e) {
                // unreachable entry
            } finally {
                try {
                    socket.close();
                } catch (IOException ignored) {
                }
            }
        }
        // "" only when no entry was well-formed, including a null or empty list.
        return best == null ? "" : best;
    }
}
