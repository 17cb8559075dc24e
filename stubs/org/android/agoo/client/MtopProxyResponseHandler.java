/*
 * Stand-in for the push SDK's mtop answer callback (the maker's push service, not served).
 */
package org.android.agoo.client;

public interface MtopProxyResponseHandler {
    void onSuccess(String content);

    void onFailure(String errCode, String errDesc);
}
