/* Stand-in for the mtop SDK's server environments (stubs/). */
package mtopsdk.mtop.domain;

public enum EnvModeEnum {
    ONLINE(0),
    PREPARE(1),
    TEST(2);

    private final int mEnvMode;

    EnvModeEnum(int envMode) {
        mEnvMode = envMode;
    }

    public int getEnvMode() {
        return mEnvMode;
    }
}
