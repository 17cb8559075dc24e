/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.item.MusicTrack for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model.item;

import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.PersonWithRole;
import org.teleal.cling.support.model.Res;

public class MusicTrack extends AudioItem {
    public static final DIDLObject.Class CLASS = new DIDLObject.Class("object.item.audioItem.musicTrack");

    /**
     * Album and artist live in fields here, not in the property list as in Cling, so getProperties
     * never lists them.
     */
    private String album;
    private PersonWithRole artist;

    public MusicTrack() {
        setClazz(CLASS);
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album,
            PersonWithRole artist, Res... resources) {
        super(id, parentID, title, creator, CLASS, resources);
        this.album = album;
        this.artist = artist;
    }

    public MusicTrack(String id, String parentID, String title, String creator, String album,
            String artist, Res... resources) {
        this(id, parentID, title, creator, album, new PersonWithRole(artist, "Performer"), resources);
    }

    public String getAlbum() { return album; }
    public PersonWithRole getFirstArtist() { return artist; }
}
