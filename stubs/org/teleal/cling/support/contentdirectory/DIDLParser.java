/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.support.contentdirectory.DIDLParser for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.support.contentdirectory;

import org.teleal.cling.support.lastchange.LastChangeParser;
import org.teleal.cling.support.model.DIDLContent;
import org.teleal.cling.support.model.DIDLObject;
import org.teleal.cling.support.model.Res;
import org.teleal.cling.support.model.item.AudioItem;
import org.teleal.cling.support.model.item.ImageItem;
import org.teleal.cling.support.model.item.Item;
import org.teleal.cling.support.model.item.MusicTrack;
import org.teleal.cling.support.model.item.VideoItem;

import java.net.URI;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Writes and reads the items of DIDL-Lite metadata (title, creator, class, resources, album art). */
public class DIDLParser {

    /**
     * Writes only items and the fields this stub reads back, whereas Cling's generator also writes
     * containers and the other properties an item can carry.
     */
    public String generate(DIDLContent content) throws Exception {
        StringBuilder sb = new StringBuilder();
        sb.append("<DIDL-Lite xmlns=\"urn:schemas-upnp-org:metadata-1-0/DIDL-Lite/\"")
                .append(" xmlns:dc=\"http://purl.org/dc/elements/1.1/\"")
                .append(" xmlns:upnp=\"urn:schemas-upnp-org:metadata-1-0/upnp/\">");
        for (Item item : content.getItems()) {
            sb.append("<item id=\"").append(esc(item.getId())).append("\" parentID=\"")
                    .append(esc(item.getParentID())).append("\" restricted=\"")
                    .append(item.isRestricted() ? "1" : "0").append("\">");
            el(sb, "dc:title", item.getTitle());
            el(sb, "dc:creator", item.getCreator());
            el(sb, "upnp:class", item.getClazz() != null ? item.getClazz().getValue() : null);
            if (item instanceof AudioItem) {
                URI art = ((AudioItem) item).getFirstAlbumArtURI();
                el(sb, "upnp:albumArtURI", art != null ? art.toString() : null);
            }
            for (Res res : item.getResources()) {
                sb.append("<res");
                attr(sb, "protocolInfo", res.getProtocolInfo());
                attr(sb, "size", res.getSize() != null ? res.getSize().toString() : null);
                attr(sb, "duration", res.getDuration());
                attr(sb, "resolution", res.getResolution());
                sb.append(">").append(esc(res.getValue())).append("</res>");
            }
            sb.append("</item>");
        }
        sb.append("</DIDL-Lite>");
        return sb.toString();
    }

    /**
     * Reads only item elements, by regular expression, in this stub, so containers, desc blocks
     * and properties other than title, creator, class, album art and res are dropped, whereas
     * Cling's XML parser keeps them.
     */
    public DIDLContent parse(String xml) throws Exception {
        if (xml == null || !xml.contains("DIDL-Lite")) {
            throw new IllegalArgumentException("not DIDL-Lite metadata");
        }
        DIDLContent content = new DIDLContent();
        Matcher m = Pattern.compile("<item\\b([^>]*)>(.*?)</item>", Pattern.DOTALL).matcher(xml);
        while (m.find()) {
            String attrs = m.group(1);
            String body = m.group(2);
            String clazz = text(body, "upnp:class");
            Item item;
            if (clazz != null && clazz.startsWith("object.item.videoItem")) {
                item = new VideoItem();
            } else if (clazz != null && clazz.startsWith("object.item.audioItem.musicTrack")) {
                item = new MusicTrack();
            } else if (clazz != null && clazz.startsWith("object.item.audioItem")) {
                item = new AudioItem();
            } else if (clazz != null && clazz.startsWith("object.item.imageItem")) {
                item = new ImageItem();
            } else {
                item = new Item();
            }
            if (clazz != null) {
                item.setClazz(new DIDLObject.Class(clazz));
            }
            item.setId(attr(attrs, "id"));
            item.setParentID(attr(attrs, "parentID"));
            item.setTitle(text(body, "dc:title"));
            item.setCreator(text(body, "dc:creator"));
            String art = text(body, "upnp:albumArtURI");
            if (art != null && !art.isEmpty()) {
                item.replaceFirstProperty(new DIDLObject.Property.UPNP.ALBUM_ART_URI(new URI(art)));
            }
            Matcher r = Pattern.compile("<res\\b([^>]*)>(.*?)</res>", Pattern.DOTALL).matcher(body);
            while (r.find()) {
                Res res = new Res();
                res.setProtocolInfo(attr(r.group(1), "protocolInfo"));
                String size = attr(r.group(1), "size");
                res.setSize(size != null ? Long.valueOf(size) : null);
                res.setDuration(attr(r.group(1), "duration"));
                res.setResolution(attr(r.group(1), "resolution"));
                res.setValue(LastChangeParser.unescape(r.group(2)));
                item.getResources().add(res);
            }
            content.addItem(item);
        }
        return content;
    }

    private static String esc(String s) {
        return (s == null) ? "" : LastChangeParser.escape(s);
    }

    private static void el(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append('<').append(name).append('>').append(esc(value)).append("</").append(name).append('>');
        }
    }

    private static void attr(StringBuilder sb, String name, String value) {
        if (value != null) {
            sb.append(' ').append(name).append("=\"").append(esc(value)).append('"');
        }
    }

    private static String attr(String attrs, String name) {
        Matcher m = Pattern.compile("\\b" + name + "=\"([^\"]*)\"").matcher(attrs);
        return m.find() ? LastChangeParser.unescape(m.group(1)) : null;
    }

    private static String text(String body, String name) {
        Matcher m = Pattern.compile("<" + name + ">(.*?)</" + name + ">", Pattern.DOTALL).matcher(body);
        return m.find() ? LastChangeParser.unescape(m.group(1)) : null;
    }
}
