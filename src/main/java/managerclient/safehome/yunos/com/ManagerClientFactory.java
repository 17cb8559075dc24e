/*
 * Both factory methods return a new ManagerClientV2, typed as the client interface.
 */
package managerclient.safehome.yunos.com;

public class ManagerClientFactory {
	public static ManagerClientInterface CreateManagerClient() {	
		return new ManagerClientV2();
	}
	
	public static ManagerClientInterface CreateManagerClientV2() {
		return new ManagerClientV2();
	}
}
