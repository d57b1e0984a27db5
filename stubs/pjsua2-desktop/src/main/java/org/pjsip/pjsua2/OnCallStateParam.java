package org.pjsip.pjsua2;

import sipstub.engine.TsxEvent;

/** Stand-in for the binding's OnCallStateParam: the event of the callback. */
public class OnCallStateParam {
	private final SipEvent e;

	OnCallStateParam(TsxEvent e) {
		this.e = new SipEvent(e);
	}

	public SipEvent getE() {
		return e;
	}
}
