package com.youku.phonevideochat.widget;

/** Hears a click on an item of a video chat list; object is the item's record. */
public interface VCItemClick {
    /**
     * A single callback for list clicks, taking the clicked item untyped.
     */
    void VCOnClick(Object object);
}
