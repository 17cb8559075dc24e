/*
 * Turns Set-Cookie strings into Cookie objects, builds the URL a cookie is stored under, and marks
 * a cookie expired. parseCookie fills the fields that Cookie.toString writes back, so a parsed
 * cookie can be set again.
 */
package com.yunos.lib.tvhelperengine.cookiemanager;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Parsing and handling of Set-Cookie strings for AliCookiesManager.
 */
public class CookieUtils {

    /**
     * Parses "name=value; Domain=...; Path=...; Expires=...; Max-Age=...; Secure; HttpOnly"
     * (attribute names in any case); null for a string with no name=value pair.
     */
    public static Cookie parseCookie(String str) {
        if (null == str) {
            return null;
        }
        // The first part must be the name=value pair; the later parts are attributes. An empty
        // string splits into one empty part and gives null.
        String[] parts = str.split(";");
        // Only the first '=' splits name from value, so "a=b=c" gives name "a" and value "b=c"; no
        // '=' (-1) or a leading '=' (0) gives null.
        int eq = parts[0].indexOf('=');
        if (eq <= 0) {
            return null;
        }
        Cookie cookie = new Cookie();
        cookie.name = parts[0].substring(0, eq).trim();
        cookie.value = parts[0].substring(eq + 1).trim();
        for (int i = 1; i < parts.length; i++) {
            String attr = parts[i].trim();
            int pos = attr.indexOf('=');
            // An attribute without '=' (such as Secure) gets an empty value, and keys are compared
            // in lower case, so "HTTPONLY" still matches; unknown keys are skipped.
            String key = (pos < 0 ? attr : attr.substring(0, pos)).trim().toLowerCase(Locale.US);
            String val = pos < 0 ? "" : attr.substring(pos + 1).trim();
            if ("domain".equals(key)) {
                cookie.domain = val;
            } else if ("path".equals(key)) {
                cookie.path = val;
            } else if ("expires".equals(key)) {
                SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.US);
                fmt.setTimeZone(TimeZone.getTimeZone("GMT"));
                try {
                    // Dashes become spaces so the dashed day-month-year form fits the spaced
                    // pattern; a date that won't parse leaves a session cookie (0).
                    cookie.expires = fmt.parse(val.replace('-', ' ')).getTime();
                } catch (ParseException e) {
                    cookie.expires = 0;
                }
            } else if ("max-age".equals(key)) {
                try {
                    // Max-Age is in seconds from now, e.g. 3600 gives now plus 3,600,000 ms.
                    // Whichever of Expires and Max-Age comes later in the string wins.
                    cookie.expires = System.currentTimeMillis() + Long.parseLong(val) * 1000;
                } catch (NumberFormatException e) {
                    cookie.expires = 0;
                }
            } else if ("secure".equals(key)) {
                cookie.secure = true;
            } else if ("httponly".equals(key)) {
                cookie.httpOnly = true;
            }
        }
        return cookie;
    }

    /**
     * The url the cookie is set under: "http://" plus its domain without the leading dot, e.g.
     * ".taobao.com" gives "http://taobao.com".
     */
    public static String getHttpDomin(Cookie cookie) {
        String domain = null != cookie.domain ? cookie.domain : "";
        if (domain.startsWith(".")) {
            domain = domain.substring(1);
        }
        return "http://" + domain;
    }

    /**
     * Marks the cookie expired, so setting it removes it from the cookie store.
     */
    public static void expiresCookies(Cookie cookie) {
        // One second after the epoch is long past, and being above zero it makes toString write an
        // Expires attribute, whereas 0 would leave a session cookie.
        cookie.expires = 1000L;
    }
}
