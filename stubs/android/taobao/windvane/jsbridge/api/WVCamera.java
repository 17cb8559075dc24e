/*
 * Stand-in for WindVane's camera JS API (maker's SDK): keeps the upload service class it is given.
 */
package android.taobao.windvane.jsbridge.api;

public class WVCamera {
    private static Class<?> sUploadService;

    public static void registerUploadService(Class<?> cls) {
        sUploadService = cls;
    }

    public static Class<?> uploadService() {
        return sUploadService;
    }
}
