package org.pjsip.pjsua2;

/** Stand-in for the binding's OnMwiInfoParam: a message-summary NOTIFY. */
public class OnMwiInfoParam {
	private final SipRxData rdata;

	OnMwiInfoParam(String wholeMsg) {
		this.rdata = new SipRxData(wholeMsg);
	}

	public SipRxData getRdata() {
		return rdata;
	}
}
