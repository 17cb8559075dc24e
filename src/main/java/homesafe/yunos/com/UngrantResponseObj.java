/*
 * Ungrant response type. It extends ResponseObj directly, so unlike the commit types it has no
 * docid.
 */
package homesafe.yunos.com;

public class UngrantResponseObj extends ResponseObj {
}
