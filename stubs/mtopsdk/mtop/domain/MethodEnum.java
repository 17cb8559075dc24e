/* Stand-in for the mtop SDK's HTTP methods (stubs/). */
package mtopsdk.mtop.domain;

public enum MethodEnum {
    GET("GET"),
    POST("POST");

    private final String mMethod;

    MethodEnum(String method) {
        mMethod = method;
    }

    public String getMethod() {
        return mMethod;
    }
}
