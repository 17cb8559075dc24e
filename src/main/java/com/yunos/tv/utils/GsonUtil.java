/*
 * Reads single JSON values from a Gson streaming JsonReader when a server may send numbers,
 * booleans or dates as strings. Each parser peeks at the next token and then consumes exactly one
 * value. A JSON null is skipped with nextNull and mapped to a default. A string goes to the
 * matching Java parser, and any other token goes to the reader's typed getter. parseDate shares
 * one lazily built formatter among all callers, guarded by the class lock.
 */
package com.yunos.tv.utils;

import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.youku.tv.mws.provider.log.LogProviderProxy;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * json解析架包返回的数据类型不对的处理
 */
public class GsonUtil {

    private static String TAG = "GsonUtil";

    /**
     * Shared "yyyy-MM-dd HH:mm:ss" formatter. It is created on first use inside parseDate and only
     * touched while holding the GsonUtil class lock, because SimpleDateFormat keeps mutable parse
     * state.
     */
    private static SimpleDateFormat dateFormat;

    /**
     * 返回数据为字符串，获取布尔值
     * @param reader
     * @param defautValue 读到null时的返回值
     * @return
     * @throws java.io.IOException
     */
    public static Boolean parseBoolean(JsonReader reader, Boolean defautValue) throws IOException {
        // Peeking does not consume the token, so the branches below can choose which reader method
        // consumes the value.
        JsonToken nextToken = reader.peek();
        if (nextToken == JsonToken.NULL) {
            reader.nextNull();//如果读到的是null,则一定要用nextNull()跳过
            return defautValue;
        }
        else if (nextToken == JsonToken.STRING) {
            // Boolean.parseBoolean ignores case and treats any other text as false, so "TRUE"
            // gives true while "yes" or "1" gives false.
            return Boolean.parseBoolean(reader.nextString());
        }

        // Any token that is neither null nor a string goes to nextBoolean, which throws
        // IllegalStateException unless it is a JSON boolean.
        return reader.nextBoolean();
    }

    /**
     * 返回数据为字符串，获取long值
     * @param reader
     * @return
     * @throws java.io.IOException
     */
    public static Long parseLong(JsonReader reader) throws IOException {
        JsonToken nextToken = reader.peek();
        if (nextToken == JsonToken.NULL) {
            reader.nextNull();
            // Null maps to 0 rather than a null Long, so callers cannot tell a missing value from
            // a real zero.
            return 0l;
        }
        else if (nextToken == JsonToken.STRING) {
            // A string such as "123" gives 123, while "" or "12a" throws NumberFormatException out
            // of this method.
            return Long.parseLong(reader.nextString());
        }

        return reader.nextLong();
    }

    /**
     * 返回数据为字符串，获取int值
     * @param reader
     * @return
     * @throws java.io.IOException
     */
    public static Integer parseInt(JsonReader reader) throws IOException {
        JsonToken nextToken = reader.peek();
        if (nextToken == JsonToken.NULL) {
            reader.nextNull();
            return 0;
        }
        else if (nextToken == JsonToken.STRING) {
            // As in parseLong, a string that is not a number, or is outside int range such as
            // "3000000000", throws NumberFormatException.
            return Integer.parseInt(reader.nextString());
        }

        return reader.nextInt();
    }

    /**
     * 返回数据为字符串，时间格式为：yyyy-MM-dd HH:mm:ss ，获取java/util/Date类型
     * @param reader
     * @return
     * @throws java.io.IOException
     */
    public static Date parseDate(JsonReader reader) throws IOException {
        JsonToken nextToken = reader.peek();
        if (nextToken == JsonToken.NULL) {
            reader.nextNull();
            return null;
        }
        else if (nextToken == JsonToken.STRING) {
            String value = reader.nextString();
            // The null check, the creation and the parse all happen under the same lock, so no two
            // threads use the formatter at once.
            synchronized (GsonUtil.class) {
                if (dateFormat == null) {
                    dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                }

                try {
                    return dateFormat.parse(value);
                } catch (ParseException e) {
                    // A string that does not match the pattern is logged at WARN and falls through
                    // to the null return below.
                    if(LogProviderProxy.isLoggable(Log.WARN)) LogProviderProxy.w(TAG, "parseDate error:" + e.getLocalizedMessage());
                }
            }

            return null;
        }

        // Any other token is skipped and yields null.
        reader.skipValue();
        return null;
    }

}
