/*
 * Starts an HttpServer on the first port from 8192 upward that it can open, and reports the
 * device's address so that callers can build URLs. The constructor tries one port after another
 * until HttpServer's constructor stops throwing IOException. getStartedHostAndPort joins the wlan0
 * IPv4 address with that port. stopHttpServer shuts the server down.
 */
package com.yunos.tvhelper.ui.localprojection.mediaserver;

import com.yunos.tv.lib.ali_tvsharelib.all.utils.LogEx;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class MediaServer {
    private final String TAG = LogEx.tag(this);

	private HttpServer httpServer = null;
	
	public MediaServer() {
    	boolean success = false;
    	// Ports 8192 to 65535 are tried in order. An IOException moves on to the next port, and
    	// the first one that succeeds ends the loop.
    	for (int port = 8192; port < 65536; ++port) {
    		try {
    			httpServer = new HttpServer(port);
    			LogEx.i(TAG, "MediaServer device created port " + port);
    			success = true;
    		} catch (IOException e) {
    			success = false;
    			LogEx.i(TAG, "MediaServer IOException");
    		}
    		if (success) {
    			break;
    		}
    	}
        LogEx.i(TAG, "MediaServer http port" + httpServer.getPort());
	}
	
	public void stopHttpServer() {
	    if (httpServer != null) {
	        httpServer.stop();
	    }
	}

	/**
	 * @return the localHostAddress after the service has been started
	 */
	public String getStartedHostAddress() {
		return getIpAddressString();
	}

	public String getIpAddressString() {
		Enumeration<NetworkInterface> ifaces=null;
		try {
			ifaces = NetworkInterface.getNetworkInterfaces();

			while(ifaces.hasMoreElements()) {
				NetworkInterface iface = ifaces.nextElement();
				// Only the interface named wlan0 is looked at, and every other interface is
				// skipped.
				if(!iface.getName().equals("wlan0"))
					continue;        				 
				Enumeration<InetAddress> iaddresses = iface.getInetAddresses();       
				while(iaddresses.hasMoreElements()) {
					InetAddress iaddress = iaddresses.nextElement();
					// The first non-loopback IPv4 address on wlan0 is returned, and IPv6 addresses
					// are passed over.
					if(iaddress instanceof Inet4Address && !iaddress.isLoopbackAddress())
						return iaddress.getHostAddress();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		// Returns an empty string when wlan0 has no usable IPv4 address or the interfaces can't be
		// listed.
		return "";
	}

	/**
	 * @return the httpServerPort after the service has been started
	 */
	public String getHttpPort() {
		if(httpServer != null)
			return String.valueOf(httpServer.getPort());
		else
			return null;
	}

	public String getStartedHostAndPort() {
		String port = getHttpPort();
		if (port != null) {
			return getStartedHostAddress() + ":" + port;
		}
		return null;
	}

}
