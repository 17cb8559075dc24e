/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.model.DIDLObject for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.model;

import java.net.URI;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** An entry of a content directory: an item or a container. */
public abstract class DIDLObject {

    /** The upnp:class of an object, e.g. "object.item.videoItem". */
    public static class Class {
        private final String value;

        public Class(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    /** A named property of an object. */
    public abstract static class Property<V> {
        private final String name;
        private V value;

        protected Property(String name, V value) {
            this.name = name;
            this.value = value;
        }

        public String getDescriptorName() { return name; }
        public V getValue() { return value; }
        public void setValue(V value) { this.value = value; }

        public static class UPNP {
            public static class ALBUM_ART_URI extends Property<URI> {
                public ALBUM_ART_URI(URI value) {
                    super("albumArtURI", value);
                }
            }
        }
    }

    protected String id;
    protected String parentID;
    protected String title;
    protected String creator;
    protected boolean restricted = true;
    protected WriteStatus writeStatus = WriteStatus.UNKNOWN;
    protected Class clazz;
    protected List<Res> resources = new ArrayList<Res>();
    protected List<Property> properties = new ArrayList<Property>();

    protected DIDLObject() {
    }

    protected DIDLObject(String id, String parentID, String title, String creator, Class clazz, Res... resources) {
        this.id = id;
        this.parentID = parentID;
        this.title = title;
        this.creator = creator;
        this.clazz = clazz;
        if (resources != null) {
            for (Res r : resources) {
                if (r != null) {
                    this.resources.add(r);
                }
            }
        }
    }

    public String getId() { return id; }
    public void setId(String id) { this.id = id; }
    public String getParentID() { return parentID; }
    public void setParentID(String parentID) { this.parentID = parentID; }
    public String getTitle() { return title; }
    public void setTitle(String title) { this.title = title; }
    public String getCreator() { return creator; }
    public void setCreator(String creator) { this.creator = creator; }
    public boolean isRestricted() { return restricted; }
    public void setRestricted(boolean restricted) { this.restricted = restricted; }
    public WriteStatus getWriteStatus() { return writeStatus; }
    public void setWriteStatus(WriteStatus writeStatus) { this.writeStatus = writeStatus; }
    public Class getClazz() { return clazz; }
    public void setClazz(Class clazz) { this.clazz = clazz; }
    public List<Res> getResources() { return resources; }
    public void setResources(List<Res> resources) { this.resources = resources; }

    public Res getFirstResource() {
        return resources.isEmpty() ? null : resources.get(0);
    }

    public List<Property> getProperties() { return properties; }

    public void addProperty(Property p) {
        properties.add(p);
    }

    /** Replaces the first property of the same kind, or adds it. */
    public DIDLObject replaceFirstProperty(Property p) {
        for (int i = 0; i < properties.size(); ++i) {
            if (properties.get(i).getClass() == p.getClass()) {
                properties.set(i, p);
                return this;
            }
        }
        properties.add(p);
        return this;
    }

    @SuppressWarnings("unchecked")
    public <V> V getFirstPropertyValue(java.lang.Class<? extends Property<V>> type) {
        for (Property p : properties) {
            if (type.isInstance(p)) {
                return (V) p.getValue();
            }
        }
        return null;
    }
}
