/*
 * Keeps a static, thread-safe map from node id to ContentNode, seeded once with a read-only root
 * container under "0". Lookups treat a null id as absent. addNode stores any node and mirrors
 * items that have a file path into the UI layer's tree.
 */
package com.yunos.lib.tvhelperengine.cling.mediaserver;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.WriteStatus;
import org.teleal.cling.support.model.container.Container;

import java.util.concurrent.ConcurrentHashMap;

/**
 * The content directory of the media server, by node id ("0" is the root container). An item
 * added here is also handed to the media server's file table, so its URL ("http://host:port/<id>")
 * serves its file.
 */
public class ContentTree {
    public static final String ROOT_ID = "0";

    /**
     * A ConcurrentHashMap rejects null keys, which is why getNode and hasNode test for null before
     * they use it.
     */
    private static final ConcurrentHashMap<String, ContentNode> mNodes = new ConcurrentHashMap<String, ContentNode>();
    private static final ContentNode mRoot;

    static {
        // The root's parent id is "-1" and its child count is 0.
        Container root = new Container(ROOT_ID, "-1", "Root", "GNaP MediaServer",
                new DIDLObject.Class("object.container"), 0);
        root.setRestricted(true);
        root.setWriteStatus(WriteStatus.NOT_WRITABLE);
        mRoot = new ContentNode(ROOT_ID, root);
        // Storing the root in the map lets getNode("0") and browse("0") find it like any other
        // node.
        mNodes.put(ROOT_ID, mRoot);
    }

    public static ContentNode getRootNode() {
        return mRoot;
    }

    public static ContentNode getNode(String id) {
        return (id == null) ? null : mNodes.get(id);
    }

    public static boolean hasNode(String id) {
        return (id != null) && mNodes.containsKey(id);
    }

    public static void addNode(String id, ContentNode node) {
        // Replaces any node already stored under the same id; a null id or node throws, as the map
        // rejects nulls.
        mNodes.put(id, node);
        // Containers, and items without a path, stay in this map only; the mirrored node gets the
        // same id and just the file path.
        if (node.isItem() && node.getFullPath() != null) {
            com.yunos.tvhelper.ui.localprojection.mediaserver.ContentTree.addNode(id,
                    new com.yunos.tvhelper.ui.localprojection.mediaserver.ContentNode(id, null, node.getFullPath()));
        }
    }
}
