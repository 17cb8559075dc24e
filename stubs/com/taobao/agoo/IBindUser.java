/*
 * Stand-in for the push SDK's bind-user callback (the maker's push service, not served).
 */
package com.taobao.agoo;

public interface IBindUser {
    void onSuccess();

    void onFailure(String errCode, String errDesc);
}
