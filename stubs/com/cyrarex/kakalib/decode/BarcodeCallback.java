/*
 * Stand-in for the Kaka barcode library's decode callback (maker's library, not served). All
 * calls come on the main thread.
 */
package com.cyrarex.kakalib.decode;

public interface BarcodeCallback<T> {
    void decodeStart();

    void decodeSuccess(T result);

    void decodeFailed(Exception e);
}
