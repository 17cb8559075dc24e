// Stub: stand-in for the maker's security guard SDK (not served): what a request signature is
// made over.
package com.taobao.wireless.security.sdk;

import java.util.HashMap;
import java.util.Map;

public class SecurityGuardParamContext {
    public String appKey;
    public int requestType;
    @SuppressWarnings("rawtypes")
    public Map paramMap = new HashMap();
}
