/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.item.Item for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;

public class Item extends DIDLObject {
    public Item() {
    }

    public Item(String id, String parentID, String title, String creator, DIDLObject.Class clazz, Res... resources) {
        super(id, parentID, title, creator, clazz, resources);
    }
}
