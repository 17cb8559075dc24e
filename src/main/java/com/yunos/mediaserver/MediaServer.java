/*
 * Publishes this device as a UPnP/DLNA media server through Cling and starts an HttpServer on a
 * free local port. The constructor builds the LocalDevice around a ContentDirectoryService bound
 * from its annotations, then probes upward from port 8192 until HttpServer opens. Callers register
 * getDevice() with their own Cling stack, use getStartedHostAndPort() to form addresses reachable
 * by peers, and call stopHttpServer() when done.
 */
package com.yunos.mediaserver;

import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.InetAddress;

import com.yunos.lib.tvhelperengine.cling.mediaserver.ContentDirectoryService;
import com.yunos.tvhelper.ui.localprojection.mediaserver.HttpServer;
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

    private static final String deviceType = "MediaServer";
    private static final int version = 1;

    /**
     * The UDN comes from Cling's uniqueSystemIdentifier seeded with the device-type string, not
     * from a random value.
     */
    private UDN udn = UDN.uniqueSystemIdentifier(deviceType);
    private LocalDevice localDevice;
    
    private InetAddress startedAddress; 
    
    private HttpServer httpServer = null;
    
    
    /**
     * May throw ValidationException while Cling validates the LocalDevice. The address passed in
     * is only stored for reporting and is not handed to HttpServer.
     */
    public MediaServer(InetAddress address) throws ValidationException {
        // create the Device Type object
        DeviceType type = new UDADeviceType(deviceType, version);

        // create the device details object
        DeviceDetails details = new DeviceDetails(
                Build.MODEL,
                new ManufacturerDetails(Build.MANUFACTURER),
                new ModelDetails(
                        deviceType,
                        "MediaServer for DLNA",
                        "v" + version
                )
        );

        // create the service(s) (CDS)
        LocalService service = new AnnotationLocalServiceBinder().read(ContentDirectoryService.class);

        // link handler to service
        service.setManager(
                new DefaultServiceManager(
                        service,
                        ContentDirectoryService.class)
        );

        // create and store the local device
        localDevice = new LocalDevice(
                new DeviceIdentity(udn),
                type,
                details,
                service);

        this.startedAddress = address;

        Log.v(LOGTAG, "MediaServer device created: ");
        Log.v(LOGTAG, "friendly name: " + details.getFriendlyName());
        Log.v(LOGTAG, "manufacturer: " + details.getManufacturerDetails().getManufacturer());
        Log.v(LOGTAG, "model: " + details.getModelDetails().getModelName());
        
    	
    	// Linear port probe: if 8192 and 8193 are taken but 8194 opens, the loop logs two failures
    	// and stops at 8194.
    	int port = 8192;
    	boolean success;
    	while(true){
    		success = false;
    		
    		try {
            	httpServer = new HttpServer(port);
                success = true;
                Log.v(LOGTAG, "MediaServer device created: "+ port);
        	} catch (IOException ioe) {
        		success = false;
        		System.err.println
        				("Couldn't start server:\n" + ioe);
        	}
       	   
        	if (success)
        		break;
        	
        	port++;
        	// 65535 is the highest TCP port, so probing stops before trying 65536.
        	if(port >= 65536)
        		break;
        }
        
        Log.v(LOGTAG, "Started Http Server on port " + httpServer.getPort());
        
       
    }

    /**
     * Only the HTTP server is stopped; the LocalDevice stays available through getDevice().
     */
    public void stopHttpServer(){
    	if (httpServer != null) {
    		httpServer.stop();
    	}
    }
    
    public LocalDevice getDevice() {
        return localDevice;
    }

    public String getStartedHostAddress() {
    	return startedAddress.getHostAddress();
    }
    
    /**
     * Returns null when the constructor received a null address; otherwise it returns the bound
     * port as text, e.g. "8194".
     */
    public String getHttpPort(){
    	return (startedAddress != null) ? String.valueOf(httpServer.getPort()) : null;
    }
    
    public String getStartedHostAndPort(){
    	String port = getHttpPort();
    	return (port != null) ? startedAddress.getHostAddress() + ":" + port  : null;
    }
}
