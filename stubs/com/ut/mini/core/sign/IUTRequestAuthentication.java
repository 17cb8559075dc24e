// Stub: stand-in for the maker's UT analytics SDK (not served): signs the records UT sends.
package com.ut.mini.core.sign;

public interface IUTRequestAuthentication {
    String getAppkey();

    String getSign(String toBeSigned);
}
