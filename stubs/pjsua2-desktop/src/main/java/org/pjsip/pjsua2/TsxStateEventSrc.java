package org.pjsip.pjsua2;

/** Stand-in for the binding's TsxStateEventSrc: the received message behind a transaction event. */
public class TsxStateEventSrc {
	private final SipRxData rdata;

	TsxStateEventSrc(SipRxData rdata) {
		this.rdata = rdata;
	}

	public SipRxData getRdata() {
		return rdata;
	}
}
