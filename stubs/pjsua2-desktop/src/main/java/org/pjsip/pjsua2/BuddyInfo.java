package org.pjsip.pjsua2;

/** Stand-in for the binding's BuddyInfo: a buddy's state (no presence subscription is made by the stand-in). */
public class BuddyInfo {
	private String uri = "";
	private pjsip_evsub_state subState = pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
	private PresenceStatus presStatus = new PresenceStatus();

	public String getUri() {
		return uri;
	}

	public void setUri(String value) {
		uri = value;
	}

	public pjsip_evsub_state getSubState() {
		return subState;
	}

	public void setSubState(pjsip_evsub_state value) {
		subState = value;
	}

	public PresenceStatus getPresStatus() {
		return presStatus;
	}

	public void setPresStatus(PresenceStatus value) {
		presStatus = value;
	}
}
