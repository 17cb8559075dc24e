/*
 * Maps a device kind to a two-letter name and reads that name back from the front of a whole id.
 * fromPrefix does the parsing, and both public helpers build on it. An id therefore either has a
 * known prefix, which both helpers recognize, or has none, which both treat alike.
 */
package ali.mmpc.interfaces;

/**
 * The kind of device at one end of a conference.
 */
public enum ConferenceClientType {
    UnKnown("un"),
    TV("tv"),
    PHONE("ph"),
    TVMonitor("tm");

    /** Ends the type name at the front of a whole id ("tm_12345"): the prefix is 3 characters. */
    public static final String ID_SEPARATOR = "_";

    private final String mName;

    ConferenceClientType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    private static ConferenceClientType fromPrefix(String wholeId) {
        // Needs at least 3 characters with the separator at index 2: "tm_12345" gives "tm" and
        // matches TVMonitor, while "tmX12345" or "xy_1" returns null.
        if (wholeId != null && wholeId.length() >= 3 && wholeId.startsWith(ID_SEPARATOR, 2)) {
            String name = wholeId.substring(0, 2);
            for (ConferenceClientType t : values()) {
                if (t.mName.equals(name)) {
                    return t;
                }
            }
        }
        return null;
    }

    /** The type a whole id names; UnKnown when it names none. */
    public static ConferenceClientType getTypeFromStr(String wholeId) {
        ConferenceClientType t = fromPrefix(wholeId);
        return t == null ? UnKnown : t;
    }

    /** The id without its type name (unchanged when it has none). */
    public static String removeAppTypeStrFromWholeID(String wholeId) {
        // Strips 3 characters only when the prefix names a known type: "ph_42" becomes "42",
        // "xy_42" is returned as is, and null gives null.
        return fromPrefix(wholeId) == null ? wholeId : wholeId.substring(3);
    }
}
