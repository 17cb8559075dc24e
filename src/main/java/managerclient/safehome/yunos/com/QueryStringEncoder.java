/*
 * Parameters are appended as they are added, so the URI grows in place and toString can be read at
 * any point.
 */
package managerclient.safehome.yunos.com;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * Builds a request URI: the base URI followed by the parameters, each name and value URL-encoded
 * (UTF-8), in the order added. A null value is sent empty.
 */
class QueryStringEncoder {
    private final StringBuilder mUri;
    private boolean mHasParams;

    QueryStringEncoder(String uri) {
        mUri = new StringBuilder(uri);
        mHasParams = uri.indexOf('?') >= 0;
    }

    void addParam(String name, String value) {
        mUri.append(mHasParams ? '&' : '?');
        mHasParams = true;
        mUri.append(encode(name)).append('=').append(encode(value));
    }

    private static String encode(String s) {
        if (s == null) {
            return "";
        }
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public String toString() {
        return mUri.toString();
    }
}
