// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): options of an outgoing request (its extra headers).
package org.pjsip.pjsua2;

public class SipTxOption {

	private SipHeaderVector headers = new SipHeaderVector();

	public SipHeaderVector getHeaders() {
		return headers;
	}

	public void setHeaders(SipHeaderVector value) {
		headers = value;
	}
}
