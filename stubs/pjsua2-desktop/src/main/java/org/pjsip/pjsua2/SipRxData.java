package org.pjsip.pjsua2;

/** Stand-in for the binding's SipRxData: a received SIP message as raw text. */
public class SipRxData {
	private final String wholeMsg;

	SipRxData(String wholeMsg) {
		this.wholeMsg = wholeMsg == null ? "" : wholeMsg;
	}

	public String getWholeMsg() {
		return wholeMsg;
	}
}
