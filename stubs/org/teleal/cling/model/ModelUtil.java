/*
 * Stub (not Cling itself): a small in-process replacement of the Cling 1.0 UPnP class org.teleal.cling.model.ModelUtil for the
 * calls the program makes. See org.teleal.cling.standin.RendererStandin for the TV renderer it talks to.
 */
package org.teleal.cling.model;

public class ModelUtil {
    /** True when running in the emulator, where any network counts as connected. */
    public static final boolean ANDROID_EMULATOR = "goldfish".equals(android.os.Build.HARDWARE)
            || "ranchu".equals(android.os.Build.HARDWARE);

    /** Seconds as H:MM:SS. */
    public static String toTimeString(long seconds) {
        long h = seconds / 3600;
        long m = (seconds % 3600) / 60;
        long s = seconds % 60;
        // Hours get no zero padding here (65 gives 0:01:05), unlike Cling, which pads them to two
        // digits (00:01:05).
        return String.format(java.util.Locale.US, "%d:%02d:%02d", h, m, s);
    }

    /** H:MM:SS (fractions ignored) as seconds; 0 for anything else. */
    public static long fromTimeString(String s) {
        if (s == null) {
            return 0;
        }
        String[] parts = s.split(":");
        if (parts.length != 3) {
            return 0;
        }
        try {
            return Long.parseLong(parts[0].trim()) * 3600 + Long.parseLong(parts[1].trim()) * 60
                    + (long) Double.parseDouble(parts[2].trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
