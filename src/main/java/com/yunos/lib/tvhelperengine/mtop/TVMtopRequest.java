/*
 * Mutable description of one API call: its name, version, JSON data, whether ecode or session is
 * needed, and a timestamp in seconds set at construction. validate gates URL building, and getKey
 * gives a normalized identity.
 */
package com.yunos.lib.tvhelperengine.mtop;

/**
 * tvhelper mtop的请求描述类
 * 
 */
public class TVMtopRequest {
	private String apiName;
	private String version;
	/**
	 * Defaults to an empty JSON object, so a request without explicit data still validates.
	 */
	private String data = "{}";
	private boolean needEcode;
	private boolean needSession;
	private String requestTime;
	
	public TVMtopRequest() {
		updateRequestTime();
	}
	
	public String getApiName(){
		return this.apiName;
	}
	
	public void setApiName(String apiName){
		this.apiName = apiName;
	}
	
	public String getVersion(){
		return this.version;
	}
	
	public void setVersion(String version){
		this.version = version;
	}
	
	public String getData(){
		return this.data;
	}
	
	public void setData(String data){
		this.data = data;
	}

	public boolean isNeedEcode(){
		return this.needEcode;
	}
	
	public void setNeedEcode(boolean needEcode){
		this.needEcode = needEcode;
	}
	
	public boolean isNeedSession(){
		return this.needSession;
	}
	
	public void setNeedSession(boolean needSession){
		this.needSession = needSession;
	}
	
	public boolean validate(){
		return isStringNotBlank(apiName)
				&& isStringNotBlank(version)
				&& isStringNotBlank(data);
	}

	@Override
	public String toString() {
		return "MtopRequest [apiName=" + apiName + ", version=" + version
				+ ", data=" + data + ", needEcode=" + needEcode
				+ ", needSession=" + needSession + "]";
	}
	
	/**
	 * Trims and lowercases both parts: name "A.b " with version "1.0" gives "a.b$1.0". Returns
	 * null if either part is blank.
	 */
	public String getKey(){
		String key = null;
		if (isStringNotBlank(apiName) && isStringNotBlank(version)) {
			key = apiName.trim().toLowerCase() + "$" + version.trim().toLowerCase();
		}
		return key;
	}
	
	/**
	 * Seconds since the epoch; both the t parameter and the signed TIME field read this value.
	 */
	public void updateRequestTime() {
		long t = System.currentTimeMillis() / 1000;
		requestTime = String.valueOf(t);
	}
	
	public String getRequestTime() {
		return requestTime;
	}
	
	/**
	 * Only null and zero-length strings count as blank; whitespace-only strings pass.
	 */
	private boolean isStringNotBlank(String str){
		return null != str && str.length() > 0;
	}
}
