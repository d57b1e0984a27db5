package org.pjsip.pjsua2;

/** Stand-in for the binding's SipTransaction: the status of the transaction of an event. */
public class SipTransaction {
	private final pjsip_status_code statusCode;
	private final String statusText;

	SipTransaction(int statusCode, String statusText) {
		this.statusCode = pjsip_status_code.swigToEnum(statusCode);
		this.statusText = statusText;
	}

	public pjsip_status_code getStatusCode() {
		return statusCode;
	}

	public String getStatusText() {
		return statusText;
	}
}
