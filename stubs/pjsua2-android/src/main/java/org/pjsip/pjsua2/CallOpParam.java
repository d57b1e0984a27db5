// Stand-in for PJSIP's Java binding (pjsua2, newer flavour as 001_impl calls it): parameters of a call operation: status code and extra headers.
package org.pjsip.pjsua2;

public class CallOpParam {

	private int statusCode;
	private SipTxOption txOption = new SipTxOption();

	public CallOpParam() {
	}

	public CallOpParam(boolean useDefaultCallSetting) {
	}

	public int getStatusCode() {
		return statusCode;
	}

	public void setStatusCode(int value) {
		statusCode = value;
	}

	public SipTxOption getTxOption() {
		return txOption;
	}

	public void setTxOption(SipTxOption value) {
		txOption = value;
	}
}
