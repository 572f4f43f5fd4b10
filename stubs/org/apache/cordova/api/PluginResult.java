/*
 * Stand-in for Apache Cordova 2.x org.apache.cordova.api.PluginResult, written from its callers:
 * a status and a message, which the web view passes back to the page as JSON.
 */
package org.apache.cordova.api;

public class PluginResult {

	public enum Status {
		NO_RESULT, OK, ERROR
	}

	private final Status status;
	private final String message;

	public PluginResult(Status status) {
		this.status = status;
		this.message = "null";
	}

	public PluginResult(Status status, boolean message) {
		this.status = status;
		this.message = String.valueOf(message);
	}

	public Status getStatus() {
		return status;
	}

	/** The message as JSON text. */
	public String getMessage() {
		return message;
	}
}
