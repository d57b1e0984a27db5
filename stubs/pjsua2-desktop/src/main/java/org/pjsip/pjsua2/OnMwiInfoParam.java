package org.pjsip.pjsua2;

/** Stand-in for the binding's OnMwiInfoParam: a message-summary NOTIFY. */
public class OnMwiInfoParam {
	private final SipRxData rdata;

	OnMwiInfoParam(String wholeMsg) {
		this.rdata = new SipRxData(wholeMsg);
	}

	public pjsip_evsub_state getState() {
		return pjsip_evsub_state.PJSIP_EVSUB_STATE_ACTIVE;
	}

	public SipRxData getRdata() {
		return rdata;
	}
}
