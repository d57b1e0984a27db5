package org.pjsip.pjsua2;

import sipstub.engine.TsxEvent;

/** Stand-in for the binding's OnCallTsxStateParam: the event of the callback. */
public class OnCallTsxStateParam {
	private final SipEvent e;

	OnCallTsxStateParam(TsxEvent e) {
		this.e = new SipEvent(e);
	}

	public SipEvent getE() {
		return e;
	}
}
