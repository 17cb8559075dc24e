/*
 * Holds one node of the content tree; the constructor chosen decides its kind, and the other
 * kind's fields are left null.
 */
package com.yunos.lib.tvhelperengine.cling.mediaserver;

import org.teleal.cling.support.model.container.Container;
import org.teleal.cling.support.model.item.Item;

/**
 * One entry of the media server's content directory: a container of items, or an item with the
 * local file it stands for.
 */
public class ContentNode {
    private final String id;
    private final Container container;
    private final Item item;
    private final String fullPath;

    /**
     * A container node has no item and no file path, so isItem is false for it.
     */
    public ContentNode(String id, Container container) {
        this.id = id;
        this.container = container;
        this.item = null;
        this.fullPath = null;
    }

    /**
     * The file path may be null; ContentTree.addNode only passes items that have a path on to the
     * file table.
     */
    public ContentNode(String id, Item item, String fullPath) {
        this.id = id;
        this.container = null;
        this.item = item;
        this.fullPath = fullPath;
    }

    public String getId() {
        return id;
    }

    public Container getContainer() {
        return container;
    }

    public Item getItem() {
        return item;
    }

    public String getFullPath() {
        return fullPath;
    }

    /**
     * Tests the item field alone, so an item node built with a null item reads as a container.
     */
    public boolean isItem() {
        return item != null;
    }
}
