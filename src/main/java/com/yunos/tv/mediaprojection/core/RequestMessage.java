/*
 * Writes the request line, e.g. "POST /play HTTP/1.1\r\n", in the constructor so it precedes every
 * header.
 */
package com.yunos.tv.mediaprojection.core;

public class RequestMessage extends MediaMessage {
		
	protected HttpMethod requestMethod;
	protected String requestURI;
	
	public RequestMessage(HttpMethod requestMethod, String requestURI) {
		this.requestMethod = requestMethod;
		this.requestURI = requestURI;
				
		writeFirstLine(requestMethod.toString() + " " + requestURI + " HTTP/1.1\r\n");
	}
		
	public static enum HttpMethod {
		GET, PUT, POST, DELETE, HEAD;
		
		
		/**
		 * Case-insensitive match on the constant name; returns null when none matches.
		 */
		public static HttpMethod lookup(String method) {
			for(HttpMethod httpMethod : values()) {
				if (httpMethod.toString().equalsIgnoreCase(method))
					return httpMethod;
			}
			return null;
		}
	}
	
}
