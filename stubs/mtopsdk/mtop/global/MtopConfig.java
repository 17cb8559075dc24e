/* Stand-in for the mtop SDK's per-instance settings (stubs/). */
package mtopsdk.mtop.global;

import android.content.Context;

import mtopsdk.mtop.domain.EnvModeEnum;

public class MtopConfig {
    public final String instanceId;
    public Context context;
    public EnvModeEnum envMode = EnvModeEnum.ONLINE;

    public MtopConfig(String instanceId) {
        this.instanceId = instanceId;
    }
}
