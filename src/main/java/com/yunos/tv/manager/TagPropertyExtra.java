/*
 * Singleton registry of Contributor callbacks that write extra entries into the tag map JSON.
 * TagPropertyManager calls addExtras while it rebuilds that map, and update() asks it to rebuild
 * right away. Null contributors are ignored, and adding the same contributor twice keeps one entry
 * in the HashSet.
 */
package com.yunos.tv.manager;

import java.util.HashSet;

import org.json.JSONObject;

public class TagPropertyExtra {
    private static final TagPropertyExtra INSTANCE = new TagPropertyExtra();
    private final HashSet<Contributor> contributors = new HashSet<Contributor>(4);

    public static TagPropertyExtra getInstance() {
        return INSTANCE;
    }

    private TagPropertyExtra() {
    }

    public void add(Contributor contributor) {
        if (contributor != null)
            contributors.add(contributor);
    }

    public void remove(Contributor contributor) {
        if (contributor != null)
            contributors.remove(contributor);
    }

    public void update() {
        TagPropertyManager.updateTagMapJson();
    }
    
    void addExtras(JSONObject tagMapJson) {
        // The loop walks a snapshot array rather than the live set. Every contributor mutates the
        // same object in HashSet order, which is unspecified, so a later contributor may overwrite
        // an earlier one's key.
        Contributor[] tempArray = contributors.toArray(new Contributor[0]);
        if (tempArray != null && tempArray.length > 0) {
            for (Contributor contributor : tempArray) {
                contributor.contribute(tagMapJson);
            }
        }
    }

    public interface Contributor {

        void contribute(JSONObject tagMapJson);
    }
}
