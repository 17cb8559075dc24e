/*
 * Builds a UPnP MediaServer device for the Cling stack, with one content directory service bound
 * from its annotations, and starts an HTTP server on the first port that opens. The constructor
 * does all the work. Callers then hand getDevice() to a registry, read host and port for building
 * URLs, and call stopHttpServer() when done. The address passed in is only stored and reported
 * back and is never given to the HTTP server.
 */
package com.yunos.lib.tvhelperengine.cling.mediaserver;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import com.yunos.tvhelper.ui.localprojection.mediaserver.HttpServer;

import java.net.InetAddress;

import org.teleal.cling.binding.annotations.AnnotationLocalServiceBinder;
import org.teleal.cling.model.DefaultServiceManager;
import org.teleal.cling.model.ValidationException;
import org.teleal.cling.model.meta.DeviceDetails;
import org.teleal.cling.model.meta.DeviceIdentity;
import org.teleal.cling.model.meta.LocalDevice;
import org.teleal.cling.model.meta.LocalService;
import org.teleal.cling.model.meta.ManufacturerDetails;
import org.teleal.cling.model.meta.ModelDetails;
import org.teleal.cling.model.types.DeviceType;
import org.teleal.cling.model.types.UDADeviceType;
import org.teleal.cling.model.types.UDN;

public class MediaServer {
    private static final String LOGTAG = "MediaServer";

    private UDN udn = UDN.uniqueSystemIdentifier("MediaServer");
    private LocalDevice localDevice;
    private InetAddress startedAddress;
    private static final int version = 1;
    private static final String deviceType = "MediaServer";
    private HttpServer httpServer = null;

    public MediaServer(InetAddress localAddress) throws ValidationException {
        // With the two constants this gives the standard UPnP device type "MediaServer", version
        // 1.
        DeviceType type = new UDADeviceType(deviceType, version);
        // The friendly name is the device model; the model description becomes "MediaServer for
        // DLNA" and the model number "v1".
        DeviceDetails details = new DeviceDetails(Build.MODEL, new ManufacturerDetails(Build.MANUFACTURER),
                new ModelDetails(deviceType, deviceType + " for DLNA", "v" + version));
        AnnotationLocalServiceBinder binder = new AnnotationLocalServiceBinder();
        // Reads the actions and state variables declared by annotations on
        // ContentDirectoryService; the manager set next creates and holds the instance that
        // answers action calls.
        LocalService contentDirectoryService = binder.read(ContentDirectoryService.class);
        contentDirectoryService.setManager(new DefaultServiceManager<ContentDirectoryService>(contentDirectoryService,
                ContentDirectoryService.class));

        localDevice = new LocalDevice(new DeviceIdentity(udn), type, details, contentDirectoryService);

        startedAddress = localAddress;

        Log.v(LOGTAG, "MediaServer device created: ");
        Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
        Log.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
        Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());
        // Start the HTTP server on the first free port from 8192 upwards

        boolean createServerSuccess = false;
        // Ports are tried in order from 8192, and an IOException, such as from a port in use,
        // moves on to the next one. If 8192 and 8193 are taken, the server ends up on 8194.
        for(int port = 8192; port < 65536; port++) {
            try {
                httpServer = new HttpServer(port);
                createServerSuccess = true;
                Log.v(LOGTAG, "MediaServer device created: " + port);
            } catch (IOException ioe) {
                createServerSuccess = false;
                System.err.println("Couldn't start server:\n" + ioe);
            }
            if(createServerSuccess) {
                break;
            }
        }
        Log.v(LOGTAG, "Started Http Server on port " + httpServer.getPort());
    }

    public void stopHttpServer() {
        if(httpServer != null) {
            httpServer.stop();
        }
    }

    public LocalDevice getDevice() {
        return localDevice;
    }

    public String getStartedHostAddress() {
        return startedAddress.getHostAddress();
    }

    public String getHttpPort() {
        // Returns null only when no address was stored; otherwise it returns the bound port as
        // text, e.g. "8192".
        return (null != startedAddress ? String.valueOf(httpServer.getPort()) : null);
    }

    public String getStartedHostAndPort() {
        String port = getHttpPort();
        // Joins the stored host address and port with a colon, ending in ":8192" for that port;
        // returns null whenever getHttpPort() does.
        return (null != port ? startedAddress.getHostAddress() + ":" + port : null);
    }

}
