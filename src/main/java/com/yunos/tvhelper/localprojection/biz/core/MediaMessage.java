/*
 * Accumulates an HTTP-style message head in a StringBuilder and an optional body stream, then
 * writes both to an output stream on send. Subclasses put the start line in first via
 * writeFirstLine, and callers then add headers. The first send appends Content-Length and the
 * blank line and freezes the head bytes, so headers added after that are never sent.
 */
package com.yunos.tvhelper.localprojection.biz.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MediaMessage {
    private StringBuilder headBuilder = new StringBuilder();
    private byte[] headData = null;
    protected InputStream entityData;

    public void addHeader(String name, String value) {
        headBuilder.append(name + ": " + value + "\r\n");
    }

    /**
     * mark(0) records the start of the body so writeEntity can reset to it before copying.
     */
    public void setEntity(InputStream entityData) {
        this.entityData = entityData;
        if (this.entityData != null) {
            this.entityData.mark(0);
        }
    }

    private void finalizeHead() {
        int length = 0;
        if (entityData != null) {
            try {
                // Content-Length is the stream's available() count at the first send; a 40-byte
                // JSON body gives "Content-Length: 40", and an absent body or a failure here gives
                // 0.
                length = entityData.available();
            } catch (Exception e) {
                e.printStackTrace();
                length = 0;
            }
        }
        headBuilder.append("Content-Length: " + length + "\r\n\r\n");
        String head = headBuilder.toString();
        headData = head.getBytes();
    }
    public void send(OutputStream toStream) {
        writeHeads(toStream);
        writeEntity(toStream);
    }

    protected void writeFirstLine(String first) {
        headBuilder.append(first);
    }

    private void writeHeads(OutputStream toStream) {
        try {
            if (headData == null) {
                finalizeHead();
            }
            toStream.write(headData);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void writeEntity(OutputStream stream) {
        if (entityData == null) {
            return;
        }
        try {
            // streams without mark support (e.g. files) are still at their start
            if (entityData.markSupported()) {
                entityData.reset();
            }
            // Copies in 16 KiB chunks up to the available() count: 40000 bytes go out as 16384,
            // 16384 and 7232, and a read returning 0 or -1 ends the loop early.
            int wantReadLength = 16 * 1024;
            byte[] bufdata = new byte[wantReadLength];
            int remainLength = entityData.available();
            while (remainLength > 0) {
                int readLength = wantReadLength > remainLength ? remainLength
                        : wantReadLength;
                int realReadLength = entityData.read(bufdata, 0, readLength);
                if (0 >= realReadLength) {
                    break;
                }
                stream.write(bufdata, 0, realReadLength);
                remainLength -= realReadLength;
            }
            stream.flush();
            entityData.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
