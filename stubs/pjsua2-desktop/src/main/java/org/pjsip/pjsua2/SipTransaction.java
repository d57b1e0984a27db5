package org.pjsip.pjsua2;

/** Stand-in for the binding's SipTransaction: the status and method of the transaction of an event. */
public class SipTransaction {
	private final pjsip_status_code statusCode;
	private final String statusText;
	private final String method;

	SipTransaction(int statusCode, String statusText, String method) {
		this.statusCode = pjsip_status_code.swigToEnum(statusCode);
		this.statusText = statusText;
		this.method = method;
	}

	public pjsip_status_code getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}

	public String getMethod() {
		return method;
	}
}
