package org.pjsip.pjsua2;

/** Stand-in for the binding's TsxStateEvent: a transaction state change. */
public class TsxStateEvent {
	private final TsxStateEventSrc src;
	private final SipTransaction tsx;

	TsxStateEvent(TsxStateEventSrc src, SipTransaction tsx) {
		this.src = src;
		this.tsx = tsx;
	}

	public TsxStateEventSrc getSrc() {
		return src;
	}

	public SipTransaction getTsx() {
		return tsx;
	}
}
