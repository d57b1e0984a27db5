package org.pjsip.pjsua2;

import sipstub.engine.TsxEvent;

/** Stand-in for the binding's SipEvent: the SIP event that caused a call callback. */
public class SipEvent {
	private final SipEventBody body;

	SipEvent(TsxEvent e) {
		body = new SipEventBody(new TsxStateEvent(new TsxStateEventSrc(new SipRxData(e.wholeMsg)),
				new SipTransaction(e.statusCode, e.statusText)));
	}

	public SipEventBody getBody() {
		return body;
	}
}
