/*
 * Constants shared by both peers of the inter-device link.
 */
package com.yunos.tv.lib.ali_tvsharelib.module.interdevicecommunicator;

public class IdcConst {

	// the TCP port of communication established between remote and TV
	public static final int IDC_TCP_PORT = 13510;
}
