/*
 * Stand-in for the YunOS account open-API client (the maker's sign-in service SDK, not served):
 * an API call is an HTTP POST of the method name and its parameters to the server address the
 * caller gives, and the answer body is returned as it comes.
 */
package com.yunos.account.client.bo;

public class OAuthPairBo {
    private final String mName;
    private final String mValue;

    public OAuthPairBo(String name, String value) {
        mName = name;
        mValue = value;
    }

    public String getName() {
        return mName;
    }

    public String getValue() {
        return mValue;
    }
}
