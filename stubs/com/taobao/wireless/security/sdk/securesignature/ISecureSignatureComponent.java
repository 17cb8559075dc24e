// Stub: stand-in for the maker's security guard SDK (not served): signs requests.
package com.taobao.wireless.security.sdk.securesignature;

import com.taobao.wireless.security.sdk.SecurityGuardParamContext;

public interface ISecureSignatureComponent {
    /**
     * The signature of the context's parameters, or null when it can't be made.
     */
    String signRequest(SecurityGuardParamContext ctx);
}
