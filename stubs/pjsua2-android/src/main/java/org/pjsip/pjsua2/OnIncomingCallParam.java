// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): the incoming call handed to Account.onIncomingCall.
package org.pjsip.pjsua2;

public class OnIncomingCallParam {

	private final int callId;

	OnIncomingCallParam(int callId) {
		this.callId = callId;
	}

	public int getCallId() {
		return callId;
	}
}
