/*
 * Answers a browse request by looking the object id up in the static ContentTree, which holds
 * every shared node.
 */
package com.yunos.lib.tvhelperengine.cling.mediaserver;

/**
 * The ContentDirectory service of the phone's DLNA media server: the TV browses the shared media
 * by object id; each id names one entry of the content tree (the files the HTTP server serves).
 */
public class ContentDirectoryService {

    /**
     * The entry with that object id, or null when nothing is shared under it.
     */
    public ContentNode browse(String objectID) {
        // Both a null id and an unknown id give null, so callers need only one check.
        if (null == objectID || !ContentTree.hasNode(objectID)) {
            return null;
        }
        return ContentTree.getNode(objectID);
    }
}
