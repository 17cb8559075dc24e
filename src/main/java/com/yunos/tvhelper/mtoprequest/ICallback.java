/*
 * Receives the outcome of an asynchronous request as a string, through either success or fail.
 */
package com.yunos.tvhelper.mtoprequest;

public interface ICallback {
    public void success(String s);
    public void fail(String s);

    public static final ICallback LAZY_CALLBACK = new ICallback() {

        @Override
        public void success(String succJsonStr) {
        }

        @Override
        public void fail(String failJsonStr) {
        }
    };

}
