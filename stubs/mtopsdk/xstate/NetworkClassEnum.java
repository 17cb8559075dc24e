/* Stand-in for the mtop SDK's network classes (stubs/). */
package mtopsdk.xstate;

public enum NetworkClassEnum {
    NET_WIFI("wifi"),
    NET_2G("2g"),
    NET_3G("3g"),
    NET_4G("4g");

    private final String mNetClass;

    NetworkClassEnum(String netClass) {
        mNetClass = netClass;
    }

    public String getNetClass() {
        return mNetClass;
    }
}
