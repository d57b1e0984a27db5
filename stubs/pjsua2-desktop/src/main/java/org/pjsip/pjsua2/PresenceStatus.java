package org.pjsip.pjsua2;

/** Stand-in for the binding's PresenceStatus: an account's or buddy's presence. */
public class PresenceStatus {
	private pjsua_buddy_status status = pjsua_buddy_status.PJSUA_BUDDY_STATUS_UNKNOWN;
	private String statusText = "";

	public pjsua_buddy_status getStatus() {
		return status;
	}

	public void setStatus(pjsua_buddy_status value) {
		status = value;
	}

	public String getStatusText() {
		return statusText;
	}
}
