/*
 * Builds a request message whose head starts with "METHOD path HTTP/1.1", e.g. POST and "/play"
 * give "POST /play HTTP/1.1", before any header is added.
 */
package com.yunos.tvhelper.localprojection.biz.core;

public class RequestMessage extends MediaMessage {
    protected HttpMethod requestMethod;
    protected String requestURI;

    public RequestMessage(HttpMethod method, String uri) {
        requestMethod = method;
        requestURI = uri;
        String firstLine_ = requestMethod.toString() + " " + requestURI
                + " HTTP/1.1\r\n";
        writeFirstLine(firstLine_);
    }

    public static enum HttpMethod {
        GET, PUT, POST, DELETE, HEAD;

        /**
         * Case-insensitive match on the constant name; unknown or null names return null.
         */
        public static HttpMethod lookup(String name) {
            for (HttpMethod method : HttpMethod.values()) {
                if (method.toString().equalsIgnoreCase(name)) {
                    return method;
                }
            }
            return null;
        }
    }
}
