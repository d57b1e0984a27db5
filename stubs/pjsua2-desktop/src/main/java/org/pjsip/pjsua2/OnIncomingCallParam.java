package org.pjsip.pjsua2;

/** Stand-in for the binding's OnIncomingCallParam: the new call's id and the INVITE. */
public class OnIncomingCallParam {
	private final int callId;
	private final SipRxData rdata;

	OnIncomingCallParam(int callId, String wholeMsg) {
		this.callId = callId;
		this.rdata = new SipRxData(wholeMsg);
	}

	public int getCallId() {
		return callId;
	}

	public SipRxData getRdata() {
		return rdata;
	}
}
