/*
 * Stand-in for the YunOS account open-API client (the maker's sign-in service SDK, not served):
 * an API call is an HTTP POST of the method name and its parameters to the server address the
 * caller gives, and the answer body is returned as it comes.
 */
package com.yunos.account.client.exception;

public class OAuthException extends Exception {
    public OAuthException(String msg) {
        super(msg);
    }

    public OAuthException(String msg, Throwable cause) {
        super(msg, cause);
    }
}
