package org.pjsip.pjsua2;

/** Stand-in for the binding's BuddyInfo: a buddy's state (no presence subscription is made by the stand-in). */
public class BuddyInfo {
	private pjsip_evsub_state subState = pjsip_evsub_state.PJSIP_EVSUB_STATE_NULL;
	private PresenceStatus presStatus = new PresenceStatus();

	public pjsip_evsub_state getSubState() {
		return subState;
	}

	public PresenceStatus getPresStatus() {
		return presStatus;
	}
}
