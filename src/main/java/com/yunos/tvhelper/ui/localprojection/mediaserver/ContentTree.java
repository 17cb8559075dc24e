/*
 * A static, process-wide map from node id to ContentNode, filled by whatever registers media and
 * read by the HTTP server's connection threads. The concurrent map lets those threads read while
 * nodes are being added.
 */
package com.yunos.tvhelper.ui.localprojection.mediaserver;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The media the server may hand out, by node id (the path of its URL, e.g. "video-item-42").
 */
public class ContentTree {
    private static final ConcurrentHashMap<String, ContentNode> mNodes =
            new ConcurrentHashMap<String, ContentNode>();

    public static void addNode(String id, ContentNode node) {
        mNodes.put(id, node);
    }

    public static ContentNode getNode(String id) {
        // A null id gives null without reaching the map, since a ConcurrentHashMap rejects null
        // keys.
        return (id == null) ? null : mNodes.get(id);
    }

    public static boolean hasNode(String id) {
        return (id != null) && mNodes.containsKey(id);
    }

    /** Whether some node's item names this local file as its thumbnail (album art). */
    public static boolean isThumbnail(String filePath) {
        for (ContentNode node : mNodes.values()) {
            MediaItem item = node.getItem();
            String thumb = (item != null) ? item.getThumbnailUrl() : null;
            // A suffix match on a slash plus the path, scanned over every node, so the cost grows
            // with the tree.
            if (thumb != null && thumb.endsWith("/" + filePath)) {
                return true;
            }
        }
        return false;
    }
}
