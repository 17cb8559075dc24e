/* Stand-in for the mtop SDK's request signer interface (stubs/). */
package mtopsdk.security;

import android.content.Context;

import java.util.Map;

public interface ISign {
    class SignCtx {
        public int index;
        public String authCode;

        public SignCtx(int index, String authCode) {
            this.index = index;
            this.authCode = authCode;
        }
    }

    void init(Context ctx);

    /** The signature of the request parameters, or null when it can't be made. */
    String getMtopSignApi3(Map<String, String> params, SignCtx signCtx);
}
