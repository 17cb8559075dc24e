/*
 * Stand-in for WindVane's picture upload service (maker's SDK); registered with WVCamera only.
 */
package android.taobao.windvane.extra.jsbridge;

public class TBUploadService {
}
