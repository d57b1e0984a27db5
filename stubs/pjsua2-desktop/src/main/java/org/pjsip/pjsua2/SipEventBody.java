package org.pjsip.pjsua2;

/** Stand-in for the binding's SipEventBody: the transaction state part of an event. */
public class SipEventBody {
	private final TsxStateEvent tsxState;

	SipEventBody(TsxStateEvent tsxState) {
		this.tsxState = tsxState;
	}

	public TsxStateEvent getTsxState() {
		return tsxState;
	}
}
