// Stub: stand-in for the maker's security guard SDK (not served): encrypts with a key made on the
// device.
package com.taobao.wireless.security.sdk.dynamicdataencrypt;

public interface IDynamicDataEncryptComponent {
    String dynamicEncrypt(String plain);

    String dynamicDecrypt(String cipher);
}
