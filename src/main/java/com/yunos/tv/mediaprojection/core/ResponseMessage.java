/*
 * Response message that writes its HTTP/1.1 status line from one of the fixed statuses when it is
 * constructed.
 */
package com.yunos.tv.mediaprojection.core;

/**
 * A response of the projection protocol: the status line, then headers and body as any message.
 */
public class ResponseMessage extends MediaMessage {

    public enum HttpStatus {
        SWITCHPROTOCOL(101, "Switching Protocols"),
        OK(200, "OK"),
        BAD_REQUEST(400, "Bad Request"),
        NOT_FOUND(404, "Not Found"),
        INTERNAL_ERROR(500, "Internal Server Error");

        private final int code;
        private final String description;

        HttpStatus(int code, String description) {
            this.code = code;
            this.description = description;
        }

        public int getCode() {
            return code;
        }

        public String getDescription() {
            return description;
        }
    }

    protected HttpStatus status;

    public ResponseMessage(HttpStatus status) {
        this.status = status;
        // The status line is written only here. For OK it is "HTTP/1.1 200 OK\r\n"; setting status
        // later does not rewrite it.
        writeFirstLine("HTTP/1.1 " + status.getCode() + " " + status.getDescription() + "\r\n");
    }

    public HttpStatus getStatus() {
        return status;
    }
}
