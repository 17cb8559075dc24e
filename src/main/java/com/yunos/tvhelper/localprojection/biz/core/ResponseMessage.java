/*
 * Builds a response by writing its status line at construction; for example NOT_FOUND gives
 * "HTTP/1.1 404 Not Found\r\n".
 */
package com.yunos.tvhelper.localprojection.biz.core;

/**
 * An HTTP-style response: "HTTP/1.1 <code> <reason>" followed by the headers of MediaMessage.
 */
public class ResponseMessage extends MediaMessage {
    protected HttpStatus status;

    public ResponseMessage(HttpStatus status) {
        this.status = status;
        writeFirstLine("HTTP/1.1 " + status.getCode() + " " + status.getReason() + "\r\n");
    }

    /**
     * The statuses this code can answer with; each pairs the numeric code with the reason text put
     * in the status line.
     */
    public static enum HttpStatus {
        SWITCHPROTOCOL(101, "Switching Protocols"),
        OK(200, "OK"),
        BAD_REQUEST(400, "Bad Request"),
        NOT_FOUND(404, "Not Found"),
        INTERNAL_ERROR(500, "Internal Server Error");

        private final int code;
        private final String reason;

        HttpStatus(int code, String reason) {
            this.code = code;
            this.reason = reason;
        }

        public int getCode() {
            return code;
        }

        public String getReason() {
            return reason;
        }
    }
}
