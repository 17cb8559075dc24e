/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.standin.RendererStandin for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.standin;

import org.teleal.cling.controlpoint.SubscriptionCallback;
import org.teleal.cling.model.ModelUtil;
import org.teleal.cling.model.action.ActionInvocation;
import org.teleal.cling.model.gena.GENASubscription;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.meta.RemoteDevice;
import org.teleal.cling.model.meta.RemoteDeviceIdentity;
import org.teleal.cling.model.meta.RemoteService;
import org.teleal.cling.model.types.ServiceId;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDAServiceType;
import org.teleal.cling.model.types.UDN;
import org.teleal.cling.registry.Registry;
import org.teleal.cling.support.lastchange.LastChangeParser;
import org.teleal.cling.support.model.TransportState;

import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Stand-in for the TV's media renderer (not a renderer): a MediaRenderer device with AVTransport
 * and RenderingControl services that keeps the transport state the actions set and sends each
 * change as a LastChange event to its subscribers. It plays nothing.
 *
 * Setting: the system property tvhelper.dlna.renderer names the TV's host (e.g. 127.0.0.1); only
 * then does a search find the stand-in.
 */
public class RendererStandin extends RemoteDevice implements SubscriptionCallback.Source {
    public static final String HOST_PROP = "tvhelper.dlna.renderer";
    /** The model name the program looks for in a TV. */
    public static final String MODEL_NAME = "YunTVPlayer";

    private static final Map<Registry, RendererStandin> sInstances = new HashMap<Registry, RendererStandin>();

    private final List<SubscriptionCallback> subscribers = new CopyOnWriteArrayList<SubscriptionCallback>();
    private TransportState state = TransportState.NO_MEDIA_PRESENT;
    private String uri;
    private String metaData;
    private String nextUri;
    private String nextMetaData;
    private long positionSeconds;
    private long volume = 50;
    private final List<String> log = new CopyOnWriteArrayList<String>();

    /** The stand-in of this registry when the setting names a host, else null. */
    public static synchronized RendererStandin fromSetting(Registry registry) {
        String host = System.getProperty(HOST_PROP, "");
        if (host.isEmpty()) {
            return null;
        }
        RendererStandin tv = sInstances.get(registry);
        if (tv == null) {
            tv = new RendererStandin(host);
            sInstances.put(registry, tv);
        }
        return tv;
    }

    private static final RemoteService.Handler HANDLER = new RemoteService.Handler() {
        public void invoke(RemoteService service, ActionInvocation<RemoteService> invocation) {
            ((RendererStandin) service.getDevice()).handle(invocation);
        }
    };

    public RendererStandin(String host) {
        super(new RemoteDeviceIdentity(new UDN(UUID.nameUUIDFromBytes(("renderer-" + host).getBytes()).toString()),
                        url("http://" + host + ":49152/description.xml")),
                new UDADeviceType("MediaRenderer", 1),
                new DeviceDetails("TV renderer stand-in", new ManufacturerDetails("stand-in"),
                        new ModelDetails(MODEL_NAME, "renderer stand-in", "1")),
                new RemoteService[]{
                        new RemoteService(new UDAServiceType("AVTransport"), new ServiceId("upnp-org", "AVTransport"), HANDLER),
                        new RemoteService(new UDAServiceType("RenderingControl"), new ServiceId("upnp-org", "RenderingControl"), HANDLER)});
    }

    private static URL url(String s) {
        try {
            return new URL(s);
        } catch (java.net.MalformedURLException e) {
            throw new IllegalArgumentException(e);
        }
    }

    public RemoteDevice getDevice() {
        return this;
    }

    /** The actions received, as "Name" or "Name value". */
    public List<String> actionLog() {
        return new java.util.ArrayList<String>(log);
    }

    public synchronized TransportState getState() {
        return state;
    }

    void handle(ActionInvocation<RemoteService> inv) {
        String name = inv.getAction().getName();
        boolean changed = false;
        synchronized (this) {
            if ("SetAVTransportURI".equals(name)) {
                uri = str(inv.getInput("CurrentURI"));
                metaData = str(inv.getInput("CurrentURIMetaData"));
                positionSeconds = 0;
                state = TransportState.STOPPED;
                changed = true;
                log.add(name + " " + uri);
            } else if ("SetNextAVTransportURI".equals(name)) {
                nextUri = str(inv.getInput("NextURI"));
                nextMetaData = str(inv.getInput("NextURIMetaData"));
                log.add(name + " " + nextUri);
            } else if ("Play".equals(name)) {
                if (uri == null) {
                    inv.setFailure("no media set");
                } else {
                    state = TransportState.PLAYING;
                    changed = true;
                }
                log.add(name);
            } else if ("Pause".equals(name)) {
                state = TransportState.PAUSED_PLAYBACK;
                changed = true;
                log.add(name);
            } else if ("Stop".equals(name)) {
                state = TransportState.STOPPED;
                positionSeconds = 0;
                changed = true;
                log.add(name);
            } else if ("Seek".equals(name)) {
                positionSeconds = ModelUtil.fromTimeString(str(inv.getInput("Target")));
                log.add(name + " " + inv.getInput("Target"));
            } else if ("GetPositionInfo".equals(name)) {
                // TrackDuration is always 0:00:00 here, and RelTime moves only through Seek,
                // SetAVTransportURI or Stop, because nothing advances positionSeconds while the
                // state is PLAYING; a real media renderer reports the media's length and a running
                // play position.
                inv.setOutput("Track", 1);
                inv.setOutput("TrackDuration", "0:00:00");
                inv.setOutput("TrackMetaData", metaData);
                inv.setOutput("TrackURI", uri);
                inv.setOutput("RelTime", ModelUtil.toTimeString(positionSeconds));
            } else if ("GetMediaInfo".equals(name)) {
                inv.setOutput("CurrentURI", uri);
                inv.setOutput("CurrentURIMetaData", metaData);
                inv.setOutput("NextURI", nextUri);
                inv.setOutput("NextURIMetaData", nextMetaData);
                inv.setOutput("MediaDuration", "0:00:00");
            } else if ("GetTransportInfo".equals(name)) {
                // CurrentTransportStatus and CurrentSpeed are fixed at OK and 1 whatever the
                // state, and MediaDuration above is fixed at 0:00:00.
                inv.setOutput("CurrentTransportState", state.getValue());
                inv.setOutput("CurrentTransportStatus", "OK");
                inv.setOutput("CurrentSpeed", "1");
            } else if ("GetVolume".equals(name)) {
                inv.setOutput("CurrentVolume", volume);
            } else if ("SetVolume".equals(name)) {
                // The desired volume is clamped to 0..100, so 150 becomes 100 and -5 becomes 0. No
                // RenderingControl LastChange event follows, unlike a UPnP RenderingControl
                // service, which sends volume changes to its subscribers through LastChange.
                volume = Math.max(0, Math.min(100, Long.parseLong(str(inv.getInput("DesiredVolume")))));
                log.add(name + " " + volume);
            } else if ("CommonCmd".equals(name)) {
                log.add(name + " " + inv.getInput("CommandData"));
            } else {
                inv.setFailure("invalid action " + name);
            }
        }
        if (changed) {
            Object id = inv.getInput("InstanceID");
            sendLastChange(id != null ? id.toString() : "0");
        }
    }

    private void sendLastChange(String instanceId) {
        String xml;
        synchronized (this) {
            xml = "<Event xmlns=\"urn:schemas-upnp-org:metadata-1-0/AVT/\"><InstanceID val=\"" + instanceId + "\">"
                    + "<TransportState val=\"" + state.getValue() + "\"/>"
                    + (uri != null ? "<CurrentTrackURI val=\"" + LastChangeParser.escape(uri) + "\"/>" : "")
                    + "</InstanceID></Event>";
        }
        Map<String, Object> values = new HashMap<String, Object>();
        values.put("LastChange", xml);
        for (SubscriptionCallback s : subscribers) {
            // Only AVTransport subscribers are called. Each event carries just TransportState and,
            // once a URI is set, CurrentTrackURI.
            if (s.getService().getServiceType().getType().equals("AVTransport")) {
                s.deliver(values);
            }
        }
    }

    public GENASubscription subscribe(SubscriptionCallback callback) {
        subscribers.add(callback);
        return new GENASubscription(callback.getService(), "uuid:" + UUID.randomUUID());
    }

    public void unsubscribe(SubscriptionCallback callback) {
        subscribers.remove(callback);
    }

    private static String str(Object o) {
        return (o != null) ? o.toString() : null;
    }
}
