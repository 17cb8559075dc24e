/*
 * Replacement for the Kaka barcode library's charset helper (maker's library, not served; stub, called
 * members only): guesses the charset of a decoded code's bytes.
 */
package com.cyrarex.kakalib.decode.util;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CodingErrorAction;

public class DecodeUtil {

    /**
     * "UTF-8" when the bytes are valid UTF-8, else "GBK" when they are valid GBK (codes made on
     * Chinese systems), else null (unknown).
     */
    public static String getStringEncode(byte[] bytes) {
        if (null == bytes) {
            return null;
        }
        for (String cs : new String[] {"UTF-8", "GBK"}) {
            try {
                Charset.forName(cs).newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                        .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes));
                return cs;
            } catch (CharacterCodingException e) {
                // try the next one
            } catch (IllegalArgumentException e) {
                // charset not on this system
            }
        }
        return null;
    }
}
