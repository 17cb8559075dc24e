/*
 * Helpers for converting between streams and strings in memory, and for closing streams while
 * ignoring errors. inputStreamToString reads the whole stream in 4 KB chunks into a buffer, then
 * decodes it with the given charset. It leaves the caller's input stream open. stringToInputStream
 * encodes a string into an in-memory stream.
 */
package com.yunos.tvtaobao.uuid.client;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;

public class IOUtil {

	public static String inputStreamToString(InputStream inputStream, String charset)
			throws UnsupportedEncodingException {
		if (inputStream == null) {
			return null;
		}
		byte[] bytes = null;
		byte[] byteBuffer = new byte[4096];
		int length = 0;
		ByteArrayOutputStream baos = null;
		try {
			baos = new ByteArrayOutputStream();
			// A read error stops the copy, and the bytes read so far are still decoded.
			while ((length = inputStream.read(byteBuffer, 0, byteBuffer.length)) != -1) {
				baos.write(byteBuffer, 0, length);
			}
		} catch (IOException e) {

		} finally {
			// Closing a ByteArrayOutputStream does not clear its buffer, so toByteArray still
			// works afterwards.
			closeQuietly(baos);
		}

		bytes = baos.toByteArray();
		if (bytes == null) {
			return null;
		}
		return new String(bytes, charset);
	}

	public static InputStream stringToInputStream(String stringResult, String charset)
			throws UnsupportedEncodingException {
		if (stringResult == null) {
			return null;
		}

		byte[] bytes = null;
		try {
			bytes = stringResult.getBytes(charset);
		} catch (Exception e) {
		}

		return new ByteArrayInputStream(bytes);
	}

	public static void closeQuietly(final Closeable object) {
		try {
			if (null != object) {
				object.close();
			}
		} catch (final IOException e) {
		}
	}

}
