// Stub: stand-in for the maker's security guard SDK (not served): encrypts with a key the app
// ships.
package com.taobao.wireless.security.sdk.staticdataencrypt;

public interface IStaticDataEncryptComponent {
    String staticSafeEncrypt(String keyName, String plain);

    String staticSafeDecrypt(String keyName, String cipher);
}
