/*
 * Mutable holder for the details of one error: a server code, a message, extra information, a
 * result code and the id that failed, each with a getter and a setter.
 */
package com.soldaria.midp.contacts.sync.impl;

public class ApplinkErrorItem {
	/**
	 * The numbers start at zero and the strings start empty, so a getter called before its setter
	 * returns these defaults and never null.
	 */
	private int errorServerCode = 0;
	private String errorMessage = "";
	private String errorInformation = "";
	private int errorResult = 0;
	private String errorFailedId = "";
	
	public void setServerCode(int code) {
		this.errorServerCode = code;
	}
	public int getServerCode() {
		return this.errorServerCode;
	}
	
	public void setMessage(String message) {
		this.errorMessage = message;
	}
	public String getMessage() {
		return this.errorMessage;
	}
	
	public void setInformation(String information) {
		this.errorInformation = information;
	}
	public String getInformation() {
		return this.errorInformation;
	}
	
	public void setResult(int result) {
		this.errorResult = result;
	}
	public int getResult() {
		return this.errorResult;
	}
	
	public void setFailedId(String id) {
		this.errorFailedId = id;
	}
	public String getFailedId() {
		return this.errorFailedId;
	}
}
