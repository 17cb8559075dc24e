/*
 * Holds a cookie as plain public fields and renders it back into a Set-Cookie line. Only
 * attributes that are set are written, in a fixed order: Domain, Path, Expires, Secure and
 * HttpOnly.
 */
package com.yunos.lib.tvhelperengine.cookiemanager;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * One cookie as the login service hands it out. Public fields so it is kept as JSON.
 * toString gives the Set-Cookie form the web view's cookie manager takes.
 */
public class Cookie {
    public String name;
    public String value;
    public String domain;
    public String path;
    /**
     * Expiry time in ms since the epoch; 0 for a session cookie.
     */
    public long expires;
    public boolean secure;
    public boolean httpOnly;

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        // A null value is written as empty, e.g. name "sid" with no value gives "sid=".
        sb.append(name).append('=').append(null != value ? value : "");
        if (null != domain && domain.length() > 0) {
            sb.append("; Domain=").append(domain);
        }
        if (null != path && path.length() > 0) {
            sb.append("; Path=").append(path);
        }
        // An expiry of zero or less writes no Expires attribute, which leaves a session cookie.
        if (expires > 0) {
            // Locale.US keeps the day and month names in English, and the GMT zone matches the
            // literal 'GMT' in the pattern; a new formatter is made on each call.
            SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US);
            fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
            sb.append("; Expires=").append(fmt.format(new Date(expires)));
        }
        if (secure) {
            sb.append("; Secure");
        }
        if (httpOnly) {
            sb.append("; HttpOnly");
        }
        return sb.toString();
    }
}
