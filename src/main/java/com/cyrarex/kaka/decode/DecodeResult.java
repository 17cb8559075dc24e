/*
 * A plain holder whose public fields stay unset until a decoder fills them. toString prints type
 * and strCode, not bytes.
 */
package com.cyrarex.kaka.decode;

/**
 * A decoded code: its raw bytes as read from the symbol and, once converted, its text.
 */
public class DecodeResult {
    /** bar code type the symbol was read as */
    public int type;
    public byte[] bytes;
    public String strCode;

    @Override
    public String toString() {
        return "[type " + type + ", code " + strCode + "]";
    }
}
