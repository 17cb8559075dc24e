/*
 * Serializes an HTTP-style message to a stream: a subclass such as RequestMessage writes its first
 * line into the header buffer, callers append headers, and send writes the head, ending with a
 * Content-Length taken from the entity's available() count, followed by the entity bytes.
 */
package com.yunos.tv.mediaprojection.core;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class MediaMessage {
	
	private StringBuilder headBuilder = new StringBuilder();
	protected InputStream entityData;
	private byte[] headData = null;
	
	public void addHeader(String name, String value) {
		headBuilder.append(name + ": " + value + "\r\n");
	}
	
	public void setEntity(InputStream data) {
		entityData = data;
		if (entityData != null)
			entityData.mark(0);
	}

	/**
	 * The head is built only once and cached in headData, so headers added after the first send
	 * are never written; a null entity gives "Content-Length: 0" followed by the blank line.
	 */
	private void finalizeHead() {
		int entitySize = 0;
		if (entityData != null) {
			try {
				entitySize = entityData.available();
			}catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		headBuilder.append("Content-Length: " + entitySize + "\r\n\r\n");
		headData = headBuilder.toString().getBytes();
	}
	
	public void send(OutputStream outStream) {
		writeHeads(outStream);
		writeEntity(outStream);
	}
	
	protected void writeFirstLine(String firstLine) {
		headBuilder.append(firstLine);
	}
	
	private void writeHeads(OutputStream outStream) {
		try {
			if (headData == null)
				finalizeHead();
			
			outStream.write(headData);
			
		}catch (IOException ioe) {
	        ioe.printStackTrace();
		}
	}
	
	private void writeEntity(OutputStream outStream) {
		try {
			if (entityData != null) {
				// streams such as FileInputStream cannot be reset
				if (entityData.markSupported())
					entityData.reset();
				
				final int BUFFER_SIZE = 16384;
				byte[] buff = new byte[BUFFER_SIZE];
				int rlen = 0;
				
				int entitySize = entityData.available();
				// Copies at most the available() count in chunks of up to 16384 bytes, e.g. 40000
				// bytes go as 16384, 16384 and 7232; a read of zero or less stops early, and the
				// stream is closed afterward.
				while (entitySize > 0) {
					rlen = entityData.read(buff, 0, entitySize > BUFFER_SIZE ? BUFFER_SIZE : entitySize);

					if (rlen > 0) {
						outStream.write(buff, 0, rlen);
						entitySize -= rlen;
					} else {
						break;
					}
				}
				outStream.flush();
				entityData.close();
			}
		} catch (IOException ioe) {
	        ioe.printStackTrace();
		}
	}
}
